// Stand-in for the com.mingle skin library (not served): stores the chosen skin style across app starts.
package com.mingle.skin;

import android.content.Context;
import android.content.SharedPreferences;

public class SkinConfig {
    private static final String PREFS_NAME = "com.mingle.skin";
    private static final String KEY_SKIN_STYLE = "skin_style";

    /** Light until Dark was chosen. */
    public static SkinStyle getSkinStyle(Context context) {
        String name = preferences(context).getString(KEY_SKIN_STYLE, SkinStyle.Light.name());
        return SkinStyle.Dark.name().equals(name) ? SkinStyle.Dark : SkinStyle.Light;
    }

    public static void setSkinStyle(Context context, SkinStyle skinStyle) {
        preferences(context).edit().putString(KEY_SKIN_STYLE, skinStyle.name()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
