/*
 * Checks the wallpaper list that Host.openList builds with two served images. In browse mode a
 * tile starts WallpaperEdit with its image path. In pick mode the tile returns that path as the
 * result. A refused list must stop the spinner.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Test
    public void tileOpensWallpaperEditWithItsImage() throws Exception {
        WallpaperActivity activity = Host.openList(WallpaperActivity.class, "app_christmas_wallpapers", null, "4_Snow.png", "9_Tree.png");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvFrame)).getAdapter().getItemCount());
        // Row 1 is 9_Tree.png, the second name given.
        Host.row(activity, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperEdit.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image").endsWith("/app_christmas_wallpapers/9_Tree.png"));
    }

    @Test
    public void pickModeReturnsImage() throws Exception {
        // The "1" key opens pick mode. The tap then finishes with RESULT_OK and the image extra,
        // and starts no other screen.
        WallpaperActivity activity = Host.openList(WallpaperActivity.class, "app_christmas_wallpapers", "1", "4_Snow.png", "9_Tree.png");
        Host.row(activity, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("image").endsWith("/app_christmas_wallpapers/4_Snow.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedListStopsTheSpinner() throws Exception {
        Host.refusedListStopsTheSpinner(WallpaperActivity.class);
    }
}
