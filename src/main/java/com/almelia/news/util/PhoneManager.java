/*
 * Answers device and display questions for the UI: night mode, which manufacturer and distribution
 * channel the app runs under, status bar height, whether the screen has a cutout, and orientation.
 * Channel checks read NewsApplication.channelName, while manufacturer checks match substrings of
 * Build.MANUFACTURER through isTypePhone. hasNotchInScreen uses the platform cutout API on API 28
 * and later. Otherwise, or when that API gives no answer, it falls back to checkOtherPhone, which
 * dispatches to per-manufacturer reflection or feature probes.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.almelia.news.NewsApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

public class PhoneManager {
    public static boolean isAppDark() {
        return SkinConfig.isSkinNight();
    }

    public static boolean getSystemDarkModeStatus(Context context) {
        // Masking uiMode keeps only the night bits, so a day or undefined night setting gives
        // false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * UI_MODE_NIGHT_YES
     * UI_MODE_NIGHT_NO
     * UI_MODE_NIGHT_UNDEFINED
     */
    public static int getSystemDarkModeStatusCode(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class. An empty
     * property, a failed lookup or no numeric match leaves the result at 0.
     */
    public static double getEMUI2() {
        double emuiVersion = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String version = (String) get.invoke(c, "ro.build.version.emui");
            if (!TextUtils.isEmpty(version)) {
                // Reads the first number, e.g. "EmotionUI_3.1" gives 3.1 and "EmotionUI_3.0.1" gives 3.0.
                Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(version);
                if (matcher.find()) {
                    emuiVersion = Double.valueOf(matcher.group());
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }

    public static Boolean isTypePhone(String manu) {
        try {
            // Only the manufacturer side is lowercased, so manu must be passed in lowercase to
            // match. The test is a substring search, so any manufacturer name containing manu
            // counts.
            if (Build.MANUFACTURER == null || Build.MANUFACTURER.toLowerCase().indexOf(manu) < 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static Boolean checkIsHuaWeiMarket() {
        if (!NewsApplication.channelName.contains("华为") &&
                !NewsApplication.channelName.contains("huawei") && !NewsApplication.channelName.contains("test")) {
            return false;
        }
        // The channel name must first contain one of the three markers. After that, API 24 or
        // later passes without reading the property, because || stops before getEMUI2 is called.
        if (Build.VERSION.SDK_INT >= 24 || getEMUI2() >= 3.1) {
            return true;
        }
        return false;
    }


    public static Boolean checkIsOPPOMarket() {
        // Requires both the channel marker and a matching manufacturer, while checkIsVIVOMarket
        // below checks the channel only.
        if (NewsApplication.channelName.contains("oppo")) {
            if (!isTypePhone("oppo")) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public static Boolean checkIsVIVOMarket() {
        if (NewsApplication.channelName.contains("vivo")) {
            return true;
        }
        return false;
    }


    public static int getStatusBarHeight(Context context) {
        try {
            // The platform dimension is preferred. Only when it is missing or zero does the code
            // measure the top of the window's visible frame, which needs context to be an
            // Activity; otherwise the cast throws and 0 is returned.
            int heightResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int growngHeight = 0;
            if (heightResId > 0) {
                growngHeight = context.getResources().getDimensionPixelSize(heightResId);
            }
            if (growngHeight <= 0) {
                Rect rect = new Rect();
                ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                growngHeight = rect.top;
            }
            return growngHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean hasNotchInScreen(Activity activity) {
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    // getRootWindowInsets can return null before the decor view is attached, so a
                    // NullPointerException here falls back to the manufacturer checks rather than
                    // returning false.
                    DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        // A cutout object with no bounding rectangles is also handed to
                        // checkOtherPhone.
                        if (rects != null && rects.size() > 0) {
                            ret = true;
                        } else {
                            ret = checkOtherPhone(activity);
                        }
                    } else {
                        ret = checkOtherPhone(activity);
                    }
                } catch (NullPointerException e) {
                    ret = checkOtherPhone(activity);
                }
            } else {
                ret = checkOtherPhone(activity);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean checkOtherPhone(Activity activity) {
        // Manufacturers are tested in this order and the first substring match wins. In the
        // model-list branch only exact Build.MODEL strings count, and unlisted manufacturers give
        // false.
        if (PhoneManager.isTypePhone("huawei")) {
            return hasNotchHw(activity);
        } else if (PhoneManager.isTypePhone("xiaomi")) {
            return hasNotchXiaoMi(activity);
        } else if (PhoneManager.isTypePhone("oppo")) {
            return hasNotchOPPO(activity);
        } else if (PhoneManager.isTypePhone("vivo")) {
            return hasNotchVIVO(activity);
        } else if (PhoneManager.isTypePhone("samsung")) {
            String model = Build.MODEL;
            return "SM-G95730".equals(model) ||
                    "SM-G8870".equals(model) ||
                    "SM-N9760".equals(model) ||
                    "SM-G9860".equals(model);
        } else {
            return false;
        }
    }

    private static boolean hasNotchVIVO(Activity activity) {
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", new Class[]{Integer.TYPE});
            // The method is static, so the class object passed as receiver is ignored. Any
            // reflection failure, including the class being absent, gives false.
            return (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean isNotch = false;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // getInt is called with a default of 0, so an unset property reads as no cutout; only
            // the value 1 gives true.
            isNotch = (int) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotch;
    }

    private static boolean hasNotchHw(Activity activity) {
        boolean isNotch = false;
        try {
            // The class is loaded through the activity's class loader and its method is invoked
            // statically. If either is missing, the result is false.
            ClassLoader cl = activity.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreenMethod = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            isNotch = (boolean) hasNotchInScreenMethod.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            isNotch = false;
        }
        return isNotch;
    }

    public static boolean isLandScape(Activity mContext) {
        if (mContext == null) {
            return false;
        }
        // Reads the requested orientation, not the current one, so only an explicit
        // SCREEN_ORIENTATION_LANDSCAPE request counts. isPostrait below checks the live
        // configuration instead.
        return mContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static boolean isPostrait(Context mContext) {
        if (mContext == null) {
            return false;
        }
        return mContext.getResources().getConfiguration().orientation
                == ORIENTATION_PORTRAIT;
    }


    public static void showStatusBar(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The flag change takes effect only when the params are set back on the window.
        // hideStatusBar's addFlags does both steps in one call.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(lp);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
