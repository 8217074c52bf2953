// Stand-in for the OPPO game SDK (not served): the OPPO game center is not on this device, so a payment answers unpaid.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

/** Answers reach the callbacks on the main looper. */
public class GameCenterSDK {

    /** The answer of a payment that could not be made (1004 would mean the user cancelled). */
    private static final int PAY_NOT_AVAILABLE = -1;
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Nothing is started: the game center service is absent. */
    public static void init(String appSecret, Context context) {
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doSinglePay(Activity activity, PayInfo payInfo, final SinglePayCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("OPPO支付不可用", PAY_NOT_AVAILABLE);
            }
        });
    }

    /** There is no game center exit page to show: the user's choice to leave goes straight to the callback. */
    public void onExit(Activity activity, GameExitCallback callback, boolean showExitDialog) {
        callback.exitGame();
    }
}
