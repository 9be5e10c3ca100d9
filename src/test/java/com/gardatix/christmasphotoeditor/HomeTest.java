/*
 * Tests the Home screen: its tiles and links, the back-press rate and exit dialogs driven by the
 * "rate_us" preference, and its handling of permissions. tap() clicks a view and removes the next
 * started intent, returning null when nothing was started. The back-press test depends on call
 * order: the first two presses show the rate dialog, and the checkbox then stores "1". A later
 * Home reads that value and shows the plain exit dialog. The permission tests skip grantAll so
 * Home's own request and its denial path run.
 */
package com.gardatix.christmasphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import prefs.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static Intent tap(Activity activity, int id) {
        // getNextStartedActivity removes what it returns, so each tap sees only its own intent and
        // gets null when nothing started.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String market(Activity activity) {
        // The rate link is this market URI with the running package name, used by both the rate
        // tile and the rate dialog.
        return "market://details?id=" + activity.getPackageName();
    }

    @Test
    public void tilesAndLinksOpenTheirScreens() {
        Host.grantAll();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(SingleFrames.class.getName(), tap(home, R.id.single_frame_layout).getComponent().getClassName());
        assertEquals(DoubleFrameActivity.class.getName(), tap(home, R.id.double_frame_layout).getComponent().getClassName());
        assertEquals(GreetingsActivity.class.getName(), tap(home, R.id.greeting_layout).getComponent().getClassName());
        assertEquals(WallpaperActivity.class.getName(), tap(home, R.id.wallpaper_layout).getComponent().getClassName());
        assertEquals(FilesScreen.class.getName(), tap(home, R.id.saved_files).getComponent().getClassName());

        Intent chooser = tap(home, R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with "details?id=" and the package name, so it links to this
        // app.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
        assertEquals(Uri.parse(market(home)), tap(home, R.id.rate_app).getData());

        assertEquals(SelectLanguage.class.getName(), tap(home, R.id.lang_ic).getComponent().getClassName());
        // Opening the language screen also finishes Home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksToRateUntilDontShowAgainThenOffersExit() {
        Host.grantAll();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // PrefsStore is built on the same context, so it reads the preferences Home writes.
        PrefsStore prefs = new PrefsStore(home);
        home.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.findViewById(R.id.tvRateUs).performClick();
        assertEquals(Uri.parse(market(home)), shadowOf(home).getNextStartedActivity().getData());
        // Tapping rate leaves "rate_us" as the empty string, so the prompt appears again on the
        // next back press.
        assertEquals("", prefs.getValue("rate_us"));

        home.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Each back press builds a new dialog, so the later one is a different object.
        assertNotSame(rate, again);
        ((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
        again.findViewById(R.id.tvCancel).performClick();
        // Cancelling with the checkbox ticked stores "1" and closes Home.
        assertEquals("1", prefs.getValue("rate_us"));
        assertTrue(home.isFinishing());

        Home later = Robolectric.buildActivity(Home.class).setup().get();
        later.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Once "rate_us" is "1", the exit dialog has no checkbox view, so findViewById returns
        // null.
        assertNull(exit.findViewById(R.id.checkbox));
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(later.isFinishing());
    }

    @Test
    public void deniedPermissionShowsDialogThatOpensAppSettings() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // With nothing granted, Home asks for permissions on create; that request is reused below
        // to answer it.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull(asked);
        // Clearing first means a null from tap shows the saved-files tile started nothing while
        // permissions are missing.
        shadowOf(home).clearNextStartedActivities();
        assertNull(tap(home, R.id.saved_files));

        // Two denials are sent, one per permission in the results array, to reach the path that
        // shows permissions_required.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permissions_required), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action is posted, so the looper is idled before reading the
        // started intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this package through a "package:" URI built by fromParts.
        assertEquals(Uri.fromParts("package", home.getPackageName(), null), settings.getData());
    }

    @Test
    public void savedFilesOpenWithPhotoAccessWhenTheCameraIsRefused() {
        // Photo access alone, with the camera refused, is enough for the saved-files tile to open
        // FilesScreen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        Intent files = tap(home, R.id.saved_files);
        assertNotNull(files);
        assertEquals(FilesScreen.class.getName(), files.getComponent().getClassName());
    }
}
