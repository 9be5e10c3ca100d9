/*
 * Per-pixel colour filters: apply copies the pixels out, maps each one through filterPixel by
 * type, and writes them into a new ARGB_8888 bitmap.
 */
package filterdata;

import android.graphics.Bitmap;

/**
 * One photo filter: the colour change it makes to every pixel. Both filter managers
 * run filters through apply, so the single and double frame editors share the same routine.
 */
public class StickerData {
    public static final int ORIGINAL = 0;
    public static final int GRAYSCALE = 1;
    public static final int SEPIA = 2;
    public static final int INVERT = 3;
    public static final int BRIGHT = 4;
    public static final int WARM = 5;
    public static final int COOL = 6;

    /**
     * An unknown type leaves the colour channels unchanged but still produces a copy.
     */
    public int type;

    public StickerData(int type) {
        this.type = type;
    }

    /**
     * Returns a new bitmap with the filter applied to every pixel; ORIGINAL returns the source
     * itself. Alpha is kept.
     */
    public Bitmap apply(Bitmap source) {
        if (type == ORIGINAL) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filterPixel(pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private int filterPixel(int color) {
        // The unsigned shift keeps alpha in 0 to 255 instead of sign-extending it.
        int a = color >>> 24;
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        switch (type) {
            case GRAYSCALE:
                // The weights sum to 1000, so the gray value stays in range: pure red (255, 0, 0)
                // gives 255 * 299 / 1000 = 76.
                r = g = b = (r * 299 + g * 587 + b * 114) / 1000;
                break;
            case SEPIA:
                // These sums can pass 255: white gives sr = 344 and sg = 306, both clamped to 255,
                // and sb = 238.
                int sr = (r * 393 + g * 769 + b * 189) / 1000;
                int sg = (r * 349 + g * 686 + b * 168) / 1000;
                int sb = (r * 272 + g * 534 + b * 131) / 1000;
                r = sr;
                g = sg;
                b = sb;
                break;
            case INVERT:
                r = 255 - r;
                g = 255 - g;
                b = 255 - b;
                break;
            case BRIGHT:
                // A channel at 230 becomes 270, then 255 after clamp.
                r += 40;
                g += 40;
                b += 40;
                break;
            case WARM:
                r += 30;
                b -= 30;
                break;
            case COOL:
                r -= 30;
                b += 30;
                break;
        }
        // Every channel is clamped to 0..255 before packing, so additions and subtractions never
        // spill into neighbouring bytes.
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
