// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): profile-id requests (1 add, 2 delete, 3 delete all), which fail with no push service.
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.restructure.request.b;

final class d {

    static void access$17600(d requester, String profileId, IPushRequestCallback callback, int operation) {
        com.vivo.push.restructure.request.d.a().a(new b<Object>(new String[]{String.valueOf(operation), profileId}, callback, 3000L));
    }
}
