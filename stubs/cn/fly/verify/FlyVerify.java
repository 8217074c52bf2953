// Stand-in for MobTech FlyVerify (not served): one-tap carrier login answers that it is not available, so the app keeps to its SMS login.
package cn.fly.verify;

import android.os.Handler;
import android.os.Looper;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.UiSettings;

/** No login page opens; failures reach the callbacks on the main looper. */
public class FlyVerify {

    private static final int NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE_MESSAGE = "本机号码一键登录不可用";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void preVerify(final PreVerifyCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new VerifyException(NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE));
            }
        });
    }

    public static void verify(final PageCallback pageCallback, final GetTokenCallback tokenCallback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                pageCallback.pageCallback(NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE);
                tokenCallback.onFailure(new VerifyException(NOT_AVAILABLE, NOT_AVAILABLE_MESSAGE));
            }
        });
    }

    /** The page never opens, so there is nothing to close. */
    public static void autoFinishOAuthPage(boolean autoFinish) {
    }

    public static void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
    }

    /** The page never opens, so it has no events to report. */
    public static void OtherOAuthPageCallBack(OAuthPageEventCallback callback) {
    }

    /** The page never opens, so it is never laid out. */
    public static void setUiSettings(UiSettings settings) {
    }
}
