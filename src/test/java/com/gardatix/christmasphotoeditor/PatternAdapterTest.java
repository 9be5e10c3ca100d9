/*
 * Checks that PatternAdapter, attached to a plain Gallery, reports sixteen items and that the view
 * at each position shows the same bitmap as the matching bg_pattern_0… drawable, compared with
 * Bitmap.sameAs.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Gallery;
import android.widget.ImageView;

import app.frames.PatternAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternAdapterTest {

    @Test
    public void galleryShowsTheSixteenPatternsInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        Gallery gallery = new Gallery(app);
        gallery.setAdapter(new PatternAdapter(app));
        assertEquals(16, gallery.getCount());
        for (int i = 0; i < 16; i++) {
            ImageView view = (ImageView) gallery.getAdapter().getView(i, null, gallery);
            // Position i looks up the suffix i + 1 after a fixed "0", so position 0 asks for
            // bg_pattern_01 and position 15 asks for bg_pattern_016.
            int id = app.getResources().getIdentifier("bg_pattern_0" + (i + 1), "drawable", app.getPackageName());
            Bitmap expected = ((BitmapDrawable) app.getDrawable(id)).getBitmap();
            assertTrue("pattern " + (i + 1), ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
        }
    }
}
