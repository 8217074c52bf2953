// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): sends requests to the push service; there is none, so each fails.
package com.vivo.push.restructure.request;

import com.vivo.push.util.g;

public final class d {

    /** The answer when no vivo push service is on the device. */
    public static final int NO_PUSH_SERVICE = -1;
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(final b<?> request) {
        g.a().execute(new Runnable() {
            @Override
            public void run() {
                request.callback.onError(NO_PUSH_SERVICE);
            }
        });
    }
}
