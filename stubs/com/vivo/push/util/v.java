// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): makes request ids.
package com.vivo.push.util;

import java.util.UUID;

public final class v {

    public static String a() {
        return UUID.randomUUID().toString();
    }
}
