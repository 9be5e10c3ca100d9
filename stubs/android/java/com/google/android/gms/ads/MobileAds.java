// Stand-in for Google Mobile Ads' MobileAds: a(Context) initialises the ads SDK once per process.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static Context appContext;

    public static void a(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
