// Stand-in for Huawei HMS (not served): HMS Core is not on this device, so there is nothing to start.
package com.huawei.hms.jos;

public class JosAppsClient {

    public void init() {
    }
}
