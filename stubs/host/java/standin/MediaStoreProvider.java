// Stands in for the device's media store (authority "media", which Robolectric lacks): the images
// table content://media/external/images/media[/<id>] over the image files under
// Environment.getExternalStorageDirectory(), rescanned on every call, ids stable per path. Supports
// query (by id, or by one "column = ?" selection), insert by DISPLAY_NAME + RELATIVE_PATH, openFile
// for reading and writing, and delete (by id or by selection), which deletes the file.
// Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves rows from a fresh walk of external storage on every call. The sortOrder argument of query
 * is ignored, so rows always come back in id order; the platform media store applies the requested
 * sort.
 */
public class MediaStoreProvider extends ContentProvider {
    static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATE_ADDED};
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");
    private static final String IMAGE = ".*\\.(png|jpe?g|gif|webp|bmp)";
    private final Map<String, Long> ids = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        List<Object[]> rows = select(uri, selection, selectionArgs);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[Arrays.asList(COLUMNS).indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        tableUri(uri);
        String relative = values.getAsString(MediaStore.Images.Media.RELATIVE_PATH);
        File dir = new File(Environment.getExternalStorageDirectory(), relative != null ? relative : Environment.DIRECTORY_PICTURES);
        String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        String mime = values.getAsString(MediaStore.Images.Media.MIME_TYPE);
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // The real store adds the extension the MIME type asks for, and " (n)" to a taken name.
        boolean hasExt = name.toLowerCase(Locale.ROOT).matches(IMAGE);
        String base = hasExt ? name.substring(0, name.lastIndexOf('.')) : name;
        String ext = hasExt ? name.substring(base.length())
                : "." + (mime == null || mime.equals("image/jpeg") ? "jpg" : mime.substring(mime.indexOf('/') + 1));
        File file = new File(dir, base + ext);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        scan();
        Uri inserted = ContentUris.withAppendedId(uri, ids.get(file.getAbsolutePath()));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Object[]> rows = select(uri, null, null);
        if (tableUri(uri) || rows.isEmpty()) {
            throw new FileNotFoundException("No item at " + uri);
        }
        return ParcelFileDescriptor.open(new File((String) rows.get(0)[1]), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Object[] row : select(uri, selection, selectionArgs)) {
            if (new File((String) row[1]).delete()) {
                count++;
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<Object[]> rows = tableUri(uri) ? null : select(uri, null, null);
        return rows == null ? "vnd.android.cursor.dir/image" : rows.isEmpty() ? null : (String) rows.get(0)[3];
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported by the media store stand-in");
    }

    /** True for the table uri, false for an item uri; anything else is not the images table. */
    private static boolean tableUri(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() >= 3 && path.get(1).equals("images") && path.get(2).equals("media")
                && (path.size() == 3 || path.size() == 4 && path.get(3).matches("\\d+"))) {
            return path.size() == 3;
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    /** The rows (in COLUMNS order) the uri's id and the selection pick out. */
    private List<Object[]> select(Uri uri, String selection, String[] args) {
        boolean table = tableUri(uri);
        int column = -1;
        if (selection != null) {
            Matcher m = TERM.matcher(selection);
            column = m.matches() ? Arrays.asList(COLUMNS).indexOf(m.group(1)) : -1;
            if (column < 0 || args == null || args.length != 1) {
                throw new IllegalArgumentException("Unsupported selection " + selection);
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : scan()) {
            boolean match = table || row[0].equals(ContentUris.parseId(uri));
            if (match && (column < 0 || String.valueOf(row[column]).equals(args[0]))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Walks external storage for image files, giving each new path the next id; rows sorted by id. */
    private List<Object[]> scan() {
        List<Object[]> rows = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        walk(root, root.getAbsolutePath().length() + 1, rows);
        rows.sort(Comparator.comparing(row -> (Long) row[0]));
        return rows;
    }

    private void walk(File dir, int rootLength, List<Object[]> rows) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                walk(file, rootLength, rows);
            } else if (name.matches(IMAGE)) {
                String path = file.getAbsolutePath();
                Long id = ids.get(path);
                if (id == null) {
                    ids.put(path, id = nextId++);
                }
                String ext = name.substring(name.lastIndexOf('.') + 1);
                String relative = dir.getAbsolutePath().length() < rootLength ? "" : dir.getAbsolutePath().substring(rootLength) + "/";
                rows.add(new Object[]{id, path, file.getName(), "image/" + (ext.equals("jpg") ? "jpeg" : ext), relative, file.lastModified() / 1000});
            }
        }
    }
}
