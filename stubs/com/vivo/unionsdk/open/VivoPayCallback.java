// Stand-in for the vivo union SDK (not served): told how a payment ended; code 0 means paid.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
