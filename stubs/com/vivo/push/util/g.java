// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): the background thread its work runs on.
package com.vivo.push.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class g {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor a() {
        return EXECUTOR;
    }
}
