// Stand-in for com.huawei.hms.api.HuaweiApiAvailability of Huawei Mobile Services (HMS Core base
// SDK), which no registry here serves. Only the members the app calls. The stand-in services are
// always present, so it reports them available.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
