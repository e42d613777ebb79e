// Stand-in for com.huawei.hms.support.api.safetydetect.SafetyDetect of the Huawei HMS Safety Detect
// SDK, which no registry here serves. Only the member the app calls, and the list of packages the
// stand-in's scan counts as malicious (empty unless a test fills it).
package com.huawei.hms.support.api.safetydetect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SafetyDetect {
    /**
     * Package names the malicious-app scan reports when they are installed.
     */
    public static final List<String> KNOWN_MALICIOUS_PACKAGES = new ArrayList<>();

    public static SafetyDetectClient getClient(Context context) {
        return new SafetyDetectClient(context);
    }
}
