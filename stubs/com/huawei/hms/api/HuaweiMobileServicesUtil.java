// Stand-in for Huawei HMS (not served): HMS Core is not on this device, so there is nothing to set up.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {

    public static void setApplication(Application application) {
    }
}
