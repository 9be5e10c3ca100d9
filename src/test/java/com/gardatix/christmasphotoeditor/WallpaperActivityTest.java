package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    /** Two wallpapers on the server; waits until the second row is bound. */
    private static WallpaperActivity open(String key) throws Exception {
        File root = Host.server();
        Host.image(root, "app_christmas_wallpapers", "4_Snow.png", 0xe0e0ff);
        Host.image(root, "app_christmas_wallpapers", "9_Tree.png", 0x108020);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class);
        if (key != null) {
            intent.putExtra("key", key);
        }
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvFrame);
        Host.await(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, rv.getAdapter().getItemCount());
        return activity;
    }

    private static void tap(Activity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rvFrame);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tileOpensWallpaperEditWithItsImage() throws Exception {
        WallpaperActivity activity = open(null);
        tap(activity, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperEdit.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image").endsWith("/app_christmas_wallpapers/9_Tree.png"));
    }

    @Test
    public void pickModeReturnsImage() throws Exception {
        WallpaperActivity activity = open("1");
        tap(activity, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("image").endsWith("/app_christmas_wallpapers/4_Snow.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
