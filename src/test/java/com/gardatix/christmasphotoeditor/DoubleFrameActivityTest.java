/*
 * Robolectric tests of the double frame list. A locked row unlocks through the watch-ad dialog,
 * then downloads before opening the editor. A non-1 status leaves the list empty, and a refused
 * request stops the spinner.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefsStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DoubleFrameActivityTest {

    @Test
    public void lockedFrameUnlocksByAdThenDownloadsAndOpensEditor() throws Exception {
        DoubleFrameActivity activity = Host.openList(DoubleFrameActivity.class, "app_double_frame", null,
                "1_Pair.png", "2_Pair.png", "3_Pair.png", "4_Pair.png", "5_Pair.png", "6_Pair.png", "7_Pair.png");
        // Row 5 is unlocked and shows no lock icon; the seventh row, position 6, is locked.
        assertEquals(View.GONE, Host.row(activity, 5).findViewById(R.id.ivIcon).getVisibility());
        View locked = Host.row(activity, 6);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ivIcon).getVisibility());

        locked.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWatch).performClick();
        // Waits until the latest dialog is one that has a download button.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        PrefsStore prefs = new PrefsStore(activity);
        // The unlock is kept in preferences, so it lasts beyond the dialog.
        assertEquals("1", prefs.getValue("double_lock_7"));

        View download = ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload);
        // The first download click only records "double_7"; the second click opens the editor.
        download.performClick();
        assertEquals("1", prefs.getValue("double_7"));
        download.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoubleFrameEdit.class.getName(), next.getComponent().getClassName());
        // The editor receives the frame's full image path under "image".
        assertTrue(next.getStringExtra("image").endsWith("/app_double_frame/7_Pair.png"));
    }

    @Test
    public void answerWithOtherStatusAddsNoRows() throws Exception {
        Host.server(); // no app_double_frame folder: the server answers status 0
        DoubleFrameActivity activity = Robolectric.buildActivity(DoubleFrameActivity.class).setup().get();
        View noFound = activity.findViewById(R.id.tv_no_found);
        // Waits for the no-data view, then checks that no adapter was set and no frame was kept.
        Host.await(() -> noFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_circular).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rvFrame)).getAdapter());
        assertTrue(activity.frames.isEmpty());
    }

    @Test
    public void refusedListStopsTheSpinner() throws Exception {
        // A shared check from Host, run against this list screen.
        Host.refusedListStopsTheSpinner(DoubleFrameActivity.class);
    }
}
