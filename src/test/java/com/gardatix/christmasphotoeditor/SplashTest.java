/*
 * Starts the splash screen twice to see where it leads: to SelectLanguage while LangPrefs has no
 * isSelected flag, and to Home once the flag is true.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** Starts the splash, lets consent, the banner and the interstitial run, returns the next screen. */
    private static String start() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling runs the posted work, including the AdView's onAdLoaded. After that the banner
        // frame holds one view and the splash has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.llBanner)).getChildCount());
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensLanguageChoiceUntilOneIsSelectedThenHome() {
        assertEquals(SelectLanguage.class.getName(), start());
        // commit is synchronous, so the second splash reads the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("LangPrefs", 0).edit().putBoolean("isSelected", true).commit();
        assertEquals(Home.class.getName(), start());
    }
}
