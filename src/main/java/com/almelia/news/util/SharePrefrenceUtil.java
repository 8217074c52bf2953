/*
 * Keeps the new-user flag in the private "vistaNewsSp" preferences file. isNewUser returns true
 * until setNewUser has stored a value.
 */
package com.almelia.news.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefrenceUtil {
    private static String spName = "vistaNewsSp";

    private static SharedPreferences getSharePrefrence(Context context) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }
    private static SharedPreferences.Editor getSharePrefrenceEditor(Context context) {
        return getSharePrefrence(context).edit();
    }

    public static boolean isNewUser(Context context) {
        return getSharePrefrence(context).getBoolean("isNewUser", true);
    }
    public static void setNewUser(Context context,boolean isNew){
        SharedPreferences.Editor sharedPreferences=getSharePrefrenceEditor(context);
        sharedPreferences.putBoolean("isNewUser",isNew);
        // commit writes synchronously on the calling thread before returning.
        sharedPreferences.commit();
    }
}
