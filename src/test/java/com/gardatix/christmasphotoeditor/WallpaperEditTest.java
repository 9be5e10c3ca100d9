/*
 * Runs WallpaperEdit against images served by Host. A wallpaper from app_christmas_wallpapers
 * opens as the photo, and a border from app_borders can be laid over it before saving. The test
 * reuses SingleFrameEditTest.save and saveFails. A save is judged by the FullScreenActivity intent
 * it starts and the file under Pictures/Christmas Wallpapers, and a failed save by the error
 * toast.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import filters.FilterManager;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEditTest {

    @Test
    public void editsServerWallpaperWithServerBorderAndSavesIt() throws Exception {
        Host.grantAll();
        File root = Host.server();
        Host.image(root, "app_christmas_wallpapers", "1_Snow.png", 0x0000ff);
        Host.image(root, "app_borders", "1_Gold.png", 0xffd700);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperEdit.class)
                .putExtra("image", "https://frames.example/files/app_christmas_wallpapers/1_Snow.png");
        WallpaperEdit activity = Robolectric.buildActivity(WallpaperEdit.class, intent).setup().get();

        ImageView photo = activity.findViewById(R.id.image);
        // A drawable alone is not enough. The wait holds until the view shows the very bitmap that
        // FilterManager keeps as its original.
        Host.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() == FilterManager.getInstance().getOriginalBitmap());
        // 0x0000ff was written, so the pixel reads as opaque Color.BLUE.
        assertEquals(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

        activity.findViewById(R.id.llBorder).performClick();
        RecyclerView borders = activity.findViewById(R.id.frameGallery);
        assertEquals(View.VISIBLE, borders.getVisibility());
        // The served folder holds one border, so the test waits for exactly one child in the
        // gallery.
        Host.await(() -> borders.getChildCount() == 1);
        ImageView frame = activity.findViewById(R.id.frameImage);
        borders.getChildAt(0).findViewById(R.id.iv_border).performClick();
        Host.await(() -> frame.getDrawable() != null);

        Intent viewer = SingleFrameEditTest.save(activity);
        // The viewer intent from this screen carries value 1 alongside the image path.
        assertEquals(1, viewer.getIntExtra("value", 0));
        File saved = new File(viewer.getStringExtra("image"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Wallpapers"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void stickerListsStopOnRefusalAndShowOneCategory() throws Exception {
        // Nothing is written into the served root and the activity gets no image extra, unlike the
        // first test.
        Host.server();
        WallpaperEdit activity = Robolectric.buildActivity(WallpaperEdit.class).setup().get();
        Host.refusedStickerListsStopTheSpinner(activity);
        assertEquals(2, Host.switchStickerCategories(activity).getAdapter().getItemCount());
    }

    @Test
    public void failedSaveOpensNoViewer() throws Exception {
        Host.grantAll();
        Host.server();
        // The folder name passed is the one this screen saves to, so the blocking file sits where
        // the save folder has to go.
        SingleFrameEditTest.saveFails(Robolectric.buildActivity(WallpaperEdit.class).setup().get(), "Christmas Wallpapers");
    }
}
