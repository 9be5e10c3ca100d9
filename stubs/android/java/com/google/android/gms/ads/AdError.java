// Stand-in for Google Mobile Ads' AdError: an error code and message reported to ad callbacks.
package com.google.android.gms.ads;

public class AdError {
    final int code;
    final String message;

    /**
     * The library's AdError also takes an error domain, which this one lacks.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
