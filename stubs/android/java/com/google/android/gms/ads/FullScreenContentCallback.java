// Stand-in for Google Mobile Ads' FullScreenContentCallback. The app overrides it under two sets
// of names: a() clicked, b() dismissed, d() impression, e() showed, and the onAd... names; the
// onAd... methods fall through to the short ones, so either set receives the event.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void a() {
    }

    public void b() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdClicked() {
        a();
    }

    public void onAdDismissedFullScreenContent() {
        b();
    }

    public void onAdImpression() {
        d();
    }

    public void onAdShowedFullScreenContent() {
        e();
    }
}
