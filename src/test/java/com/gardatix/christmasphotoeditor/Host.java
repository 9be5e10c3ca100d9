/*
 * Helpers the screen tests share. server() gives each test a fresh temporary folder for
 * FrameServer, and image() writes solid PNGs into it or into app folders. openList, row and the
 * sticker helpers drive the list screens and the editor's sticker dialog through Robolectric.
 * await interleaves main-looper idling with real sleeps, because image and list loads finish on
 * background threads. The sticker helpers write into FrameServer.getRoot(), so server() must run
 * before them.
 */
package com.gardatix.christmasphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.FrameServer;
import standin.MediaStoreProvider;

/**
 * What the tests share: the server stand-in over a folder each test fills, the media store
 * stand-in, the app's permissions, and waiting for results that arrive from background threads.
 */
final class Host {
    private Host() {
    }

    /** Starts (or points) the server at a new empty folder and returns it. */
    static File server() throws Exception {
        // A new temporary directory on every call keeps one test's served files from showing up in
        // another.
        File root = Files.createTempDirectory("server").toFile();
        FrameServer.start(root);
        return root;
    }

    /** Writes a solid PNG of the given colour as root/list/name. */
    static File image(File root, String list, String name, int rgb) throws Exception {
        File file = new File(new File(root, list), name);
        // The parent is created first because list may be nested, for example "app_sticker_add/4",
        // and ImageIO cannot write into a missing folder.
        file.getParentFile().mkdirs();
        // The image is 40x40 with no alpha, so the top byte of rgb is dropped: 0xff2040c0 and
        // 0x2040c0 write the same pixels.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Puts the named images in the server's list folder, opens the list screen (with "key" when
     * not null) and waits until every row is bound.
     */
    static <T extends Activity> T openList(Class<T> screen, String list, String key, String... names) throws Exception {
        File root = server();
        for (String name : names) {
            // All rows share one colour, so tests tell rows apart by file name.
            image(root, list, name, 0x108020);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (key != null) {
            intent.putExtra("key", key);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rvFrame);
        // Waiting for the last position to bind means every named image has a row that row() can
        // return.
        await(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(names.length - 1) != null);
        return activity;
    }

    static View row(Activity activity, int position) {
        RecyclerView rows = activity.findViewById(R.id.rvFrame);
        // This throws if the row at that position is not bound; callers wait first, as openList
        // does for every row.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the list screen with its list refused and waits until its spinner is hidden. */
    static void refusedListStopsTheSpinner(Class<? extends Activity> screen) throws Exception {
        server();
        // Every list request is answered with status 403, and the screen must still hide its
        // spinner.
        FrameServer.failWith(403);
        View spinner = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.progress_circular);
        await(() -> spinner.getVisibility() == View.GONE);
    }

    /** Serves sticker categories 1 and 2 with two stickers each and opens the editor's sticker dialog. */
    static Dialog openStickers(Activity activity) throws Exception {
        // The images go into the root already being served, so server() must have run before this.
        for (String name : new String[]{"1_Santa.png", "2_Snowman.png"}) {
            image(FrameServer.getRoot(), "app_stickers_categories", name, 0x00ff00);
        }
        for (String name : new String[]{"1/1_Hat.png", "1/2_Beard.png", "2/3_Scarf.png", "2/4_Carrot.png"}) {
            image(FrameServer.getRoot(), "app_sticker_add", name, 0xff0000);
        }
        activity.findViewById(R.id.llSticker).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * With the categories refused, then only the stickers (after the first category row is bound
     * and has asked for its stickers), waits each time until the sticker dialog's spinner is hidden.
     */
    static void refusedStickerListsStopTheSpinner(Activity activity) throws Exception {
        for (String list : new String[]{"app_stickers_categories", "app_sticker_add"}) {
            // Only the named list is refused: first the categories, then only the stickers, while
            // the categories are still served.
            FrameServer.failWith(403, list);
            Dialog dialog = openStickers(activity);
            RecyclerView categories = dialog.findViewById(R.id.rvStickerCategories);
            View spinner = dialog.findViewById(R.id.dialog_progress_circular);
            boolean rows = list.equals("app_sticker_add");
            // rows is true only for the sticker pass; there the wait first needs category row 0
            // bound, since that is what requests the stickers.
            await(() -> (!rows || categories.findViewHolderForAdapterPosition(0) != null) && spinner.getVisibility() == View.GONE);
            // Dismissing before the next pass makes getLatestDialog return the freshly opened
            // dialog.
            dialog.dismiss();
        }
        // Re-points FrameServer at its current root, keeping its files, before the test goes on to
        // request lists again.
        FrameServer.setRoot(FrameServer.getRoot());
    }

    /**
     * Picks the second sticker category and then the first without waiting for either answer,
     * and returns the sticker grid once both answers are in.
     */
    static RecyclerView switchStickerCategories(Activity activity) throws Exception {
        Dialog dialog = openStickers(activity);
        RecyclerView categories = dialog.findViewById(R.id.rvStickerCategories);
        await(() -> categories.findViewHolderForAdapterPosition(1) != null);
        for (int position : new int[]{1, 0}) {
            categories.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Lays the rows out now, so the chosen row is bound and asks for its stickers.
            categories.measure(View.MeasureSpec.makeMeasureSpec(categories.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(categories.getHeight(), View.MeasureSpec.EXACTLY));
            categories.layout(categories.getLeft(), categories.getTop(), categories.getRight(), categories.getBottom());
        }
        // The real sleep lets both background answers arrive; the adapter check below could
        // otherwise pass on the first answer alone.
        Thread.sleep(1000);
        RecyclerView stickers = dialog.findViewById(R.id.rvSticker);
        await(() -> stickers.getAdapter() != null);
        return stickers;
    }

    static void mediaStore() {
        // Registers MediaStoreProvider under the "media" authority that MediaStore content Uris
        // use, so resolver calls on them reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the older storage permissions and READ_MEDIA_IMAGES are granted, so whichever one
        // the app checks passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    /** Runs the main looper until done holds, waiting up to 20 s for background work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor advances the looper clock by 100 ms, running posted and delayed tasks; the
            // 50 ms sleep then gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is tested after the condition, so the check made right before timing
            // out still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
