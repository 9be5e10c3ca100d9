// Stand-in for Google Mobile Ads' AdSize: a banner size in dp. a(Context, width) is the adaptive
// anchored banner size Splash asks for: the full width, with the banner's 320x50 proportion
// (between 50 and 90 dp tall, at most 15% of the screen height).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize a(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxHeight = (int) (metrics.heightPixels / metrics.density * 0.15f);
        int height = Math.max(50, Math.min(Math.min(90, maxHeight), width * 50 / 320));
        return new AdSize(width, height);
    }
}
