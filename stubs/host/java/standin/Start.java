// Stands in for the device's launcher: run by the README's start command
// (mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false). Starts the server stand-in
// on stubs/server/images and the media store stand-in, grants the permissions the manifest asks for,
// starts the manifest's launcher activity and follows each activity the app starts by itself until it
// rests, printing every screen: "== <class> ==", then each visible text (dialogs and the latest toast too).
// -Dstart.language=<code> chooses a language beforehand (LangPrefs), so the start ends on Home.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app the way a launcher would. Each in-app intent is built into an activity, and the
 * main looper runs until it stays quiet or a new activity is started. The screen's visible texts
 * are then printed, and the walk stops after at most twelve screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h9000dp") // a tall screen, so every row of a list is bound and shown
public class Start {
    private static final int MAX_SCREENS = 12, MAX_ROUNDS = 40, QUIET_ROUNDS = 15;
    private int toastsShown;

    @Test
    public void start() throws Exception {
        FrameServer.start(new File(System.getProperty("user.dir"), "stubs/server/images"));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        String language = System.getProperty("start.language", "");
        if (!language.isEmpty()) {
            app.getSharedPreferences("LangPrefs", Context.MODE_PRIVATE).edit().putString("code", language).putBoolean("isSelected", true).commit();
        }
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Intent intent = inApp(launch != null ? launch
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), app);
        ActivityController<? extends Activity> controller = null;
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            if (controller != null) {
                controller.pause().stop();
                if (controller.get().isFinishing()) {
                    controller.destroy();
                }
            }
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Intent next = settle(controller.get());
            print(controller.get());
            intent = next == null ? null : inApp(next, app);
        }
        System.out.println(intent == null ? "(the app rests)" : "(stopped after " + MAX_SCREENS + " screens)");
    }

    /** Runs the main looper (advancing its clock) while network results arrive; returns the next started activity, if any. */
    private static Intent settle(Activity activity) throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < MAX_ROUNDS && quiet < QUIET_ROUNDS; round++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
            quiet = idle ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The intent with its component set when it opens one of the app's own activities; otherwise prints where it goes and returns null. */
    private static Intent inApp(Intent intent, Application app) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                intent.setClassName(app, info.activityInfo.name);
            }
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("-> leaves the app: " + intent);
            return null;
        }
        return intent;
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("-- dialog --");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
