/*
 * One shared instance holds the editor's photo. applyFilter filters it on the calling thread,
 * stores the copy, and posts both bitmaps to whatever listener is set when the post runs.
 */
package filters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import filterdata.StickerData;

/**
 * Holds the editor's photo and its latest filtered copy. applyFilter computes the filter at once
 * and posts the result to the listener on the main thread.
 */
public class FilterManager {
    private static FilterManager instance;
    /**
     * Bound to the main looper, so listener calls happen on the main thread whichever thread
     * applyFilter ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap originalBitmap;
    private Bitmap filteredBitmap;
    private FilterListener listener;

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * A new photo starts unfiltered, so the filtered bitmap is the photo itself until a filter
     * runs.
     */
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        filteredBitmap = bitmap;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public Bitmap getFilteredBitmap() {
        return filteredBitmap;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * With no photo set there is nothing to filter and no result is sent.
     */
    public void applyFilter(final StickerData filter) {
        if (originalBitmap == null) {
            return;
        }
        // Captured so the posted pair stays the one that was filtered, even if setBitmap runs
        // before the post.
        final Bitmap original = originalBitmap;
        final Bitmap result = filter.apply(original);
        // Stored at once, before the listener hears of it.
        filteredBitmap = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // For ORIGINAL, apply returned the photo itself, so onFilterReset is followed by
                // onBitmapChanged with the same bitmap in both arguments.
                if (filter.type == StickerData.ORIGINAL) {
                    listener.onFilterReset();
                }
                listener.onBitmapChanged(result, original);
            }
        });
    }
}
