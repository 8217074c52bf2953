// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): keeps callers from asking too often.
package com.vivo.push;

import android.os.SystemClock;

public final class m {

    private static final long MIN_CALL_INTERVAL_MS = 1000;
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    /** True when a call made at lastCallTime (elapsedRealtime, 0 for never) is far enough back to allow another. */
    public static boolean a(long lastCallTime) {
        return lastCallTime == 0 || SystemClock.elapsedRealtime() - lastCallTime >= MIN_CALL_INTERVAL_MS;
    }
}
