// Stand-in for the photo picker library's picker screen: a title and a grid of the media store's
// images (thumbnails decoded from their files). Each tap picks an image; when the maximum count
// is reached, their content URIs go back under g_2.KEY_SELECTED_PHOTOS with RESULT_OK.
// Images of the earlier selection and picked ones are framed.
package r5;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private final ArrayList<Uri> uris = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Uri> picked = new ArrayList<>();
    private ArrayList<Uri> earlier;
    private Bitmap[] thumbnails;
    private int maxCount;
    private int columns;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(g_2.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        maxCount = Math.max(1, intent.getIntExtra(g_2.EXTRA_MAX_COUNT, 1));
        columns = intent.getIntExtra(g_2.DETAIL_SPAN, 4);
        earlier = intent.getParcelableArrayListExtra(g_2.EXTRA_SELECTED);
        if (earlier == null) {
            earlier = new ArrayList<>();
        }

        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        thumbnails = new Bitmap[uris.size()];

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(g_2.EXTRA_TITLE));
        title.setTextSize(18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return uris.size();
            }

            @Override
            public Object getItem(int position) {
                return uris.get(position);
            }

            @Override
            public long getItemId(int position) {
                return ContentUris.parseId(uris.get(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(PhotoPickerActivity.this);
                int side = getResources().getDisplayMetrics().widthPixels / columns;
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Uri uri = uris.get(position);
                boolean marked = picked.contains(uri) || earlier.contains(uri);
                image.setPadding(marked ? 6 : 2, marked ? 6 : 2, marked ? 6 : 2, marked ? 6 : 2);
                image.setBackgroundColor(marked ? Color.RED : Color.TRANSPARENT);
                if (thumbnails[position] == null) {
                    thumbnails[position] = thumbnail(paths.get(position), side);
                }
                image.setImageBitmap(thumbnails[position]);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> pick(uris.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** Decodes the image file at about the given size; null when it cannot be read. */
    private static Bitmap thumbnail(String path, int side) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= side && options.outHeight / (options.inSampleSize * 2) >= side) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private void pick(Uri uri) {
        if (!picked.contains(uri)) {
            picked.add(uri);
        }
        if (picked.size() < maxCount) {
            adapter.notifyDataSetChanged();
            return;
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(g_2.KEY_SELECTED_PHOTOS, picked));
        finish();
    }
}
