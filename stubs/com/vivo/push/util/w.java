// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): whether an activity is still alive.
package com.vivo.push.util;

import android.app.Activity;

public final class w {

    public static boolean a(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
