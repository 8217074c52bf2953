// Stand-in for Umeng's OPPO push channel (not served): a push stand-in registers nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
