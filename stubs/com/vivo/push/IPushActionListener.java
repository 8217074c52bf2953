// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): told the state a push action ended in.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
