/*
 * Robolectric tests of the double frame editor. They cover picking a photo into each slot and
 * saving to the pictures folder. They also cover refusing a save with only one photo, keeping both
 * slots consistent after a filter and a swap, and the sticker lists.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.frames.LocaleHelper;
import imagefilters.FilterManager;

@RunWith(RobolectricTestRunner.class)
public class DoubleFrameEditTest {
    private DoubleFrameEdit activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a served green frame image, opened in the editor with all
        // permissions granted.
        Host.mediaStore();
        Host.grantAll();
        File root = Host.server();
        Host.image(root, "app_double_frame", "1_Bells.png", 0x00ff00);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoubleFrameEdit.class)
                .putExtra("image", "https://frames.example/files/app_double_frame/1_Bells.png");
        activity = Robolectric.buildActivity(DoubleFrameEdit.class, intent).setup().get();
    }

    @Test
    public void picksTwoPhotosAndSavesThem() throws Exception {
        ImageView frame = activity.findViewById(R.id.ivFrame);
        // Photos are picked only after the frame image has loaded into ivFrame.
        Host.await(() -> frame.getDrawable() != null);
        // Each slot has its own add button and its own request code.
        SingleFrameEditTest.pickPhoto(activity, R.id.llAdd, "one.png", 0xff0000, 532);
        SingleFrameEditTest.pickPhoto(activity, R.id.llAdd1, "two.png", 0x0000ff, 533);
        // The views show the manager's photos themselves, not copies.
        assertSame(FilterManager.getInstance().getBitmap1(), SingleFrameEditTest.shown(activity, R.id.image));
        assertSame(FilterManager.getInstance().getBitmap2(), SingleFrameEditTest.shown(activity, R.id.image1));
        assertNotSame(FilterManager.getInstance().getBitmap1(), FilterManager.getInstance().getBitmap2());

        File saved = new File(SingleFrameEditTest.save(activity).getStringExtra("image"));
        // The folder matches ImageSaver's layout under the pictures directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Double Frame"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void saveWithOnePhotoAsksForTheOther() throws Exception {
        SingleFrameEditTest.pickPhoto(activity, R.id.llAdd, "one.png", 0xff0000, 532);
        activity.findViewById(R.id.llSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected toast text comes from LocaleHelper, the same lookup the screens use.
        assertEquals(new LocaleHelper(activity).getLocalizedString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No folder means ImageSaver was not reached.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Double Frame").exists());
    }

    @Test
    public void newPhotoAfterFilterIsSwappedAndFailedSaveOpensNoViewer() throws Exception {
        // The picker needs the photo permission only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SingleFrameEditTest.pickPhoto(activity, R.id.llAdd, "one.png", 0xff0000, 532);
        SingleFrameEditTest.pickPhoto(activity, R.id.llAdd1, "two.png", 0x0000ff, 533);
        activity.findViewById(R.id.llEffect).performClick();
        Gallery gallery = activity.findViewById(R.id.filterGallery);
        // Position 3 is INVERT in StickerRepository. The id passed equals the position, as
        // FilterAdapter's getItemId returns it.
        gallery.performItemClick(gallery.getAdapter().getView(3, null, gallery), 3, 3);
        // Idling runs the manager's posted result, so both views show their filtered copies.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap filteredOne = SingleFrameEditTest.shown(activity, R.id.image);
        Bitmap filteredTwo = SingleFrameEditTest.shown(activity, R.id.image1);
        // Replacing photo 1 after the filter leaves slot 2 showing its filtered copy.
        SingleFrameEditTest.pickPhoto(activity, R.id.llAdd, "three.png", 0x00ff00, 532);
        activity.findViewById(R.id.llSwipe).performClick();
        // After the swap, slot 1 shows slot 2's filtered copy, and slot 2 shows something other
        // than the old filtered photo 1.
        assertSame(filteredTwo, SingleFrameEditTest.shown(activity, R.id.image));
        assertNotSame(filteredOne, SingleFrameEditTest.shown(activity, R.id.image1));
        // With the save failing, no viewer activity is started for the folder.
        SingleFrameEditTest.saveFails(activity, "Christmas Double Frame");
    }

    @Test
    public void stickerListsStopOnRefusalAndShowOneCategory() throws Exception {
        Host.refusedStickerListsStopTheSpinner(activity);
        // After switching, the sticker list shows one category's two entries.
        assertEquals(2, Host.switchStickerCategories(activity).getAdapter().getItemCount());
    }
}
