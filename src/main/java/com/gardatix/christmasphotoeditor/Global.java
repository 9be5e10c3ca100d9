/*
 * Application-wide state shared by the screens: it fills ad slots with banner or rectangle ads and
 * keeps one loading dialog at a time. It also holds the flag and the PNG bytes through which a
 * text screen passes typed text back to the editor that opened it.
 */
package com.gardatix.christmasphotoeditor;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.frames.LocaleHelper;

/**
 * The application: fills the screens' ad slots, shows the loading dialog around interstitials and
 * carries the text image from the text screens back to the editors.
 */
public class Global extends Application {
    private ProgressDialog loadingDialog;
    /**
     * Shared by every slot, so it reflects whichever ad's load callback arrived last, on any
     * screen.
     */
    private boolean adReady;
    /**
     * Set true by TextActivity when it opens and set false only after it hands over an image.
     */
    private boolean shown;
    private byte[] imageData;

    public void loadBannerAd(Activity activity, LinearLayout container) {
        loadAd(activity, container, AdSize.BANNER);
    }

    /**
     * The dialogs' ad slot gets a medium rectangle.
     */
    public void loadNativeAd(Activity activity, FrameLayout container) {
        loadAd(activity, container, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Replaces whatever the container held with a new ad view and loads it. The load result sets
     * isAdReady.
     */
    private void loadAd(Activity activity, ViewGroup container, AdSize adSize) {
        AdView adView = new AdView(activity);
        // Both ad sizes use the same ad unit id from the string resources.
        adView.setAdUnitId(getString(R.string.banner_id));
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adReady = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adReady = false;
            }
        });
        // Clearing first keeps a repeated call from stacking a second ad view in the same slot.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True when the last ad requested has loaded.
     */
    public boolean isAdReady() {
        return adReady;
    }

    /**
     * Shown over the activity while an interstitial loads or shows; the ad callbacks call
     * dismissLoadingDialog.
     */
    public void showLoadingDialog(Activity activity) {
        // Dismissing the previous dialog first means only one is ever held, so
        // dismissLoadingDialog always reaches the visible one.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(new LocaleHelper(activity).getLocalizedString(R.string.loading));
        // Back cannot cancel it; it stays until dismissLoadingDialog runs.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a second dismiss does nothing.
        loadingDialog = null;
    }

    /**
     * True while a text screen is open and has handed no text over; the editors' onResume then
     * only clears it.
     */
    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * PNG bytes of the last text typed on a text screen, or null when none was handed over.
     */
    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
