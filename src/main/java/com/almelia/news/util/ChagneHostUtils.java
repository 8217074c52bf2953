package com.almelia.news.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.almelia.news.common.API;

/**
 * Chooses the server the app talks to. The stored "HostType" (set on the About screen) selects
 * it: 0 product, 1 test, 2 beta, 3 test2, 4 local. The local server's address is a setting: the
 * Java system property almelia.localHost, else the stored "LocalHost", e.g.
 * "http://127.0.0.1:8080/" (ending in "/"). With no HostType stored, a configured local address
 * is used, else the product server.
 */
public class ChagneHostUtils {
    public static final String LOCAL_HOST_PROPERTY = "almelia.localHost";

    public static void changeHost(Context context) {
        String localHost = getLocalHost();
        int hostType = MMKV.defaultMMKV().getInt("HostType", TextUtils.isEmpty(localHost) ? 0 : 4);
        String host;
        switch (hostType) {
            case 1:
                host = "http://test1.newsapp.example/";
                break;
            case 2:
                host = "https://www.newsapp.example/beta/";
                break;
            case 3:
                host = "http://test2.newsapp.example/";
                break;
            case 4:
                host = localHost;
                break;
            default:
                host = "https://www.newsapp.example/";
                break;
        }
        if (!TextUtils.isEmpty(host)) {
            API.setHost(host);
        }
    }

    private static String getLocalHost() {
        String host = System.getProperty(LOCAL_HOST_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            host = MMKV.defaultMMKV().getString("LocalHost", null);
        }
        return host;
    }

    /**
     * Test builds come from a channel whose name contains "test"; they show the server switch.
     */
    public static boolean isTestVer(Context context) {
        return AppUtil.getChannelName(context).contains("test");
    }
}
