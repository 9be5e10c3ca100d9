/*
 * Drives the language screen through a tap and through back, and checks what each writes to the
 * LangPrefs preferences and which screen it starts next. The first test works out the Indonesian
 * string outside the app. It then taps the Indonesian row and builds Home from the intent the
 * screen fired, so the stored code is seen to take effect there. The second test shows that back
 * keeps whatever code was stored before and still marks a language as selected.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences langPrefs = app.getSharedPreferences("LangPrefs", 0);

    @Test
    public void tappingIndonesianStoresItAndHomeOpensInIndonesian() {
        // Android keeps Indonesian under its old code "in"; the app stores "id".
        Configuration indonesian = new Configuration(app.getResources().getConfiguration());
        indonesian.setLocale(new Locale("id"));
        // Resolving single_frame through a context set to the id locale gives the text Home should
        // show. The assertNotEquals after it stops the test from passing when the Indonesian text
        // is no different from the default.
        String expected = app.createConfigurationContext(indonesian).getString(R.string.single_frame);
        assertNotEquals(app.getString(R.string.single_frame), expected);

        SelectLanguage screen = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.langList);
        // Scrolling and then idling the main looper lets the RecyclerView lay out and bind
        // position 19. Without that, findViewHolderForAdapterPosition gives null for a position
        // that has no bound view.
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(19);
        assertEquals("Indonesian", ((TextView) row.itemView.findViewById(R.id.langPreview)).getText().toString());
        row.itemView.findViewById(R.id.languageView).performClick();

        assertEquals("id", langPrefs.getString("code", null));
        assertTrue(langPrefs.getBoolean("isSelected", false));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals(expected, ((TextView) home.findViewById(R.id.single_frame)).getText().toString());
    }

    @Test
    public void backMarksSelectedAndKeepsTheEarlierCode() {
        // commit writes synchronously, so the screen built on the next line already reads "fr" as
        // the earlier code.
        langPrefs.edit().putString("code", "fr").commit();
        SelectLanguage screen = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        screen.onBackPressed();
        assertEquals("fr", langPrefs.getString("code", null));
        assertTrue(langPrefs.getBoolean("isSelected", false));
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
