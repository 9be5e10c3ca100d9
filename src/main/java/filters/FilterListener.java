/*
 * Callbacks through which the single-photo FilterManager delivers its results.
 */
package filters;

import android.graphics.Bitmap;

/**
 * Receives FilterManager's results on the main thread.
 */
public interface FilterListener {
    /**
     * The original filter was chosen, so the photo is back to its unfiltered state.
     */
    void onFilterReset();

    /**
     * The filtered copy comes first and the unfiltered photo second.
     */
    void onBitmapChanged(Bitmap filtered, Bitmap original);
}
