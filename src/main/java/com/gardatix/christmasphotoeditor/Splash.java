/*
 * A launch screen that runs the consent check, then initialises AdMob and shows an adaptive banner
 * and one interstitial before moving on. The chain is: onCreate requests a consent info update; on
 * success requestConsent calls UserMessagingPlatform.b with onConsentChecked, which calls initAds;
 * initAds creates the banner, and loadBanner then loads the interstitial. The next screen opens
 * when the consent update fails, when the interstitial fails to load or show, or when its
 * callback's b() override fires. openNextScreen picks language selection or Home from a LangPrefs
 * flag.
 */
package com.gardatix.christmasphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import prefs.PrefsStore;

public class Splash extends Activity {
    private ConsentInformation consentInfo;
    FrameLayout bannerContainer;
    protected boolean adsEnabled = true;

    protected int splashDelay = 2000;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    AdRequest adRequest;
    PrefsStore prefs;
    /**
     * Makes initAds run its setup once even if the consent callback arrives more than once;
     * getAndSet returns the previous value and sets true in a single atomic step.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Converts the display width from pixels to density-independent units before passing it to
     * AdSize.a. Example: 1080 px at density 2.625 gives 411.43, which is truncated to 411.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.a(this, adWidth);
    }

    private void initAds() {
        if (adsInitialized.getAndSet(true)) {
            return;  // Exit if ads have already been initialized
        }
        MobileAds.a(this);

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.splash_banner));
        // Relies on bannerContainer having been found in onCreate before any consent callback
        // runs.
        bannerContainer.addView(bannerAd);

        loadBanner();  // Load the banner ad after initialization
    }

    /**
     * Runs whether formError is null or not, so ad setup goes ahead in both cases.
     */
    private void onConsentChecked(FormError formError) {
        if (formError != null) {
            String error = String.format("%s: %s", formError.a(), formError.b());
        }

        consentInfo.b();

        initAds();
    }

    private void requestConsent() {
        UserMessagingPlatform.b(this, this::onConsentChecked);
    }

    /**
     * On this path neither the banner nor the interstitial is created; the splash goes straight
     * on.
     */
    private void onConsentFailed(FormError formError) {
        String error = String.format("%s: %s", formError.a(), formError.b());
        openNextScreen();  // Proceed to next screen if consent fails
    }

    /**
     * Needs bannerAd from initAds and adRequest from onCreate. The interstitial load starts
     * straight after the banner request, without waiting for the banner's result.
     */
    private void loadBanner() {
        AdSize adSize = buildAdSize();  // Dynamically set ad size
        bannerAd.setAdSize(adSize);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        // The ad request built in onCreate, with its extras
        bannerAd.loadAd(adRequest);  // Send ad request to AdMob

        // Load the interstitial ad after banner is set
        loadInterstitial();
    }


    /**
     * isSelected defaults to false, so a run with no stored flag goes to SelectLanguage. finish
     * removes the splash from the back stack, so Back does not return to it.
     */
    private void openNextScreen() {
        SharedPreferences prefs = getSharedPreferences("LangPrefs", MODE_PRIVATE);
        boolean isSelected = prefs.getBoolean("isSelected", false);

        Intent intent;
        if (!isSelected) {
            intent = new Intent(this, SelectLanguage.class);
        } else {
            intent = new Intent(this, Home.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * The splash advances only through these callbacks. A load failure, a show failure or the b()
     * override all call openNextScreen, while the e() override does nothing.
     */
    public void loadInterstitial() {
        InterstitialAd.load(
                this, getString(R.string.splash_inter), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        // Move to next screen if ad fails to load
                        openNextScreen();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        if (interstitialAd != null) {
                            interstitialAd.show(Splash.this);
                        }
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void b() {
                                interstitialAd = null;
                                openNextScreen();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                interstitialAd = null;
                                // Move to next screen if ad fails to show
                                openNextScreen();
                            }

                            @Override
                            public void e() {
                            }
                        });
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because requestWindowFeature must be called before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        this.prefs = new PrefsStore(this);
        bannerContainer = findViewById(R.id.llBanner);
        // Set up the debug settings for EEA (European Economic Area)
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this).setDebugGeography(1).build();

        // Create consent request parameters
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).setTagForUnderAgeOfConsent(false).build();

        // Initialize consent manager
        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        // Request consent information update
        consentInfo.requestConsentInfoUpdate(this, params, this::requestConsent, this::onConsentFailed);

        // Set up progress bar
        ProgressBar progressBar = findViewById(R.id.progressBar2);
        // Tints the indeterminate spinner white; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Ad request extras
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");  // Maximum Ad Content Rating: General Audience

        // This one request object is reused by both the banner load and the interstitial load.
        adRequest = new AdRequest.Builder()
                .b(AdMobAdapter.class, extras)  // Pass the extras bundle to AdMob
                .build();
    }


}
