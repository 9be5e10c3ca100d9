// Stand-in for Google Mobile Ads' AdSize: a banner size in dp. a(Context, width) is the anchored
// banner size Splash asks for: the full width, 50 dp tall.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The library sizes the anchored banner per device; here the height is fixed at 50.
     */
    public static AdSize a(Context context, int width) {
        return new AdSize(width, 50);
    }
}
