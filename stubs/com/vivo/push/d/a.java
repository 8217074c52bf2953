// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): the parameters of a guide-dialog request.
package com.vivo.push.d;

final class a {

    final g dialog;

    a(g dialog) {
        this.dialog = dialog;
    }
}
