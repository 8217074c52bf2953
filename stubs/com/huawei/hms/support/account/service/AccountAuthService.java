// Stand-in for Huawei HMS (not served): the sign-in screen it opens closes at once, cancelled, as HMS Core is absent.
package com.huawei.hms.support.account.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.activity.BridgeActivity;

public class AccountAuthService {

    private final Activity activity;

    public AccountAuthService(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, BridgeActivity.class);
    }
}
