// Stand-in for Umeng push (replaces the served 6.0.1, which lacks it): told how a device registration ended.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
