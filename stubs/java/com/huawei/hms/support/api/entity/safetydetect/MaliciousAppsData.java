// Stand-in for com.huawei.hms.support.api.entity.safetydetect.MaliciousAppsData of the Huawei HMS
// Safety Detect SDK, which no registry here serves. Only the members the app calls.
package com.huawei.hms.support.api.entity.safetydetect;

public class MaliciousAppsData {
    private final String apkPackageName;
    private final int apkCategory;

    public MaliciousAppsData(String apkPackageName, int apkCategory) {
        this.apkPackageName = apkPackageName;
        this.apkCategory = apkCategory;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    /**
     * 1 is a risky app, 2 a virus.
     */
    public int getApkCategory() {
        return apkCategory;
    }
}
