// Stand-in for Google's User Messaging Platform entry point: getConsentInformation returns the
// process's ConsentInformation; b(activity, listener) loads and shows the consent form if one is
// required. Here the user consents: the listener gets null once the consent information is up
// to date, a FormError before that. Reported on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void b(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                info.b() ? null : new FormError(2, "Consent information is not up to date")));
    }
}
