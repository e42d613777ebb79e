/*
 * Runtime permission checks for phone calls and external-storage writes. On Android 6.0 (M) and
 * later, each method returns true if the permission is already granted. Otherwise it asks through
 * the given fragment and returns false, and the answer arrives later with the matching request
 * code. Below M, permissions are granted at install time, so both methods return true.
 */
package gov.norraren.clazz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class Permit {

    /**
     * Request codes that tell permission results apart; ModulesActivityExt switches on the two
     * storage codes.
     */
    public final static int WRITE_EXTERNAL_STORAGE_CODE       = 3;
    public final static int WRITE_EXTERNAL_STORAGE_CODE_GUIDE = 4;
    public final static int CALL_PHONE_CODE                   = 5;

    public boolean canCall(Activity context, Fragment mFragment) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Check if the permission is already granted
            int callPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (callPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The request is asynchronous and the method returns false right away, so the
                // caller has to try the action again once the permission result comes in.
                mFragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_CODE);
                return false;
            }
        }
        return true;
    }

    public boolean canDownload(Activity context, Fragment mFragment) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Check if the permission is already granted
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Uses code 3, which ModulesActivityExt answers with a receipt download when the
                // permission is granted.
                mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_CODE);
                return false;
            }
        }
        return true;
    }

}
