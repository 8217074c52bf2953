package com.almelia.news.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.CountryBean;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.model.UserRegResult;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The signed-in user. GlobleData.user holds it while the app runs, and the last-login file keeps
 * it across restarts.
 */
public class UserUtil {

    /**
     * Logged in means GlobleData.user is set. With promptLogin true a logged-out call opens the
     * login screen.
     */
    public static boolean isLogin(boolean promptLogin, Context context) {
        if (GlobleData.user != null) {
            return true;
        }
        if (promptLogin && context != null) {
            ActUtil.startLoginAct(context);
        }
        return false;
    }

    public static UserRegResult.User getUser() {
        return GlobleData.user;
    }

    /**
     * "" when logged out.
     */
    public static String getUserId() {
        return GlobleData.user == null ? "" : String.valueOf(GlobleData.user.id);
    }

    /**
     * A logged-in user without a bound phone number is held back until one is bound.
     */
    public static boolean isUserBindBlock() {
        return GlobleData.user != null && GlobleData.user.hasBindPhone != 1;
    }

    /**
     * The phone number as sent to the server, without spaces.
     */
    public static String phone(String phone) {
        return phone == null ? null : phone.replace(" ", "").trim();
    }

    /**
     * 6 to 15 digits, the country code being chosen apart.
     */
    public static boolean checkMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && phone(mobile).matches("\\d{6,15}");
    }

    /**
     * Keeps the user, remembers the login type and the phone with its country for the login
     * screens, and tells the other screens the login state changed (100004).
     */
    public static void login(Context context, UserRegResult.User user, String loginType, CountryBean countryBean) {
        if (user == null) {
            return;
        }
        GlobleData.user = user;
        saveUser(context);
        MMKV.defaultMMKV().putString("key_lastuserlogtype", loginType);
        if (!TextUtils.isEmpty(user.phone) && countryBean != null) {
            MMKV.defaultMMKV().putString("key_lastphonenum", user.phone + "-" + countryBean.currentId
                    + "-" + countryBean.currentCode + "-" + countryBean.country);
        }
        EventBus.getDefault().post(new RefreshEvent(100004));
    }

    /**
     * Forgets the user here and on disk. Callers post the refresh event themselves.
     */
    public static void logout(Context context) {
        GlobleData.user = null;
        delLoginFile(context);
    }

    /**
     * Writes GlobleData.user to the last-login file.
     */
    public static void saveUser(Context context) {
        if (context == null || GlobleData.user == null) {
            return;
        }
        JSonHelper.SaveToFile(FileUtil.getLastLoginFilePath(context), GlobleData.user);
    }

    /**
     * Reads the last-login file into GlobleData.user; null when nobody is saved.
     */
    public static void getUserAllways(Context context) {
        GlobleData.user = JSonHelper.LoadFromFile(FileUtil.getLastLoginFilePath(context), UserRegResult.User.class);
    }

    public static void delLoginFile(Context context) {
        FileUtil.deleteFile(new File(FileUtil.getLastLoginFilePath(context)));
    }
}
