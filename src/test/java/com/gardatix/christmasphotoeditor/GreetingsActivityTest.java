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
public class GreetingsActivityTest {

    /** Two greetings on the server; waits until the second row is bound. */
    private static GreetingsActivity open(String key) throws Exception {
        File root = Host.server();
        Host.image(root, "app_christmas_greetings", "2_Bells.png", 0xe0e0ff);
        Host.image(root, "app_christmas_greetings", "5_Card.png", 0x108020);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreetingsActivity.class);
        if (key != null) {
            intent.putExtra("key", key);
        }
        GreetingsActivity activity = Robolectric.buildActivity(GreetingsActivity.class, intent).setup().get();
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
    public void tileOpensGreetingEditWithItsImage() throws Exception {
        GreetingsActivity activity = open(null);
        tap(activity, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("image").endsWith("/app_christmas_greetings/5_Card.png"));
    }

    @Test
    public void pickModeReturnsImage() throws Exception {
        GreetingsActivity activity = open("1");
        tap(activity, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("image").endsWith("/app_christmas_greetings/2_Bells.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
