package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.frames.LocaleHelper;

import filters.FilterManager;
import standin.FrameServer;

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
        Host.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() == FilterManager.getInstance().getOriginalBitmap());
        assertEquals(Color.BLUE, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

        activity.findViewById(R.id.llBorder).performClick();
        RecyclerView borders = activity.findViewById(R.id.frameGallery);
        assertEquals(View.VISIBLE, borders.getVisibility());
        Host.await(() -> borders.getChildCount() == 1);
        ImageView frame = activity.findViewById(R.id.frameImage);
        borders.getChildAt(0).findViewById(R.id.iv_border).performClick();
        Host.await(() -> frame.getDrawable() != null);

        Intent viewer = SingleFrameEditTest.save(activity);
        assertEquals(1, viewer.getIntExtra("value", 0));
        File saved = new File(viewer.getStringExtra("image"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Wallpapers"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    /** Lays a list out again at its size now, so that a tapped row's rebind runs at once. */
    static void relayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void refusedStickerListsStopTheSpinner() throws Exception {
        File root = Host.server();
        Host.image(root, "app_stickers_categories", "1_Stars.png", 0xffff00);
        Host.image(root, "app_sticker_add", "1/2_Star.png", 0xffff00);
        WallpaperEdit activity = Robolectric.buildActivity(WallpaperEdit.class).setup().get();
        activity.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.rvStickerCategories);
        RecyclerView stickers = dialog.findViewById(R.id.rvSticker);
        View spinner = dialog.findViewById(R.id.dialog_progress_circular);
        Host.await(() -> stickers.getChildCount() == 1);

        FrameServer.failWith(403);
        categories.getChildAt(0).performClick();
        relayout(categories);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Host.await(() -> spinner.getVisibility() == View.GONE);

        dialog.dismiss();
        activity.findViewById(R.id.llSticker).performClick();
        View next = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_circular);
        Host.await(() -> next.getVisibility() == View.GONE);
    }

    @Test
    public void quickCategoryTapsShowOneCategoryOfStickers() throws Exception {
        File root = Host.server();
        Host.image(root, "app_stickers_categories", "1_Snow.png", 0xffffff);
        Host.image(root, "app_stickers_categories", "2_Stars.png", 0xffff00);
        for (String sticker : new String[] {"1/3_Flake.png", "1/4_Ice.png", "2/5_Star.png", "2/6_Moon.png"}) {
            Host.image(root, "app_sticker_add", sticker, 0xffff00);
        }
        WallpaperEdit activity = Robolectric.buildActivity(WallpaperEdit.class).setup().get();
        activity.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.rvStickerCategories);
        RecyclerView stickers = dialog.findViewById(R.id.rvSticker);
        Host.await(() -> categories.getChildCount() == 2 && stickers.getChildCount() == 2);
        RecyclerView.Adapter<?> first = stickers.getAdapter();

        categories.getChildAt(1).performClick();
        relayout(categories);
        categories.getChildAt(0).performClick();
        relayout(categories);
        long settled = System.currentTimeMillis() + 1000;
        Host.await(() -> stickers.getAdapter() != first && System.currentTimeMillis() > settled);
        assertEquals(2, stickers.getAdapter().getItemCount());
    }

    @Test
    public void failedSaveIsNotShownAsSaved() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Wallpapers");
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        Host.grantAll();
        Host.server();
        WallpaperEdit activity = Robolectric.buildActivity(WallpaperEdit.class).setup().get();
        activity.findViewById(R.id.llSave).performClick();
        Host.await(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotEquals(new LocaleHelper(activity).getLocalizedString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
    }
}
