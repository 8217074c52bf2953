/*
 * Runnable that logs "add profileId" and then hands its requester, profile id and callback to
 * d.access$17600 with operation code 1; the sibling tasks f and g use codes 2 and 3.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

/** 
 * 内部类：添加profileId的Task
 */
final class e implements Runnable {
    final d c;
    final String a;
    final IPushRequestCallback b;

    e(d requester, String profileId, IPushRequestCallback callback) {
        this.c = requester;
        this.a = profileId;
        this.b = callback;
    }

    @Override
    public final void run() {
        t.b("add profileId");
        d.access$17600(this.c, this.a, this.b, 1);
    }
}
