/*
 * Feeds the filter gallery: every cell is one filter from the shared list, applied to a single
 * gradient sample that is built once in the constructor. The filtered sample is cached per
 * position, so scrolling back to a cell does not run the filter again.
 */
package app.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import filters.StickerRepository;

/**
 * One cell per entry of StickerRepository.items, in the same order, so a gallery position is a
 * filter position. Each cell shows the filter applied to a small colour sample.
 */
public final class FilterAdapter extends BaseAdapter {
    private static final int PREVIEW_SIZE = 100;
    private Context context;
    private Bitmap sample;
    /**
     * One cached preview per filter. The array is sized from the list when the adapter is built
     * and each slot is filled the first time its cell is shown.
     */
    private Bitmap[] previews = new Bitmap[StickerRepository.items.size()];

    public FilterAdapter(Context context) {
        this.context = context;
        // Hue runs left to right and brightness top to bottom, so every filter shows a difference.
        int[] pixels = new int[PREVIEW_SIZE * PREVIEW_SIZE];
        for (int y = 0; y < PREVIEW_SIZE; y++) {
            for (int x = 0; x < PREVIEW_SIZE; x++) {
                // Worked pixel: x = 50 and y = 0 give r = 255 * 50 / 100 = 127, g = 0 and b = 128,
                // with alpha forced opaque.
                int r = 255 * x / PREVIEW_SIZE;
                int g = 255 * y / PREVIEW_SIZE;
                int b = 255 - r;
                pixels[y * PREVIEW_SIZE + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        sample = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888);
        sample.setPixels(pixels, 0, PREVIEW_SIZE, 0, 0, PREVIEW_SIZE, PREVIEW_SIZE);
    }

    @Override
    public final int getCount() {
        return StickerRepository.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return StickerRepository.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is the ORIGINAL filter, whose apply returns the sample itself, so that cell
        // shows the unfiltered gradient.
        if (previews[position] == null) {
            previews[position] = StickerRepository.items.get(position).apply(sample);
        }
        // A new view is built on every call; only the bitmap is reused.
        ImageView imageView = new ImageView(this.context);
        imageView.setImageBitmap(previews[position]);
        // Gallery.LayoutParams sizes are in pixels, as in PatternAdapter.
        imageView.setLayoutParams(new Gallery.LayoutParams(PREVIEW_SIZE, PREVIEW_SIZE));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
