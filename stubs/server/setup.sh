#!/bin/sh
# Stands in for the app's server's DNS names and TLS certificate: writes, into the folder given
# as $1 (e.g. target/server), a hosts file for -Djdk.net.hosts.file mapping the five server names
# to 127.0.0.1, a self-signed certificate for them (keystore.p12, read by standin.FrameServer
# through -Dserver.keystore) and a trust store holding only that certificate
# (-Djavax.net.ssl.trustStore). Password: changeit. Existing files are kept.
set -e
out=${1:?usage: setup.sh <output dir>}
names="frames.example frames-api.example api.example stickers.example framesapi.example"
mkdir -p "$out"
quiet() { "$@" > "$out/keytool.log" 2>&1 || { cat "$out/keytool.log" >&2; exit 1; }; }
[ -f "$out/hosts" ] || echo "127.0.0.1 $names localhost" > "$out/hosts"
if [ ! -f "$out/keystore.p12" ] || [ ! -f "$out/truststore.p12" ]; then
  rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/server.crt"
  san=$(echo "$names" | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
  quiet keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=frames.example \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out/keystore.p12" -storepass changeit -keypass changeit -noprompt
  quiet keytool -exportcert -alias server -keystore "$out/keystore.p12" -storepass changeit -file "$out/server.crt"
  quiet keytool -importcert -alias server -file "$out/server.crt" -storetype PKCS12 -keystore "$out/truststore.p12" \
    -storepass changeit -noprompt
  rm -f "$out/server.crt" "$out/keytool.log"
fi
