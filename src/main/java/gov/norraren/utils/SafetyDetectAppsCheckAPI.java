/*
 * Wraps the Huawei Mobile Services SafetyDetect app check. Each entry point first checks that the
 * service is available and otherwise does nothing. getMaliciousApps reports its outcome only
 * through the OnDialogButtonClickListener, passing isUserIdStep back unchanged. It calls the
 * positive callback directly when no app is found, or shows a warning dialog whose buttons call
 * the positive or negative callback. When the service is unavailable, the query fails or the
 * return code is non-zero, neither callback is ever called.
 */
package gov.norraren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.support.api.entity.safetydetect.MaliciousAppsData;
import com.huawei.hms.support.api.safetydetect.SafetyDetect;

import gov.norraren.R;

import java.util.List;

/**
 * This class use to scan if installed app contains malicious apps.
 */
public class SafetyDetectAppsCheckAPI {

    /**
     * Call this method to enable malicious apps detection
     */
    public static void enableAppsCheck(Context context) {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context.getApplicationContext()) == ConnectionResult.SUCCESS) {
            SafetyDetect.getClient(context.getApplicationContext()).enableAppsCheck();
        }
    }

    /**
     * Call this method to show the list of malicious apps.
     */
    public static void getMaliciousApps(Activity activity, OnDialogButtonClickListener userActionDialogCallback, boolean isUserIdStep) {
        if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(activity.getApplicationContext()) == ConnectionResult.SUCCESS) {
            // The listeners run asynchronously once the query completes. The failure listener is
            // empty, so a failed query neither shows a dialog nor calls back.
            SafetyDetect.getClient(activity).getMaliciousAppsList()
                    .addOnSuccessListener(maliciousAppsListResp -> {
                        List<MaliciousAppsData> appsDataList = maliciousAppsListResp.getMaliciousAppsList();
                        // Indicates communication with the service was successful.
                        if (maliciousAppsListResp.getRtnCode() == 0) {
                            // An empty list is treated like the user accepting the risk, so the
                            // flow continues without showing a dialog.
                            if (appsDataList.isEmpty()) {
                                // Indicates that no known malicious apps are detected.
                                userActionDialogCallback.onPositiveButtonClicked(isUserIdStep);
                            } else {
                                String newLine = System.getProperty("line.separator");
                                // Indicates that known malicious apps are detected.
                                StringBuilder appInfo = new StringBuilder();
                                appInfo.append("Security Reminder: The malicious app that could be spying on you and stealing your personal data. We recommend that you uninstall the app to secure your account.").append(newLine);
                                // Each app adds a blank line, then a "Category:" block and a
                                // "Package ID:" block. Two apps therefore give the header plus two
                                // such sections.
                                for (MaliciousAppsData app : appsDataList) {
                                    // Obtain the category of a found harmful app.
                                    appInfo.append(newLine).append("Category:").append(newLine).append(app.getApkCategory()).append(newLine);
                                    // Obtain the package ID of the found harmful app.
                                    appInfo.append("Package ID:").append(newLine).append(app.getApkPackageName()).append(newLine);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(appInfo.toString());
                                builder.setIcon(R.drawable.ic_warning);
                                SpannableString str = new SpannableString("Malware Detected");
                                // The span covers the whole title, so all of it is drawn in red.
                                str.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.red)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setTitle(str);
                                builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> userActionDialogCallback.onNegativeButtonClicked(isUserIdStep));
                                builder.setPositiveButton(R.string.btnIgnoreRisk, (dialog, which) -> userActionDialogCallback.onPositiveButtonClicked(isUserIdStep));
                                // The dialog keeps the default cancelable setting, so dismissing
                                // it with Back calls neither callback.
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }
                    })
                    .addOnFailureListener(e -> {
                        // An error occurred during communication with the service.
                    });
        }
    }
}
