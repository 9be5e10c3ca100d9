/*
 * Tests the greeting list screen in its two modes, using Host.openList to serve two PNGs and wait
 * until both rows are bound. Without "key", tapping a row opens GreetingEditActivity with the
 * served image URL. With "key" set, the screen returns that URL as its result and starts nothing.
 * The last test reuses Host's check that a refused list still hides the spinner.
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
public class GreetingsActivityTest {

    @Test
    public void tileOpensGreetingEditActivityWithItsImage() throws Exception {
        // With a null key, openList adds no "key" extra; row 1 is 5_Card.png, the second name
        // passed.
        GreetingsActivity activity = Host.openList(GreetingsActivity.class, "app_christmas_greetings", null, "2_Bells.png", "5_Card.png");
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvFrame)).getAdapter().getItemCount());
        Host.row(activity, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image").endsWith("/app_christmas_greetings/5_Card.png"));
    }

    @Test
    public void pickModeReturnsImage() throws Exception {
        // With "key" set to "1", the screen acts as a picker: row 0, 2_Bells.png, is returned
        // through setResult.
        GreetingsActivity activity = Host.openList(GreetingsActivity.class, "app_christmas_greetings", "1", "2_Bells.png", "5_Card.png");
        Host.row(activity, 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("image").endsWith("/app_christmas_greetings/2_Bells.png"));
        // The result path replaces navigation, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedListStopsTheSpinner() throws Exception {
        Host.refusedListStopsTheSpinner(GreetingsActivity.class);
    }
}
