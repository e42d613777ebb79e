// Stand-in for com.huawei.hms.analytics.HiAnalytics of the Huawei HMS Analytics SDK, which no
// registry here serves. Only the member the app calls: one instance per process.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
