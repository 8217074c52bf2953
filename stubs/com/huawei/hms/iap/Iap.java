// Stand-in for Huawei HMS (not served): the in-app purchase client, for a device without HMS Core.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
