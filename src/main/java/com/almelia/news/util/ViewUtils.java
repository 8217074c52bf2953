package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.almelia.news.NewsApplication;

/**
 * Screen sizes, dp conversion and the status and navigation bars.
 */
public class ViewUtils {

    /**
     * Some callers measure before their screen is attached and pass no context; the application
     * stands in then.
     */
    private static Context orApplication(Context context) {
        return context != null ? context : NewsApplication.instance;
    }

    public static int dip2px(Context context, float dpValue) {
        float density = orApplication(context).getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Converts with the application's density.
     */
    public static int dip2px(float dpValue) {
        return dip2px(null, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return orApplication(context).getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return orApplication(context).getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full display height, status and navigation bars included.
     */
    public static int getScreenRealHeight(Context context) {
        WindowManager windowManager = (WindowManager) orApplication(context).getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * dark true gives dark status bar text and icons, for a light bar; false gives light ones.
     */
    public static void setStatusBarTextColor(Activity activity, Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    /**
     * Colours the status bar: with a translucent bar from the colour value, otherwise from the
     * colour resource.
     */
    public static void changeStatusBarColor(boolean useTranslucentStatusBar, Activity activity, int colorRes, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (useTranslucentStatusBar) {
            window.setStatusBarColor(color);
        } else {
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * Lets the content use the area beside a display cutout.
     */
    public static void setNotchInScreenIsUsed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }
}
