/*
 * Finds the current process name by matching this pid among the running app processes, falling
 * back to Application.getProcessName from Android 9.
 */
package com.almelia.news.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Name of the process the code runs in; the main process carries the package name.
 */
public class ProcessUtils {

    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null or lack this pid, and in either case the fallback below is tried.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Before Android 9, with no match, the name is unknown.
        return null;
    }
}
