/*
 * Sets up vendor SDKs, push registration and push-click routing for the app. initOther runs at
 * most one store-specific SDK setup, chosen by the PhoneManager market checks, and changes
 * hostname checking on the default Apache SSLSocketFactory. In the main process it also records
 * the network type in GlobleData. initUmeng configures Umeng, and initPush registers the push
 * agent and one manufacturer channel. After a registration succeeds, the stored "NoPush"
 * preference decides whether push is enabled or disabled. A notification click passes the
 * message's custom string to pushStartApp, which picks a launch path from whether the app is
 * running and from GlobleData flags. Most entry points catch and discard any Exception, so
 * failures leave no trace.
 */
package com.almelia.news.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.nearme.game.sdk.GameCenterSDK;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.almelia.news.NewsApplication;
import com.almelia.news.common.GlobleData;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.Serializable;
import java.util.ArrayList;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class PushUtils {
    /**
     * Initializes the JOS client and then asks for an app update. The callback shows the update
     * dialog only when the returned intent carries an ApkUpgradeInfo under
     * "updatesdk_update_info". A null intent or any other extra type is ignored.
     */
    public static void huaweiInit(Activity activity) {
        JosApps.getJosAppsClient(activity).init();
        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        client.checkAppUpdate(activity, new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent == null) {
                    return;
                }
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");

                if (info != null && info instanceof ApkUpgradeInfo) {
                    client.showUpdateDialog(activity, (ApkUpgradeInfo) info, false);
                }
            }

            // The market and store error callbacks are no-ops, so update-check failures are not
            // reported anywhere.
            @Override
            public void onMarketInstallInfo(Intent intent) {
            }

            @Override
            public void onMarketStoreError(int i) {
            }

            @Override
            public void onUpdateStoreError(int i) {
            }
        });
    }


    /**
     * NewsApplication.isInitOppo and the persisted key_initoppo flag are set only when
     * GameCenterSDK.init returns without throwing. The flag is kept in the multi-process MMKV
     * "gui" store, and initOther reads it on later launches.
     */
    public static void initOppo(Application application) {
        try {
            GameCenterSDK.init("YOUR_OPPO_APP_SECRET", application);
            NewsApplication.isInitOppo = true;
            // The flag only ever goes from false to true, so it is written once and never cleared
            // here.
            if (!MMKV.mmkvWithID("gui", MMKV.MULTI_PROCESS_MODE).getBoolean("key_initoppo", false)) {
                MMKV.mmkvWithID("gui", MMKV.MULTI_PROCESS_MODE).putBoolean("key_initoppo", true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Built lazily on the first getPermissions call, and every caller then receives this same list
     * instance.
     */
    public static ArrayList<String> permissions;

    public static ArrayList<String> getPermissions() {
        if (permissions == null) {
            permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        return permissions;
    }

    public static void initOther(Application application) {
        try {
            // The market checks run in order (Huawei, then OPPO, then vivo), so at most one branch
            // runs even if several checks would match.
            if (PhoneManager.checkIsHuaWeiMarket()) {
                HuaweiMobileServicesUtil.setApplication(application);
            } else if (PhoneManager.checkIsOPPOMarket()) {
                // OPPO init runs when both permissions are granted, or when a previous launch
                // already initialized it. For example, with permissions denied but key_initoppo
                // true from an earlier run, initOppo still runs.
                if (PermissionsUtils.checkAllSelfPermission(application, getPermissions()) || MMKV.mmkvWithID("gui", MMKV.MULTI_PROCESS_MODE).getBoolean("key_initoppo", false)) {
                    PushUtils.initOppo(application);
                }
            } else if (PhoneManager.checkIsVIVOMarket()) {
                try {
                    // The privacy agreement is forwarded to the vivo SDK only once "flash_privacy"
                    // is true in the default MMKV store; a missing key counts as false.
                    if (MMKV.defaultMMKV().getBoolean("flash_privacy", false)) {
                        VivoConfigInfo configInfo = new VivoConfigInfo();
                        configInfo.setPassPrivacy(true);
                        VivoUnionSDK.onPrivacyAgreed(application);
                    }
                } catch (Exception e) {

                }
            }

            //Https
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // Applies browser-compatible hostname matching to the default Apache SSLSocketFactory
            // instance returned just above.
            sf.setHostnameVerifier(new BrowserCompatHostnameVerifier());

            // Only the main process, whose name equals the package name, records the network type:
            // 0 for no data connection, 1 for Wi-Fi, 2 for any other connection.
            if (application.getPackageName().equals(ProcessUtils.getProcessName(application))) {
                if (NetWorkUtils.dataConnected(application) == false) {//没网
                    GlobleData.setCurrentNetWorkType(0);
                } else if (NetWorkUtils.isWifi(application) == true) {
                    GlobleData.setCurrentNetWorkType(1);
                } else {
                    GlobleData.setCurrentNetWorkType(2);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Both branches initialize UMConfigure with the same key. Only the main process also turns off
     * smart mode on the push agent before init and switches page collection to AUTO.
     */
    public static void initUmeng(Application application) {
        try {
            if (application.getPackageName().equals(ProcessUtils.getProcessName(application))) {
                PushAgent mPushAgent = PushAgent.getInstance(application);
                //设置参数为 false
                mPushAgent.setSmartEnable(false);
                UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            } else {
                UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
            }
        } catch (Exception e) {

        }
    }

    /**
     * If setUmengPush throws, the outer catch skips initOTAPush. initOTAPush catches its own
     * errors, so it never stops anything after it.
     */
    public static void initPush(Application application) {
        try {
            setUmengPush(application);
            initOTAPush(application);
        } catch (Exception e) {

        }
    }


    /**
     * Enables push delivery; the success and failure callbacks are empty, so the caller never
     * learns the outcome.
     */
    public static void bindPush(Context context) {
        try {
            PushAgent.getInstance(context).enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Disables push delivery, mirroring bindPush, with the outcome likewise unreported.
     */
    public static void unBindPush(Context context) {
        try {
            PushAgent.getInstance(context).disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Registers with the push service and installs the click and message handlers. The handlers
     * are set right after register is called, without waiting for its callback.
     */
    private static void setUmengPush(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setSmartEnable(false);
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String s) {
                // An empty token leaves the previously stored GlobleData token in place.
                if (!TextUtils.isEmpty(s)) {
                    GlobleData.setMumengToken(s);
                }
                Log.e("ssssssss", "PushAgent onSuccess---" + s);
                // Runs after every successful registration, so push is re-enabled on each one
                // unless "NoPush" is stored as true; a missing value counts as false and enables
                // push.
                if ((Boolean) SPUtils.get(context, "NoPush", false)) {
                    unBindPush(context);
                } else {
                    bindPush(context);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("ssssssss", "PushAgent onFailure" + "=" + s + " --msg2=" + s1);

            }
        });

        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                try {
                    // For a blocked-bound user the custom payload is blanked, so pushStartApp gets
                    // an empty URL instead of the message's target. A null uMessage throws here or
                    // at pushStartApp, the catch swallows it, and nothing is opened.
                    if (UserUtil.isUserBindBlock()) {
                        uMessage.custom = "";
                    }

                    if (uMessage != null) {
                        if (!TextUtils.isEmpty(uMessage.custom)) {
                        }
                    }
                    pushStartApp(context, uMessage.custom);
                } catch (Exception e) {

                }
            }
        });

        // Both overrides only delegate to the superclass, so arriving messages keep the SDK's
        // default handling.
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                super.handleMessage(context, uMessage);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
            }
        });

    }


    /**
     * Registers exactly one manufacturer push channel, picked by the first matching brand in the
     * order Xiaomi, Huawei, Meizu, OPPO, vivo. Unmatched devices only get a log line.
     */
    private static void initOTAPush(Application application) {

        try {
            //小米推送
            if (PhoneManager.isTypePhone("xiaomi")) {
                //小米推送
                MiPushRegistar.register(application, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
            } else if (PhoneManager.isTypePhone("huawei")) {
                //华为推送
                HuaWeiRegister.register(application);
            } else if (PhoneManager.isTypePhone("meizu")) {
                //魅族推送
                MeizuRegister.register(application, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            } else if (PhoneManager.isTypePhone("oppo")) {
                //OPPO推送
                OppoRegister.register(application, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
            } else if (PhoneManager.isTypePhone("vivo")) {
                //VIVO推送
                VivoRegister.register(application);
            } else {
                Log.e("Tag", "ssss initOTAPush else");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the Xiaomi branch unregisters. The other brand branches match but do nothing, and vivo
     * devices match no branch.
     */
    private static void unBindOTAPush(Application application) {
        try {
            if (PhoneManager.isTypePhone("xiaomi")) {
                //小米推送
                MiPushRegistar.unregister(application);
            } else if (PhoneManager.isTypePhone("huawei")) {
                //华为推送
            } else if (PhoneManager.isTypePhone("meizu")) {
                //魅族推送
            } else if (PhoneManager.isTypePhone("oppo")) {
                //OPPO推送
            }
        } catch (Exception e) {

        }
    }


    /**
     * A non-null result from appIsRunning means the app is up. If it is up and
     * GlobleData.isOnFlash is true, or if it is not running at all, the URL goes through
     * startFlashAct. Only when the app is running and isOnFlash is false is the URL opened
     * directly with startByUrl.
     */
    public static void pushStartApp(Context appContext, String adUrl) {
        if (SystemUtils.appIsRunning(appContext, "com.almelia.news") != null) {//app已经开启
            if (GlobleData.isOnFlash == true) {
                ActUtil.startFlashAct(appContext, adUrl);
            } else {
                ActUtil.startByUrl(appContext, adUrl, null, null);
            }
        } else {
            ActUtil.startFlashAct(appContext, adUrl);
        }
    }

    /**
     * Unlike pushStartApp, this decides only on GlobleData.hasMainAct: true opens the URL
     * directly, and false routes it through startFlashAct.
     */
    public static void pushActivityStartApp(Context appContext, String adUrl) {
        if (GlobleData.hasMainAct == true) {
            ActUtil.startByUrl(appContext, adUrl, null, null);
        } else {
            ActUtil.startFlashAct(appContext, adUrl);
        }
    }

}
