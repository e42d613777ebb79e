package gov.norraren.utils;

import android.content.pm.PackageManager;

import gov.norraren.app.App;

import java.io.File;

/**
 * Looks for root on the device's own evidence: an su binary in the places Android root kits put
 * it, or an installed root manager app.
 */
public class CheckingRootedAndEmulator {
    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
    private static final String[] ROOT_PACKAGES = {"com.noshufou.android.su", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.topjohnwu.magisk"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        if (App.context != null) {
            PackageManager packageManager = App.context.getPackageManager();
            for (String packageName : ROOT_PACKAGES) {
                try {
                    packageManager.getPackageInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        return false;
    }
}
