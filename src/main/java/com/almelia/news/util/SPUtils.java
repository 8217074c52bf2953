/*
 * Stores and reads values in the private preferences file share_data, picking the typed setter or
 * getter from the runtime type of the value or default.
 */
package com.almelia.news.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in SharedPreferences. Booleans, ints and strings; a value
 * is read back with the type of its default.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            // Any other type, such as a Long, is stored as its toString text, and null stores a
            // null string.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSharedPreferences(context);
        // A key stored under another type makes the typed getter throw ClassCastException, e.g.
        // putting 5L and then reading with default 0.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
