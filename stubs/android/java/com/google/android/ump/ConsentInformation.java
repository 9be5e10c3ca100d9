// Stand-in for Google's User Messaging Platform ConsentInformation: requestConsentInfoUpdate
// brings the consent information up to date (reported on the main looper); b() tells whether it
// is, i.e. whether ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private boolean upToDate;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            upToDate = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean b() {
        return upToDate;
    }
}
