// Stand-in for the OPPO game SDK (not served): closes the app's activities when the user leaves.
package com.nearme.game.sdk.common.util;

import android.app.Activity;

public class AppUtil {

    /** Closes the activity's task; the process is left to the system. */
    public static void exitGameProcess(Activity activity) {
        activity.finishAffinity();
    }
}
