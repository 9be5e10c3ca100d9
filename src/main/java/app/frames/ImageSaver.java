/*
 * Writes an edited bitmap into a named folder under the shared pictures directory and then lets
 * the media scanner index it.
 */
package app.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    /**
     * Writes the bitmap as <external storage>/Pictures/<folder>/<name>.jpg, creating the folders,
     * and hands the file to the media scanner. Returns the file's absolute path.
     */
    public static String save(Context context, Bitmap bitmap, String name, String folder) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + folder);
        // The mkdirs result is not checked. If the folder is still missing afterwards, opening the
        // stream throws FileNotFoundException, which is an IOException.
        dir.mkdirs();
        // A file with the same name is overwritten.
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }
}
