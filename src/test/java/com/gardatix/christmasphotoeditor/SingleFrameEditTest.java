/*
 * Exercises the single-frame editor under Robolectric. setUp serves a frame image through Host and
 * opens SingleFrameEdit with that image's address. Each test then picks a photo, applies a filter,
 * drags, or saves. pickPhoto has to run before any step that needs a photo, because it is what
 * feeds a picker result back into the activity. save and saveFails are also called from
 * WallpaperEditTest; they judge a save by the files under external Pictures and by the next
 * started activity.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.frames.LocaleHelper;
import filters.FilterManager;

@RunWith(RobolectricTestRunner.class)
public class SingleFrameEditTest {
    /**
     * The editor that setUp builds and that is already past setup(), a new one for each test.
     */
    private SingleFrameEdit activity;

    @Before
    public void setUp() throws Exception {
        Host.mediaStore();
        Host.grantAll();
        File root = Host.server();
        // The frame file is written under app_single_frame with the same file name that ends the
        // image extra below.
        Host.image(root, "app_single_frame", "1_Holly.png", 0x00ff00);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFrameEdit.class)
                .putExtra("image", "https://frames.example/files/app_single_frame/1_Holly.png");
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views can be found at once.
        activity = Robolectric.buildActivity(SingleFrameEdit.class, intent).setup().get();
    }

    /** Puts a photo of the given colour on external storage and hands it back from the picker the add view opens. */
    static void pickPhoto(Activity activity, int addView, String name, int rgb, int requestCode) throws Exception {
        // The photo is written under external Pictures. The MediaStore query below finds it by
        // this file's absolute path.
        File file = Host.image(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES, name, rgb);
        activity.findViewById(addView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // getNextStartedActivityForResult and getNextStartedActivity each take from their own
        // record in the shadow. This assertSame checks that the two hold the same intent, and it
        // also drains the plain record, so the picker does not show up later in save or saveFails.
        assertSame(request.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals(r5.PhotoPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The file's row id comes from matching the DATA column against its path. Appending that
        // id to the images table gives the content Uri handed back as the picked photo.
        try (Cursor c = activity.getContentResolver().query(table, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            ArrayList<Uri> picked = new ArrayList<>();
            picked.add(ContentUris.withAppendedId(table, c.getLong(0)));
            // receiveResult matches the pending request by its intent and delivers RESULT_OK to
            // the activity with a one-item SELECTED_PHOTOS list under the request code that was
            // checked above.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_PHOTOS", picked));
        }
    }

    /**
     * Both casts are unchecked. A view that is not an ImageView throws, and a null drawable, such
     * as before any image is set, makes getBitmap throw NullPointerException.
     */
    static Bitmap shown(Activity activity, int imageView) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageView)).getDrawable()).getBitmap();
    }

    /** Saves through the save tool and returns the viewer intent it starts. */
    static Intent save(Activity activity) throws Exception {
        activity.findViewById(R.id.llSave).performClick();
        // peekNextStartedActivity leaves the intent in the record, so getNextStartedActivity after
        // the wait still returns it.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer;
    }

    /** With a file where the save folder belongs, saving reports the error and opens no viewer. */
    static void saveFails(Activity activity, String folder) throws Exception {
        File blocker = new File(Environment.getExternalStorageDirectory(), "Pictures/" + folder);
        blocker.getParentFile().mkdirs();
        // The file is only created if the path is free, so the test fails here if anything already
        // sits at that path. mkdirs above makes sure Pictures exists first.
        assertTrue(blocker.createNewFile());
        activity.findViewById(R.id.llSave).performClick();
        // The toast text is compared literally, spacing included.
        Host.await(() -> "There is something wrong , try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void picksPhotoInServerFrameAndSavesIt() throws Exception {
        ImageView frame = activity.findViewById(R.id.ivFrame);
        // The frame is loaded from the served file, so the test waits for the drawable before it
        // picks a photo.
        Host.await(() -> frame.getDrawable() != null);
        pickPhoto(activity, R.id.llAdd, "photo.png", 0xff0000, 532);
        // assertSame checks identity: the view must show the very Bitmap that the FilterManager
        // singleton holds as its original.
        assertSame(FilterManager.getInstance().getOriginalBitmap(), shown(activity, R.id.image));
        assertEquals(View.GONE, activity.findViewById(R.id.llAdd).getVisibility());

        // With a photo in place, back shows an exit dialog. Tapping tvNo leaves the activity
        // running, so the save below still works.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.tvNo).performClick();
        assertFalse(activity.isFinishing());

        // The viewer's image extra is the saved file's path. The file must sit in
        // Pictures/Christmas Single Frame and hold bytes.
        File saved = new File(save(activity).getStringExtra("image"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Single Frame"),
                saved.getParentFile());
        assertTrue(saved.length() > 0);
        // After a save, back finishes the activity straight away, with no dialog tap.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithoutPhotoAsksForOneAndWritesNothing() throws Exception {
        activity.findViewById(R.id.llSave).performClick();
        // Idling runs any posted main-looper work before the toast and started-activity checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is looked up through LocaleHelper on the activity rather than plain
        // getString.
        assertEquals(new LocaleHelper(activity).getLocalizedString(R.string.please_select_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Not even the empty save folder may be created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Christmas Single Frame").exists());
    }

    @Test
    public void filterFromGalleryChangesShownPhoto() throws Exception {
        pickPhoto(activity, R.id.llAdd, "photo.png", 0xff0000, 532);
        activity.findViewById(R.id.llEffect).performClick();
        Gallery gallery = activity.findViewById(R.id.filterGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        Bitmap original = shown(activity, R.id.image);
        // Position 3 inverts each colour channel.
        gallery.performItemClick(gallery.getAdapter().getView(3, null, gallery), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap filtered = shown(activity, R.id.image);
        assertSame(FilterManager.getInstance().getFilteredBitmap(), filtered);
        int before = original.getPixel(5, 5);
        // XOR with 0xffffff flips the three colour bytes and keeps alpha. For an opaque red pixel,
        // 0xffff0000 becomes 0xff00ffff.
        assertEquals(before ^ 0xffffff, filtered.getPixel(5, 5));
    }

    @Test
    public void dragOnPhotoThroughWindowMovesIt() throws Exception {
        pickPhoto(activity, R.id.llAdd, "photo.png", 0xff0000, 532);
        ImageView photo = activity.findViewById(R.id.image);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        // The centre of the photo in window coordinates, the space the decor view receives touches
        // in, so the gesture goes through normal touch routing to the photo.
        float x = at[0] + photo.getWidth() / 2f, y = at[1] + photo.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // Down, then a move by +30 and -20, then up at the same point, with rising event times.
        // The whole drag is therefore 30 across and -20 down.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 30, y - 20, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 30, y - 20, 0));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // These are absolute values, so the test holds only while the photo's matrix starts with
        // no translation.
        assertEquals(30f, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(-20f, values[Matrix.MTRANS_Y], 0.5f);
    }

    @Test
    public void pickerOpensWithoutCameraAndFailedSaveOpensNoViewer() throws Exception {
        // With camera refused, pickPhoto must still see the picker start with request code 532 and
        // accept its result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        pickPhoto(activity, R.id.llAdd, "photo.png", 0xff0000, 532);
        saveFails(activity, "Christmas Single Frame");
    }

    @Test
    public void stickerListsStopOnRefusalAndShowOneCategory() throws Exception {
        Host.refusedStickerListsStopTheSpinner(activity);
        // Both Host helpers run on the same activity, with the refusal check first and the
        // category switch second.
        assertEquals(2, Host.switchStickerCategories(activity).getAdapter().getItemCount());
    }
}
