/*
 * Tests FullImageView, the pager over the app-private folder formed from getFilesDir and
 * path_name: paging, sharing through the media store, setting the wallpaper and deleting. The
 * @Before method writes two PNGs in different colours and then opens the activity, so every test
 * starts with two pages. colour() reads one pixel, which lets a test match files by content rather
 * than by name. Tests that share install the media-store provider through Host.mediaStore before
 * acting.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullImageViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    private FullImageView gallery;
    private ViewPager pager;

    /** Two images in the private folder; the pages follow the folder's listing. */
    @Before
    public void open() throws Exception {
        Host.image(app.getFilesDir(), app.getString(R.string.path_name), "a.png", 0xff2040c0);
        Host.image(app.getFilesDir(), app.getString(R.string.path_name), "b.png", 0xffc04020);
        folder = new File(app.getFilesDir() + app.getString(R.string.path_name));
        gallery = Robolectric.buildActivity(FullImageView.class).setup().get();
        pager = gallery.findViewById(R.id.viewpager);
    }

    private int colour(File file) {
        // Every pixel of a Host.image file has one colour, so two files compare equal only if they
        // were written with the same rgb.
        return BitmapFactory.decodeFile(file.getPath()).getPixel(1, 1);
    }

    @Test
    public void pagesTheFilesAndSharesTheShownOne() throws Exception {
        Host.mediaStore();
        assertEquals(2, pager.getAdapter().getCount());
        // The assertion below compares against listFiles()[1], so it assumes page 1 is the second
        // entry in the folder's listing.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        gallery.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and that inner intent's EXTRA_STREAM is the Uri of
        // the media-store record created for the share.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor row = app.getContentResolver().query(stream, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            row.moveToFirst();
            // The record's DATA column is a file path; that file must hold the same colour as the
            // page being shown.
            assertEquals(colour(folder.listFiles()[1]), colour(new File(row.getString(0))));
            // The record is a PNG and so are its bytes.
            assertEquals("image/png", row.getString(1));
            // A PNG file starts with one byte and then the letters P, N, G, so bytes 1 to 3
            // decoded as a string must read "PNG".
            assertEquals("PNG", new String(Files.readAllBytes(new File(row.getString(0)).toPath()), 1, 3));
        }
    }

    @Test
    public void anEmptyGallerySharesNothingAndLeavesNoRecord() throws Exception {
        Host.mediaStore();
        // Empties the folder but keeps it, then opens a fresh activity so that its pager starts
        // with no pages.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        FullImageView empty = Robolectric.buildActivity(FullImageView.class).setup().get();
        empty.findViewById(R.id.share).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void setsWallpaperAndDeletesUntilNoneLeft() {
        // listFiles()[0] is taken as the page shown on open, since the test never moves the pager.
        File first = folder.listFiles()[0];
        gallery.findViewById(R.id.set).performClick();
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        // The shadow keeps the bitmap it was given, so a matching pixel shows the current page's
        // file became the system wallpaper.
        assertEquals(colour(first), shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));

        gallery.findViewById(R.id.delete).performClick();
        assertFalse(first.exists());
        assertEquals(app.getString(R.string.image_deleted), ShadowToast.getTextOfLatestToast());
        // After one delete the pager must have rebuilt from the folder, leaving one page.
        assertEquals(1, pager.getAdapter().getCount());
        gallery.findViewById(R.id.delete).performClick();
        // Deleting the last image removes the folder itself and finishes the activity.
        assertFalse(folder.exists());
        assertTrue(gallery.isFinishing());
    }
}
