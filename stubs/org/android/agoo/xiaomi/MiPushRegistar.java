// Stand-in for Umeng's Xiaomi push channel (not served): a push stand-in registers nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }

    public static void unregister(Context context) {
    }
}
