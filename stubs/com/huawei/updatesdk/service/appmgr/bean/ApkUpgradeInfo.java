// Stand-in for Huawei HMS (not served): an available update, as an update check would hand it on.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
