// Stand-in for Umeng push (replaces the served 6.0.1, which lacks register(UPushRegisterCallback) and setSmartEnable): registers nothing; keeps the click handler it is given.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;

/** The push service can't be reached, so registration fails and no message ever arrives. Answers come on the main looper. */
public class PushAgent {

    /**
     * The served common SDK 9.5.6 (UMConfigure.init) looks for this field to tell a push SDK of 6.2.0 or later, whose
     * API this is; without it, it warns in a toast from a thread it leaves running.
     */
    private static final boolean isZyb = true;
    private static final String NOT_AVAILABLE_CODE = "-1";
    private static final String NOT_AVAILABLE = "Umeng push service is not available";
    private static PushAgent instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final UPushRegisterCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(NOT_AVAILABLE_CODE, NOT_AVAILABLE);
            }
        });
    }

    /** Push can't be turned on without a registered device. */
    public void enable(final IUmengCallback callback) {
        fail(callback);
    }

    public void disable(final IUmengCallback callback) {
        fail(callback);
    }

    private void fail(final IUmengCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(NOT_AVAILABLE_CODE, NOT_AVAILABLE);
            }
        });
    }

    /** No message arrives, so there is none to show smartly or otherwise. */
    public void setSmartEnable(boolean enable) {
    }

    /** No notification is shown by the service; the handler is kept so a payload handed to it runs the app's click path. */
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    /** No message arrives to hand on. */
    public void setMessageHandler(UmengMessageHandler handler) {
    }

    /** Launches are not reported: the service is absent. */
    public void onAppStart() {
    }
}
