/*
 * Wraps the Weibo SDK for two jobs: signing the user in and posting shared content. getInstance
 * builds one object that registers the app once. getUserInfo runs the SDK's authorization; on
 * success loadUser fetches the profile over HTTP and hands a SinaWeiboUser to the ResultListener.
 * shareContent builds a text message, with an image when one is found through
 * WeixinLoginUtil.shareImage. Both entry points check registered first, so a failed registration
 * turns into a toast instead of an SDK call.
 */
package com.almelia.news.sns;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.ToastUtil;

import org.apache.http.Header;

/**
 * 微博登录与分享工具
 * One instance per process. Share results come back to the activity's onActivityResult, which
 * hands them to getmWBAPI() (SinaShareActivityBase).
 */
public class SinaLoginUtil {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "";
    private static final String USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

    private static SinaLoginUtil instance;

    private IWBAPI mWBAPI;
    /**
     * False when the SDK could not be set up on this device; login and share then report failure.
     */
    private boolean registered;

    /**
     * Uses the application context, so the long-lived singleton does not keep the calling activity
     * alive. registered is set only when registerApp returns without throwing.
     */
    private SinaLoginUtil(Context context) {
        Context appContext = context.getApplicationContext();
        mWBAPI = WBAPIFactory.createWBAPI(appContext);
        try {
            mWBAPI.registerApp(appContext, new AuthInfo(appContext, APP_KEY, REDIRECT_URL, SCOPE));
            registered = true;
        } catch (Throwable e) {
            // The SDK loads native libraries while registering, and they are missing on some
            // hosts.
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads cannot both build an instance. The context of the first call is
     * the one used, and later contexts are ignored.
     */
    public static synchronized SinaLoginUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SinaLoginUtil(context);
        }
        return instance;
    }

    public IWBAPI getmWBAPI() {
        return mWBAPI;
    }

    /**
     * 微博登录: authorizes through the Weibo app or its web page, then reads the user's profile and
     * passes it to onFinish as a SinaWeiboUser.
     */
    public void getUserInfo(final ResultListener listener, Activity activity) {
        // Fails at once through onException when setup failed, so the listener still hears back.
        if (!registered) {
            ToastUtil.showToast("微博登录失败");
            listener.onException();
            return;
        }
        // Only onComplete continues the login. An error gets a toast before onException, and a
        // cancel is passed on with no toast.
        mWBAPI.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                loadUser(token, listener);
            }

            @Override
            public void onError(UiError error) {
                ToastUtil.showToast("微博登录失败");
                listener.onException();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /**
     * Second step of login: the token's access_token and uid form the users/show query. A parse
     * failure is routed through onFailure, so the caller sees the same toast and onException as
     * for a network error.
     */
    private void loadUser(Oauth2AccessToken token, final ResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("access_token", token.getAccessToken());
        params.put("uid", token.getUid());
        new AsyncHttpClient().get(USER_INFO_URL, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                SinaWeiboUser user;
                try {
                    user = JSonHelper.DeserializeJsonToObject(SinaWeiboUser.class, responseString);
                } catch (Exception e) {
                    onFailure(statusCode, headers, responseString, e);
                    return;
                }
                listener.onFinish(user);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("获取微博用户信息失败");
                listener.onException();
            }
        });
    }

    /**
     * 分享到微博: the text (sinaShareContent, else the title) with the page link, and the image
     * when there is one.
     */
    public void shareContent(ShareContent content, Activity activity) {
        // A null content shares nothing and shows nothing. An unregistered SDK shows a toast but,
        // unlike login, has no listener to tell.
        if (content == null) {
            return;
        }
        if (!registered) {
            ToastUtil.showToast("分享到微博失败");
            return;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        // Example: sinaShareContent empty, title "Headline" and webpage "u" give the text
        // "Headline u". With no title and no webpage the text is empty.
        String words = !TextUtils.isEmpty(content.getSinaShareContent()) ? content.getSinaShareContent() : content.getTitle();
        TextObject textObject = new TextObject();
        textObject.text = (words == null ? "" : words)
                + (TextUtils.isEmpty(content.getWebpageUrl()) ? "" : " " + content.getWebpageUrl());
        message.textObject = textObject;
        // The image is optional: a message without an image object goes out as text only.
        Bitmap image = WeixinLoginUtil.shareImage(content);
        if (image != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(image);
            message.imageObject = imageObject;
        }
        mWBAPI.shareMessage(activity, message, false);
    }

    /**
     * 登录结果: onFinish gets a SinaWeiboUser.
     */
    public interface ResultListener {
        void onFinish(Object object);

        void onCancel();

        void onException();
    }
}
