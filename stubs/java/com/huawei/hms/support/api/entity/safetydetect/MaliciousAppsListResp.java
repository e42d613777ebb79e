// Stand-in for com.huawei.hms.support.api.entity.safetydetect.MaliciousAppsListResp of the Huawei
// HMS Safety Detect SDK, which no registry here serves. Only the members the app calls.
package com.huawei.hms.support.api.entity.safetydetect;

import java.util.List;

public class MaliciousAppsListResp {
    private final List<MaliciousAppsData> maliciousAppsList;
    private final int rtnCode;

    public MaliciousAppsListResp(List<MaliciousAppsData> maliciousAppsList, int rtnCode) {
        this.maliciousAppsList = maliciousAppsList;
        this.rtnCode = rtnCode;
    }

    public List<MaliciousAppsData> getMaliciousAppsList() {
        return maliciousAppsList;
    }

    /**
     * 0 when the scan ran.
     */
    public int getRtnCode() {
        return rtnCode;
    }
}
