// Stand-in for com.huawei.hms.analytics.HiAnalyticsTools of the Huawei HMS Analytics SDK, which no
// registry here serves. Only the member the app calls: it turns on logging of each event.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    static boolean logEnabled = false;

    public static void enableLog() {
        logEnabled = true;
    }
}
