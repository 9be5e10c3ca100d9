/*
 * Checks the single-frame list that Host.openList builds with seven served frames. It covers the
 * lock and download icons on each tile, the unlock-then-download path for a locked tile, pick mode
 * returning a free frame, and a refused list. Lock and download state is read through PrefsStore
 * under s_lock_<id> and s_<id>, where the id is the file's number prefix, so 7_Star.png gives
 * s_lock_7 and s_7. The order matters: watching sets the lock key, the first download tap sets
 * s_7, and only the second tap starts the editor.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefsStore;

/**
 * A screen 400 by 2000 dp tall gives the grid room to bind all seven tiles, so row 6 can be
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SingleFramesTest {

    /** Seven frames, ids 1..7, and the grid laid out until row 6 is bound. */
    private static SingleFrames open(String key) throws Exception {
        // The key is passed through to Host.openList. As the tests show, null opens the list for
        // browsing and "1" opens it in pick mode.
        return Host.openList(SingleFrames.class, "app_single_frame", key,
                "1_Star.png", "2_Star.png", "3_Star.png", "4_Star.png", "5_Star.png", "6_Star.png", "7_Star.png");
    }

    @Test
    public void lockedFrameUnlocksByAdThenDownloadsAndOpensEditor() throws Exception {
        SingleFrames activity = open(null);
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rvFrame)).getAdapter().getItemCount());
        // The first six are free, the seventh shows both icons.
        for (int i = 0; i < 6; i++) {
            assertEquals(View.GONE, Host.row(activity, i).findViewById(R.id.ivIcon).getVisibility());
            assertEquals(View.GONE, Host.row(activity, i).findViewById(R.id.ivDownload).getVisibility());
        }
        assertEquals(View.VISIBLE, Host.row(activity, 6).findViewById(R.id.ivIcon).getVisibility());
        assertEquals(View.VISIBLE, Host.row(activity, 6).findViewById(R.id.ivDownload).getVisibility());

        // Lock before download: the locked tile opens the unlock dialog.
        Host.row(activity, 6).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        // No tvDownload means the dialog is still asking to unlock.
        assertNull(unlock.findViewById(R.id.tvDownload));
        unlock.findViewById(R.id.tvWatch).performClick();
        PrefsStore prefs = new PrefsStore(activity);
        // The unlock arrives after the tap, so the test waits for a dialog with tvDownload. At
        // that point s_lock_7 is "1" and s_7 is still empty.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        assertEquals("1", prefs.getValue("s_lock_7"));
        assertEquals("", prefs.getValue("s_7"));

        View download = ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload);
        download.performClick();
        assertEquals("1", prefs.getValue("s_7"));
        // The same view is tapped a second time. Now that s_7 is "1", this tap starts
        // SingleFrameEdit with the seventh frame's image.
        download.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleFrameEdit.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image").endsWith("/app_single_frame/7_Star.png"));
    }

    @Test
    public void pickModeReturnsImageOfFreeFrame() throws Exception {
        SingleFrames activity = open("1");
        // Row 2 is the third name, 3_Star.png, which is free. Pick mode finishes with RESULT_OK
        // and the image extra instead of starting a screen.
        Host.row(activity, 2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("image").endsWith("/app_single_frame/3_Star.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedListStopsTheSpinner() throws Exception {
        Host.refusedListStopsTheSpinner(SingleFrames.class);
    }
}
