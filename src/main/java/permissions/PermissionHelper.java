/*
 * Logs each refused permission in a request result; grants produce no output and nothing is
 * requested again.
 */
package permissions;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Receives the results of a permission request and logs each permission that was refused.
 */
public class PermissionHelper {

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter array, so mismatched lengths cannot index past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.d("PermissionHelper", "request " + requestCode + " denied " + permissions[i]);
            }
        }
    }
}
