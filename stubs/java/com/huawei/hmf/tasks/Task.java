// Stand-in for com.huawei.hmf.tasks.Task of Huawei Mobile Services (HMF tasks), which no registry
// here serves. Only the members the app calls. The stand-in's work is done when the task is made,
// so a task holds either its result or its failure; listeners run on the main thread (at once when
// added there).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        if (exception == null) {
            onMainThread(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            onMainThread(() -> listener.onFailure(exception));
        }
        return this;
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
