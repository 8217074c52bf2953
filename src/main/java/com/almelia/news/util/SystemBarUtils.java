package com.almelia.news.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the status bar for full-screen pages such as the splash and the reader.
 */
public class SystemBarUtils {

    public static void hideUnStableStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void showUnStableStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
