// Stand-in for Google Mobile Ads' AdRequest: an ad request; its Builder takes the network extras
// bundle Splash passes (b = add network extras) and, with no ad network here, keeps nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder b(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
