/*
 * Drives WeChat sign-in and sharing through the open SDK object built in the constructor. Login is
 * a chain: WeixinLogin sends an auth request, and WeChat's answer comes back to resInterface. An
 * accepted answer's code goes to getAccessToken, and getUserInfo then passes the profile to the
 * AuthFinishInterface. Any failure along the chain ends in authFailed, which calls the no-argument
 * onFinish. shareContent builds a text, image or webpage message, with a JPEG thumbnail from
 * thumbData when shareImage finds an image.
 */
package com.almelia.news.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.almelia.news.util.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 微信登录与分享工具
 * Requests go to WeChat through the open SDK; WXEntryActivity hands WeChat's answers to the
 * WXReqResponseInterface of the instance in weixinLoginUtil, which is the one that sent the last
 * request.
 */
public class WeixinLoginUtil {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";
    /**
     * Longest side of a shared message's thumbnail; WeChat refuses thumbnails over 64 KB.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Set at the start of WeixinLogin and shareContent, and null until one of them first runs.
     */
    public static WeixinLoginUtil weixinLoginUtil;

    private IWXAPI iwxapi;
    private AuthFinishInterface finishInterface;

    /**
     * Only auth answers (type 1) are handled; answers to shared messages pass through with no
     * toast or callback. Each non-success outcome gets its own toast and then authFailed.
     */
    private WXReqResponseInterface resInterface = new WXReqResponseInterface() {
        @Override
        public void onDenied(BaseResp resp, int type) {
            if (type == 1) {
                ToastUtil.showToast("微信授权失败");
                authFailed();
            }
        }

        @Override
        public void onCancel(BaseResp resp, int type) {
            if (type == 1) {
                ToastUtil.showToast("取消登录");
                authFailed();
            }
        }

        @Override
        public void onSure(BaseResp resp, int type) {
            if (type == 1) {
                // Type 1 answers are read as SendAuth responses, and their code starts the token
                // exchange.
                getAccessToken(((SendAuth.Resp) resp).code);
            }
        }

        @Override
        public void onNoReason(BaseResp resp, int type) {
            if (type == 1) {
                ToastUtil.showToast("微信登录失败");
                authFailed();
            }
        }
    };

    /**
     * registerApp runs on each construction, before any request can be sent through iwxapi.
     */
    public WeixinLoginUtil(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        iwxapi.registerApp(APP_ID);
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public WXReqResponseInterface getResInterface() {
        return resInterface;
    }

    public void setFinishInterface(AuthFinishInterface finishInterface) {
        this.finishInterface = finishInterface;
    }

    /**
     * 微信登录: asks WeChat for an auth code; the answer arrives through WXEntryActivity.
     */
    public void WeixinLogin() {
        // Stored first, so even the early failures below leave this instance as the one
        // WXEntryActivity reports to.
        weixinLoginUtil = this;
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            authFailed();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login" + System.currentTimeMillis();
        // When sendReq returns false the login is ended here rather than left waiting for an
        // answer.
        if (!iwxapi.sendReq(req)) {
            ToastUtil.showToast("微信登录失败");
            authFailed();
        }
    }

    /**
     * 分享到微信
     *
     * @param isCircle true 朋友圈, false 好友
     */
    public void shareContent(ShareContent content, boolean isCircle) {
        weixinLoginUtil = this;
        if (content == null) {
            return;
        }
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            return;
        }
        Bitmap image = shareImage(content);
        WXMediaMessage message = new WXMediaMessage();
        message.title = content.getTitle();
        message.description = content.getContent();
        String url = !TextUtils.isEmpty(content.weixinarticleUrl) ? content.weixinarticleUrl : content.getWebpageUrl();
        // Type 1 sends the content as plain text, and type 2 sends the image. Any other type, or a
        // type 2 without an image, needs a link, and with none the share stops with a toast.
        // Example: type 2, no bitmap, an imageUrl naming no file, an empty weixinarticleUrl and a
        // set webpageUrl give a webpage message.
        if (content.shareContentType == 1) {
            message.mediaObject = new WXTextObject(content.getContent());
        } else if (content.shareContentType == 2 && image != null) {
            message.mediaObject = new WXImageObject(image);
        } else if (!TextUtils.isEmpty(url)) {
            message.mediaObject = new WXWebpageObject(url);
        } else {
            ToastUtil.showToast("分享内容为空");
            return;
        }
        // The thumbnail is attached whenever an image exists, text messages included.
        if (image != null) {
            message.thumbData = thumbData(image);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Time-stamped so each request carries its own transaction id.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!iwxapi.sendReq(req)) {
            ToastUtil.showToast("分享到微信失败");
        }
    }

    /**
     * The bitmap the content holds, else the image file that imageUrl names on this device.
     */
    static Bitmap shareImage(ShareContent content) {
        // A bitmap set on the content wins over imageUrl. A network URL fails the isFile test and
        // yields null, as does a file BitmapFactory cannot decode.
        if (content.getBitmap() != null) {
            return content.getBitmap();
        }
        String path = content.getImageUrl();
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    /**
     * Scales so the longer side becomes THUMB_SIZE, keeping the aspect ratio, then writes JPEG at
     * quality 85. Example: 1200x800 gives scale 0.125 and a 150x100 thumb, and 100x50 is enlarged
     * to 150x75. With 3000x8, the height rounds from 0.4 to 0 and Math.max raises it to 1, because
     * createScaledBitmap rejects zero sizes.
     */
    private static byte[] thumbData(Bitmap image) {
        float scale = (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight());
        Bitmap thumb = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Reports a login that ended without a user, and does nothing when no finishInterface is set.
     */
    private void authFailed() {
        if (finishInterface != null) {
            finishInterface.onFinish();
        }
    }

    /**
     * Trades the auth code for an access token and openid, then reads the user's profile.
     */
    private void getAccessToken(String code) {
        // The appid and secret are sent with the code as an authorization_code grant. The answer's
        // access_token and openid feed getUserInfo.
        RequestParams params = new RequestParams();
        params.put("appid", APP_ID);
        params.put("secret", APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        new AsyncHttpClient().get(ACCESS_TOKEN_URL, params, new WeixinResponseHandler() {
            @Override
            void onResult(JSONObject result) {
                getUserInfo(result.optString("access_token"), result.optString("openid"));
            }
        });
    }

    private void getUserInfo(String accessToken, String openid) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        new AsyncHttpClient().get(USER_INFO_URL, params, new WeixinResponseHandler() {
            @Override
            void onResult(JSONObject user) {
                // Absent fields reach onFinish as an empty string, or as 0 for sex, since
                // optString and optInt fall back instead of throwing.
                if (finishInterface != null) {
                    finishInterface.onFinish(user.optString("headimgurl"), user.optString("nickname"),
                            user.optString("openid"), user.optInt("sex"), user.optString("unionid"));
                }
            }
        });
    }

    /**
     * WeChat answers errors with an errcode field; those and failed requests end the login.
     */
    private abstract class WeixinResponseHandler extends TextHttpResponseHandler {
        /**
         * Called only for a reply that parses as JSON with errcode missing or 0. Because this is
         * an inner class, its subclasses reach the outer finishInterface and authFailed.
         */
        abstract void onResult(JSONObject result);

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject result = new JSONObject(responseString);
                // optInt returns 0 when errcode is absent, so a normal reply without the field
                // counts as success.
                if (result.optInt("errcode") == 0) {
                    onResult(result);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A nonzero errcode or an unparseable body falls back to onFailure with a null
            // throwable. This gives the same toast and authFailed as an HTTP error.
            onFailure(statusCode, headers, responseString, null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtil.showToast("微信登录失败");
            authFailed();
        }
    }

    /**
     * 登录结果: onFinish() when the login ends without a user, else the user's WeChat profile.
     */
    public interface AuthFinishInterface {
        void onFinish();

        void onFinish(String headimgurl, String nickname, String openid, int sex, String unionid);
    }

    /**
     * WeChat's answer to a request; type is 1 for auth, 2 for a shared message, 0 otherwise.
     */
    public interface WXReqResponseInterface {
        void onDenied(BaseResp resp, int type);

        void onCancel(BaseResp resp, int type);

        void onSure(BaseResp resp, int type);

        void onNoReason(BaseResp resp, int type);
    }
}
