// Stands in for the device's media store (authority "media", which Robolectric lacks): the images
// table content://media/external/images/media[/<id>] over the image files under
// Environment.getExternalStorageDirectory(), rescanned on every call, ids stable per path. Supports
// query (by id, or a selection of "column = ?" terms joined by AND; sort "column [ASC|DESC]"), insert by DISPLAY_NAME + RELATIVE_PATH (or _data), openFile for reading and writing,
// and delete (by id or by selection), which deletes the file.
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
        for (String column : columns) {
            if (!Arrays.asList(COLUMNS).contains(column)) {
                throw new IllegalArgumentException("Invalid column " + column);
            }
        }
        List<Object[]> rows = select(uri, selection, selectionArgs);
        sort(rows, sortOrder);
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
        File file;
        if (values.getAsString(MediaStore.Images.Media.DATA) != null) {
            file = new File(values.getAsString(MediaStore.Images.Media.DATA));
        } else {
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
            file = new File(dir, base + ext);
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, base + " (" + n + ")" + ext);
            }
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
        List<String[]> terms = new ArrayList<>();
        if (selection != null && !selection.trim().isEmpty()) {
            int arg = 0;
            for (String term : selection.split("(?i)\\s+AND\\s+")) {
                Matcher m = TERM.matcher(term);
                if (!m.matches() || !Arrays.asList(COLUMNS).contains(m.group(1)) || args == null || arg >= args.length) {
                    throw new IllegalArgumentException("Unsupported selection " + selection);
                }
                terms.add(new String[]{m.group(1), args[arg++]});
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : scan()) {
            boolean match = table || row[0].equals(ContentUris.parseId(uri));
            for (String[] t : terms) {
                match &= String.valueOf(row[Arrays.asList(COLUMNS).indexOf(t[0])]).equals(t[1]);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void sort(List<Object[]> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        int index = Arrays.asList(COLUMNS).indexOf(parts[0]);
        if (index < 0 || parts.length > 2) {
            throw new IllegalArgumentException("Unsupported sort order " + sortOrder);
        }
        @SuppressWarnings("unchecked")
        Comparator<Object[]> order = (a, b) -> ((Comparable<Object>) a[index]).compareTo(b[index]);
        rows.sort(parts.length == 2 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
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
