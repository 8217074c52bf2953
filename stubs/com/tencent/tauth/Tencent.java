// Stand-in for QQ Connect (not served): QQ is installed and signed in to a made-up account (-Dstubqq.account names another); login hands its session to the listener, shares complete; no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Keeps the session the app hands it (token, expiry, open id). Login and share answer on the main looper, as QQ
 * answers when the user comes back from it: login with the open id, a new access token and its lifetime of the QQ
 * account named by the system property stubqq.account (default "reader"), a share with success.
 */
public class Tencent {

    /** The setting that names the QQ account signed in to the phone's QQ. */
    public static final String ACCOUNT_PROPERTY = "stubqq.account";
    private static final String OPEN_ID_PREFIX = "stubqq-openid-";
    private static final long SESSION_SECONDS = 90L * 24 * 3600;

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The user's privacy consent is kept nowhere: nothing here collects data. */
    public static void setIsPermissionGranted(boolean granted) {
    }

    /** No QQ activity was started, so no result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** The name of the account that an open id given by login belongs to. */
    public static String accountOf(String openId) {
        return openId != null && openId.startsWith(OPEN_ID_PREFIX) ? openId.substring(OPEN_ID_PREFIX.length()) : null;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && SystemClock.elapsedRealtime() < expiresAt;
    }

    /** expiresIn is the session's lifetime in seconds. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        try {
            expiresAt = SystemClock.elapsedRealtime() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId);
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
        openId = null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String account = System.getProperty(ACCOUNT_PROPERTY, "reader");
        complete(listener, "openid", OPEN_ID_PREFIX + account, "access_token", Long.toHexString(new Random().nextLong()),
                "expires_in", SESSION_SECONDS);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, "ret", 0);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, "ret", 0);
    }

    /** Hands the answer, made of name and value pairs, to the listener on the main looper. */
    public static void complete(IUiListener listener, Object... pairs) {
        JSONObject answer = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                answer.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(answer));
        }
    }
}
