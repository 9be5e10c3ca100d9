package imagefilters;

import android.graphics.Bitmap;

/**
 * Receives the double frame's FilterManager results on the main thread.
 */
public interface FilterListener {
    /**
     * Both filtered photos; a slot with no photo gives null.
     */
    void onImagesProcessed(Bitmap bitmap1, Bitmap bitmap2);

    /**
     * The original filter was chosen, so both photos are back to their unfiltered state.
     */
    void onReset();
}
