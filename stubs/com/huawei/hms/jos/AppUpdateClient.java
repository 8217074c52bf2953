// Stand-in for Huawei HMS (not served): the update check answers that the app store service is unavailable.
package com.huawei.hms.jos;

import android.content.Context;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    /** The status code of a missing service. */
    private static final int SERVICE_MISSING = 1;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        callBack.onUpdateStoreError(SERVICE_MISSING);
    }

    /** No update is ever found, so there is none to offer. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
