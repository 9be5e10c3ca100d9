// Stands in for the app's server (frames.example, frames-api.example, api.example, stickers.example,
// framesapi.example; http on 80 and https on 443, reached through the hosts file and certificate that
// stubs/server/setup.sh writes). Every list is built from a folder of images: <root>/<list>/ and, for
// stickers, <root>/app_sticker_add/<cat_id>/. A file "3_Snow.png" is id 3, title "Snow"; its URL is
// <scheme>://<Host header>/files/<list>/<file>, which this server also serves.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FrameServer {
    /** JVM-wide keys (Robolectric loads this class once per sandbox, the ports exist once). */
    private static final String ROOT = "frameserver.root", STARTED = "frameserver.started";
    /** JVM-wide: when set, "<status> <list>..." refuses those list requests (all when none is named). */
    private static final String FAIL = "frameserver.fail";
    /** Lists whose entries carry id, image, thumbnail_image; the rest carry id, title, image. */
    private static final List<String> FRAME_LISTS = Arrays.asList(
            "app_single_frame", "app_double_frame", "app_christmas_wallpapers", "app_christmas_greetings");
    private static final List<String> TITLED_LISTS = Arrays.asList("app_borders", "app_stickers_categories");
    private static final Pattern FILE = Pattern.compile("(\\d+)(?:_(.*))?\\.(png|jpe?g|webp|gif)", Pattern.CASE_INSENSITIVE);

    private FrameServer() {
    }

    /** Serves from root; starts the http (80) and https (443) listeners once per JVM. */
    public static void start(File root) throws Exception {
        setRoot(root);
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 50);
            serve(http);
            String keystore = System.getProperty("server.keystore");
            if (keystore != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                serve(https);
            } else {
                System.err.println("FrameServer: no -Dserver.keystore, https not started");
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** Points the running (or next) server at another image folder. */
    public static void setRoot(File root) {
        System.setProperty(ROOT, root.getAbsolutePath());
        System.clearProperty(FAIL);
    }

    /** Refuses the named lists' requests (every list when none is named) with this status until setRoot. */
    public static void failWith(int status, String... lists) {
        System.setProperty(FAIL, status + " " + String.join(" ", lists));
    }

    public static File getRoot() {
        return new File(System.getProperty(ROOT));
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = System.getProperty("server.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", FrameServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "FrameServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File root = getRoot();
            String refused = refused(path);
            if (path.startsWith("/files/")) {
                File file = new File(root, path.substring("/files/".length()));
                if (file.isFile()) {
                    String type = Files.probeContentType(file.toPath());
                    send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
                    return;
                }
            } else if (refused != null) {
                send(exchange, Integer.parseInt(refused), "text/plain", "Refused".getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.contains("/public/api/")) {
                String name = path.substring(path.lastIndexOf("/public/api/") + "/public/api/".length()).replaceAll("/+$", "");
                String base = (exchange instanceof HttpsExchange ? "https://" : "http://")
                        + exchange.getRequestHeaders().getFirst("Host") + "/files/";
                JSONObject answer = null;
                if (FRAME_LISTS.contains(name) || TITLED_LISTS.contains(name)) {
                    answer = list(new File(root, name), name + "/", base, FRAME_LISTS.contains(name));
                } else if (name.equals("app_sticker_add")) {
                    String cat = params(exchange).get("stickers_cat_id");
                    String folder = "app_sticker_add/" + cat;
                    answer = cat != null && cat.matches("\\d+")
                            ? list(new File(root, folder), folder + "/", base, false) : list(null, null, base, false);
                }
                if (answer != null) {
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** {"status":1,"result":[...]} from the folder's image files sorted by id; status 0 when the folder is missing. */
    static JSONObject list(File folder, String prefix, String base, boolean frames) throws Exception {
        JSONObject answer = new JSONObject();
        JSONArray result = new JSONArray();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return answer.put("status", 0).put("message", "No data found").put("result", result);
        }
        List<Object[]> entries = new ArrayList<>();
        for (File file : files) {
            Matcher m = FILE.matcher(file.getName());
            if (file.isFile() && m.matches()) {
                String title = m.group(2) != null ? m.group(2).replace('_', ' ') : m.group(1);
                entries.add(new Object[]{Integer.parseInt(m.group(1)), title, file.getName()});
            }
        }
        entries.sort((a, b) -> a[0].equals(b[0]) ? ((String) a[2]).compareTo((String) b[2]) : Integer.compare((Integer) a[0], (Integer) b[0]));
        for (Object[] e : entries) {
            String url = base + prefix + URLEncoder.encode((String) e[2], "UTF-8").replace("+", "%20");
            JSONObject item = new JSONObject().put("id", e[0]);
            if (frames) {
                item.put("image", url).put("thumbnail_image", url);
            } else {
                item.put("title", e[1]).put("image", url);
            }
            result.put(item);
        }
        return answer.put("status", 1).put("result", result);
    }

    /** The status that failWith set for this list request, or null. */
    private static String refused(String path) {
        String[] fail = System.getProperty(FAIL, "").split(" ");
        for (int i = 1; i < fail.length; i++) {
            if (path.contains("/public/api/" + fail[i])) {
                return fail[0];
            }
        }
        return fail.length == 1 && !fail[0].isEmpty() && path.contains("/public/api/") ? fail[0] : null;
    }

    /** Query-string parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
