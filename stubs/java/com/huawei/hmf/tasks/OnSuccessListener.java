// Stand-in for com.huawei.hmf.tasks.OnSuccessListener of Huawei Mobile Services (HMF tasks), which
// no registry here serves.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
