// Stand-in for the vivo union SDK (not served): the vivo payment service is not on this device, so a payment answers unpaid.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VivoUnionSDK {

    /** The answer of a payment that could not be made. */
    private static final int PAY_NOT_AVAILABLE = -1;

    /** Nothing here collects data, so the consent changes nothing. */
    public static void onPrivacyAgreed(Context context) {
    }

    public static void payNowV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback, int platform) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(PAY_NOT_AVAILABLE, new OrderResultInfo(payInfo.getCpOrderNo()));
            }
        });
    }
}
