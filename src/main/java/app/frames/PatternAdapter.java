/*
 * Supplies a fixed set of sixteen background-pattern drawables as small square image views for a
 * Gallery-style picker. The list never changes, so the adapter keeps no data-set observers and
 * builds a new view for every request.
 */
package app.frames;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gardatix.christmasphotoeditor.R;

public final class PatternAdapter extends BaseAdapter {

    /**
     * An item's position in this array is its pattern index; getItem and getItemId return that
     * index, not the drawable id.
     */
    private Integer[] patternIds = {
            R.drawable.bg_pattern_01,
            R.drawable.bg_pattern_02,
            R.drawable.bg_pattern_03,
            R.drawable.bg_pattern_04,
            R.drawable.bg_pattern_05,
            R.drawable.bg_pattern_06,
            R.drawable.bg_pattern_07,
            R.drawable.bg_pattern_08,
            R.drawable.bg_pattern_09,
            R.drawable.bg_pattern_010,

            R.drawable.bg_pattern_011,
            R.drawable.bg_pattern_012,
            R.drawable.bg_pattern_013,
            R.drawable.bg_pattern_014,
            R.drawable.bg_pattern_015,
            R.drawable.bg_pattern_016

    };
    private Context context;

    public PatternAdapter(Context context) {

        this.context = context;
    }

    /**
     * Observers are dropped instead of stored, so notifyDataSetChanged reaches no attached view.
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public final int getCount() {
        return this.patternIds.length;
    }

    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call allocates a new ImageView rather than reusing a
        // scrapped one.
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(this.patternIds[position]);
        // Gallery.LayoutParams takes pixels, so each tile is 100 by 100 pixels at any screen
        // density; FIT_XY then stretches the drawable to that square without keeping its aspect
        // ratio.
        imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
        imageView.setBackgroundResource(android.R.color.background_light);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        // Always reports non-empty, which matches the array's constant sixteen entries.
        return false;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
