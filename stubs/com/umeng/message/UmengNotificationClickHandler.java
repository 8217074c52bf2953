// Stand-in for Umeng push (replaces the served 6.0.1): handles taps on push notifications; none are shown, as nothing is registered.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
