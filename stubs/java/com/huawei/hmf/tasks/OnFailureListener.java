// Stand-in for com.huawei.hmf.tasks.OnFailureListener of Huawei Mobile Services (HMF tasks), which
// no registry here serves.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
