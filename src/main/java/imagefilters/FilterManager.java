/*
 * Two-slot form of the single-photo manager. Each setter sets one photo and resets that slot's
 * filtered copy. applyFilter filters whichever slots are filled, on the calling thread, and posts
 * both results to the listener on the main thread.
 */
package imagefilters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import filterdata.StickerData;

/**
 * Holds the double frame's two photos and their latest filtered copies. applyFilter runs the same
 * filter over both at once and posts the results to the listener on the main thread.
 */
public class FilterManager {
    private static FilterManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap filteredBitmap1;
    private Bitmap filteredBitmap2;
    private FilterListener listener;

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    public void setBitmap1(Bitmap bitmap) {
        bitmap1 = bitmap;
        // Only this slot's filtered copy resets. After a filter, replacing photo 1 leaves slot 2
        // filtered and slot 1 unfiltered.
        filteredBitmap1 = bitmap;
    }

    public void setBitmap2(Bitmap bitmap) {
        bitmap2 = bitmap;
        filteredBitmap2 = bitmap;
    }

    public Bitmap getBitmap1() {
        return bitmap1;
    }

    public Bitmap getBitmap2() {
        return bitmap2;
    }

    public Bitmap getFilteredBitmap1() {
        return filteredBitmap1;
    }

    public Bitmap getFilteredBitmap2() {
        return filteredBitmap2;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * A slot without a photo stays null. With neither photo set no result is sent.
     */
    public void applyFilter(final StickerData filter) {
        // One filled slot is enough: with only photo 1 set, result2 is null and the listener gets
        // (filtered1, null).
        if (bitmap1 == null && bitmap2 == null) {
            return;
        }
        final Bitmap result1 = bitmap1 == null ? null : filter.apply(bitmap1);
        final Bitmap result2 = bitmap2 == null ? null : filter.apply(bitmap2);
        // Both copies are replaced together, so an empty slot's copy becomes null here.
        filteredBitmap1 = result1;
        filteredBitmap2 = result2;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // For ORIGINAL, each result is the slot's own photo, so onReset comes before
                // onImagesProcessed with the unfiltered bitmaps.
                if (filter.type == StickerData.ORIGINAL) {
                    listener.onReset();
                }
                listener.onImagesProcessed(result1, result2);
            }
        });
    }
}
