// Stand-in for com.huawei.hms.api.ConnectionResult of Huawei Mobile Services (HMS Core base SDK),
// which no registry here serves. Only the member the app uses.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
