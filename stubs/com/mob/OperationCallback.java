// Stand-in for MobTech MobSDK (not served): told how an operation ended.
package com.mob;

public abstract class OperationCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable throwable);
}
