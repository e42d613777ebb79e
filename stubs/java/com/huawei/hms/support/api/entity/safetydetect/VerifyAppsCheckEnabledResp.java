// Stand-in for com.huawei.hms.support.api.entity.safetydetect.VerifyAppsCheckEnabledResp of the
// Huawei HMS Safety Detect SDK, which no registry here serves. The app reads nothing from it.
package com.huawei.hms.support.api.entity.safetydetect;

public class VerifyAppsCheckEnabledResp {
}
