// Stand-in for Google Mobile Ads' AdListener: banner load callbacks, overridden by the callers.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
