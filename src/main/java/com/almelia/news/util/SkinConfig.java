/*
 * Sets up the skin-support library and keeps the app's light or dark skin in step with the system
 * dark mode. Two ints in the MMKV store "skin" hold the last seen system mode and the app skin
 * style, each 1 for dark and 0 for light. setSkinWithSystem compares the live system mode with the
 * stored one, and refreshSkin loads either the "night" skin or the default theme.
 */
package com.almelia.news.util;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.app.SkinCardViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;
import skin.support.design.app.SkinMaterialViewInflater;

public class SkinConfig {
    /**
     * Kept only in memory, so it is false again on each process start; setIsGray refreshes the
     * skin only when the value actually changes.
     */
    private static boolean isGray = false;

    public static void initSKin(Application application) {
        SkinCompatManager.withoutActivity(application)//
                .addInflater(new SkinAppCompatViewInflater())// 基础控件换肤初始化
                .addInflater(new SkinMaterialViewInflater())// material design 控件换肤初始化
                .addInflater(new SkinConstraintViewInflater())// ConstraintLayout 控件换肤初始化
                .addInflater(new SkinCardViewInflater())// CardView 控件换肤初始化
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(false).loadSkin();
        // Passing true forces one refreshSkin even when the system mode matches the stored one, so
        // a skin is applied at startup.
        SkinConfig.setSkinWithSystem(application, true);//先设置一下默认
    }

    public static void setIsGray(boolean isGray1) {
        if (isGray1 != isGray) {
            isGray = isGray1;
            refreshSkin();
        }
    }

    public static boolean isGray() {
        return isGray;
    }

    public static void setSkinWithSystem(Context context, boolean isRest) {
        try {
            boolean isNewSkinDark = PhoneManager.getSystemDarkModeStatus(context);
            // Example: stored system type 0 and the phone now dark gives changeSKin true, both
            // keys become 1 and the skin is refreshed.
            boolean changeSKin = isSystemNight() != isNewSkinDark;//皮肤风格有改变
            if (changeSKin) {
                setSkinStyle(isNewSkinDark);//切换皮肤风格
                setSystemStyle(isNewSkinDark);
            }
            if (changeSKin || isRest) {
                refreshSkin();
            }
        } catch (Exception e) {
        }
    }

    public static void refreshSkin() {
        // The choice comes from PhoneManager.isAppDark; the light case drops any loaded skin and
        // returns to the default theme.
        if (PhoneManager.isAppDark()) {
            SkinCompatManager.getInstance().loadSkin("night", 1);
        } else {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        }
    }

    public static boolean isSkinNight() {
        return getSkinStyle() == SkinStyle.Dark;
    }

    public static void setSkinStyle(boolean isNewSkinDark) {
        // Skips the write when the stored style already matches.
        if (isNewSkinDark == isSkinNight()) {
            return;
        }
        if (isNewSkinDark) {
            setSkinStyle(SkinStyle.Dark);
        } else {
            setSkinStyle(SkinStyle.Light);
        }
    }

    public static boolean isSystemNight() {
        // A missing key reads as 0, so a fresh install counts as light.
        return 1 == MMKV.mmkvWithID("skin").getInt("key_skin_system_type", 0);
    }

    public static void setSystemStyle(boolean isNewSkinDark) {
        if (isNewSkinDark) {
            MMKV.mmkvWithID("skin").putInt("key_skin_system_type", 1);
        } else {
            MMKV.mmkvWithID("skin").putInt("key_skin_system_type", 0);
        }
    }

    private static SkinStyle getSkinStyle() {
        if (MMKV.mmkvWithID("skin").getInt("key_skin_app_type", 0) == 1) {
            return SkinStyle.Dark;
        } else {
            return SkinStyle.Light;
        }
    }

    private static void setSkinStyle(SkinStyle style) {
        if (style == SkinStyle.Dark) {
            MMKV.mmkvWithID("skin").putInt("key_skin_app_type", 1);
        } else {
            MMKV.mmkvWithID("skin").putInt("key_skin_app_type", 0);
        }
    }

    public static int getGrayTextColor() {
        return 0xff909090;
    }
}
