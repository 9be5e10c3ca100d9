/*
 * Tests the single-image viewer FullScreenActivity opened on a PNG saved under Pictures/Christmas
 * Single Frame: sharing through the provider Uri, targeted sends to two package-specific buttons,
 * deleting through the media store, setting the wallpaper and going back home. open() attaches the
 * saved path as "image", together with whatever mode extras the caller set. It then waits for the
 * asynchronous image load, so every test acts on a viewer that is already showing the picture.
 * yes() confirms the latest dialog; delete and set both go through it.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File saved;

    @Before
    public void saveOne() throws Exception {
        // Permissions are granted before anything is written, because the file is saved under
        // shared external Pictures.
        Host.grantAll();
        saved = Host.image(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES),
                "Christmas Single Frame", "card.png", 0xd01020);
    }

    /** Opens the viewer on the saved file and waits until it shows. */
    private FullScreenActivity open(Intent intent) throws Exception {
        FullScreenActivity viewer = Robolectric.buildActivity(FullScreenActivity.class,
                intent.setClass(app, FullScreenActivity.class).putExtra("image", saved.getAbsolutePath())).setup().get();
        ImageView image = viewer.findViewById(R.id.ivImage);
        Host.await(() -> image.getDrawable() != null);
        return viewer;
    }

    private static void yes() {
        // Delete and set-wallpaper each show a confirmation dialog, and their action runs only
        // after tvYes is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
    }

    @Test
    public void showsTheFileAndSharesIt() throws Exception {
        FullScreenActivity viewer = open(new Intent().putExtra("key", "0"));
        // With "key" set to "0", the delete icon is expected to be visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ivDelete).getVisibility());

        viewer.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri is a content Uri under the package-name-plus-".provider" authority, and
        // its path ends with the saved folder and file name.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Christmas Single Frame/card.png"));

        // WhatsApp is installed, Facebook is not.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        // With checkActivities on, startActivity throws when no activity matches. ivWA's
        // registered package therefore succeeds, while ivFb reaches its not-installed toast.
        shadowOf(app).checkActivities(true);
        viewer.findViewById(R.id.ivWA).performClick();
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The targeted send carries the same stream Uri as the chooser, so both paths share the
        // one provider Uri.
        assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.ivFb).performClick();
        // This toast text is a literal in the viewer rather than a string resource, so it is
        // compared as written.
        assertEquals("Application is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheFileThroughTheMediaStore() throws Exception {
        // The media-store provider must exist before the delete, because the delete goes through
        // the content resolver.
        Host.mediaStore();
        FullScreenActivity viewer = open(new Intent());
        viewer.findViewById(R.id.ivDelete).performClick();
        yes();
        // The file itself must be gone, not just its record, and the viewer closes afterwards.
        assertFalse(saved.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void setsTheWallpaperAndGoesHome() throws Exception {
        FullScreenActivity viewer = open(new Intent().putExtra("value", 1));
        viewer.findViewById(R.id.set).performClick();
        yes();
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
        // assertSame requires the very bitmap object shown in ivImage, not a decoded copy, to be
        // the one handed to WallpaperManager.
        assertSame(shown, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        viewer.findViewById(R.id.ivBack).performClick();
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so Home opens as a new task that replaces the old
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
