/*
 * Tests the greeting editor: it loads a greeting image by URL from FrameServer, adds a served
 * sticker from the sticker dialog, and saves into Pictures/Christmas Greetings. Saving reuses
 * SingleFrameEditTest.save and saveFails, which drive the save path and return or check the viewer
 * intent. The sticker-list checks reuse Host's refusal and category-switch helpers. stickerCount
 * reads StickerView's private list, and other editor tests can call it too.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GreetingEditActivityTest {

    /** The stand-in StickerView has no count member, so its list is read. */
    static int stickerCount(StickerView view) {
        // It reads the private "stickers" field by reflection; if that field is absent, the test
        // fails with an AssertionError instead of a reflection exception.
        try {
            Field stickers = StickerView.class.getDeclaredField("stickers");
            stickers.setAccessible(true);
            return ((List<?>) stickers.get(view)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editsServerGreetingWithServerStickerAndSavesIt() throws Exception {
        Host.grantAll();
        File root = Host.server();
        // File names carry numeric prefixes: category 4_Stars.png matches the folder
        // app_sticker_add/4 that holds its stickers.
        Host.image(root, "app_christmas_greetings", "1_Joy.png", 0x00ff00);
        Host.image(root, "app_stickers_categories", "4_Stars.png", 0xffff00);
        Host.image(root, "app_sticker_add/4", "9_Star.png", 0xffff00);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GreetingEditActivity.class)
                .putExtra("image", "https://frames.example/files/app_christmas_greetings/1_Joy.png");
        GreetingEditActivity activity = Robolectric.buildActivity(GreetingEditActivity.class, intent).setup().get();

        ImageView photo = activity.findViewById(R.id.image);
        Host.await(() -> photo.getDrawable() instanceof BitmapDrawable);
        // 1_Joy.png was written as 0x00ff00 in an RGB image, which decodes fully opaque, so its
        // pixels equal Color.GREEN.
        assertEquals(Color.GREEN, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

        activity.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView stickers = dialog.findViewById(R.id.rvSticker);
        // One category with one sticker gives exactly one row in the sticker grid.
        Host.await(() -> stickers.getChildCount() == 1);
        stickers.getChildAt(0).findViewById(R.id.ivIcon).performClick();
        // Picking a sticker dismisses the dialog before the sticker is added.
        assertFalse(dialog.isShowing());
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        Host.await(() -> stickerCount(stickerView) == 1);

        // save returns the intent that opens the viewer, and its "image" extra is the path of the
        // written file.
        File saved = new File(SingleFrameEditTest.save(activity).getStringExtra("image"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Greetings"), saved.getParentFile());
        // A non-empty file shows the save actually wrote the composed image.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void failedSaveOpensNoViewer() throws Exception {
        Host.grantAll();
        Host.server();
        // Without any served greeting, the save must fail for this folder and open no viewer.
        SingleFrameEditTest.saveFails(Robolectric.buildActivity(GreetingEditActivity.class).setup().get(), "Christmas Greetings");
    }

    @Test
    public void stickerListsStopOnRefusalAndShowOneCategory() throws Exception {
        Host.server();
        GreetingEditActivity activity = Robolectric.buildActivity(GreetingEditActivity.class).setup().get();
        Host.refusedStickerListsStopTheSpinner(activity);
        // Each category has two stickers, so a count of 2 means one category's list is shown, not
        // both merged into 4.
        assertEquals(2, Host.switchStickerCategories(activity).getAdapter().getItemCount());
    }
}
