// Stand-in for Umeng's Huawei push channel (not served): a push stand-in registers nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
