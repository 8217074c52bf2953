// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): what a guide-dialog request asks for.
package com.vivo.push.d;

final class g {

    final long delayMs;
    final String requestId;
    final boolean activityAlive;

    g(String requestId, boolean activityAlive) {
        this(0, requestId, activityAlive);
    }

    g(long delayMs, String requestId, boolean activityAlive) {
        this.delayMs = delayMs;
        this.requestId = requestId;
        this.activityAlive = activityAlive;
    }
}
