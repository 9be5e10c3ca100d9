// Stand-in for Google Mobile Ads' MobileAds: a(Context) initialises the ads SDK, which has nothing
// to set up here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void a(Context context) {
    }
}
