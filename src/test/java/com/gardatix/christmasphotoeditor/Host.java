package com.gardatix.christmasphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
        File root = Files.createTempDirectory("server").toFile();
        FrameServer.start(root);
        return root;
    }

    /** Writes a solid PNG of the given colour as root/list/name. */
    static File image(File root, String list, String name, int rgb) throws Exception {
        File file = new File(new File(root, list), name);
        file.getParentFile().mkdirs();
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
            image(root, list, name, 0x108020);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (key != null) {
            intent.putExtra("key", key);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.rvFrame);
        await(() -> rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(names.length - 1) != null);
        return activity;
    }

    static View row(Activity activity, int position) {
        RecyclerView rows = activity.findViewById(R.id.rvFrame);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    /** Runs the main looper until done holds, waiting up to 20 s for background work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
