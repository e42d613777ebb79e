// Stand-in for com.huawei.hms.support.api.safetydetect.SafetyDetectClient of the Huawei HMS Safety
// Detect SDK, which no registry here serves. Only the members the app calls. The scan looks at the
// packages installed on the device and reports those in SafetyDetect.KNOWN_MALICIOUS_PACKAGES as
// viruses.
package com.huawei.hms.support.api.safetydetect;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.entity.safetydetect.MaliciousAppsData;
import com.huawei.hms.support.api.entity.safetydetect.MaliciousAppsListResp;
import com.huawei.hms.support.api.entity.safetydetect.VerifyAppsCheckEnabledResp;

import java.util.ArrayList;
import java.util.List;

public class SafetyDetectClient {
    private static final int CATEGORY_VIRUS = 2;
    private final Context context;

    SafetyDetectClient(Context context) {
        this.context = context;
    }

    public Task<VerifyAppsCheckEnabledResp> enableAppsCheck() {
        return new Task<>(new VerifyAppsCheckEnabledResp(), null);
    }

    public Task<MaliciousAppsListResp> getMaliciousAppsList() {
        try {
            List<MaliciousAppsData> found = new ArrayList<>();
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (SafetyDetect.KNOWN_MALICIOUS_PACKAGES.contains(info.packageName)) {
                    found.add(new MaliciousAppsData(info.packageName, CATEGORY_VIRUS));
                }
            }
            return new Task<>(new MaliciousAppsListResp(found, 0), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
