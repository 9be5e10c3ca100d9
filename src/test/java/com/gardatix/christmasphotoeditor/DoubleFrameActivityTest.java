package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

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
        File root = Host.server();
        for (int id = 1; id <= 7; id++) {
            Host.image(root, "app_double_frame", id + "_Pair.png", 0x3050c0 + id);
        }
        DoubleFrameActivity activity = Robolectric.buildActivity(DoubleFrameActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvFrame);
        Host.await(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(6) != null);
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ivIcon).getVisibility());
        View locked = rv.findViewHolderForAdapterPosition(6).itemView;
        assertEquals(View.VISIBLE, locked.findViewById(R.id.ivIcon).getVisibility());

        locked.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWatch).performClick();
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload) != null);
        PrefsStore prefs = new PrefsStore(activity);
        assertEquals("1", prefs.getValue("double_lock_7"));

        View download = ShadowDialog.getLatestDialog().findViewById(R.id.tvDownload);
        download.performClick();
        assertEquals("1", prefs.getValue("double_7"));
        download.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoubleFrameEdit.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image").endsWith("/app_double_frame/7_Pair.png"));
    }

    @Test
    public void answerWithOtherStatusAddsNoRows() throws Exception {
        Host.server(); // no app_double_frame folder: the server answers status 0
        DoubleFrameActivity activity = Robolectric.buildActivity(DoubleFrameActivity.class).setup().get();
        View noFound = activity.findViewById(R.id.tv_no_found);
        Host.await(() -> noFound.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_circular).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rvFrame)).getAdapter());
        assertTrue(activity.frames.isEmpty());
    }
}
