/*
 * Runnable that logs "delete profileId" and then passes its requester, profile id and callback to
 * d.access$17600 with operation code 2; it differs from the add task only in that code.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

/** 
 * 内部类：删除profileId的Task 
 */
final class f implements Runnable {
    final d c;
    final String a;
    final IPushRequestCallback b;

    f(d requester, String profileId, IPushRequestCallback callback) {
        this.c = requester;
        this.a = profileId;
        this.b = callback;
    }

    @Override
    public final void run() {
        t.b("delete profileId");
        d.access$17600(this.c, this.a, this.b, 2);
    }
}
