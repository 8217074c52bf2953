// Stand-in for Huawei HMS (not served): a finished task; with HMS Core unavailable every task here has failed.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/** Listeners are called on the main looper, after the call that adds them returns. */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Exception failure;

    public Task(Exception failure) {
        this.failure = failure;
    }

    public boolean isSuccessful() {
        return false;
    }

    public TResult getResult() {
        throw new IllegalStateException("the task failed", failure);
    }

    /** A failed task has no result to give. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(failure);
            }
        });
        return this;
    }
}
