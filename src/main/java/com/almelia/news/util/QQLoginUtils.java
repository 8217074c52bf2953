/*
 * Wraps the QQ SDK to log in, fetch the user's profile and unionid, and log out. The constructor
 * creates the Tencent instance that every other method uses. QQLogin keeps its listener in a field
 * exposed by getiUiListener and reports completion with a null map. getUserInfo needs a valid
 * session: it collects nickname, gender, avatar and openid, then chains getUnionId. It calls
 * LoginListener.onComplete only when a unionid is obtained, and every failure path ends in
 * onError, some with a toast.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQLoginUtils {


    public Tencent getTencent() {
        return tencent;
    }

    /**
     * Stays null if createInstance threw. getUserInfo and getUnionId then take their failure
     * branches.
     */
    private Tencent tencent;
    /**
     * Stored as a Context, but QQLogin starts a login only when it is actually an Activity.
     */
    private Context activity;


    public QQLoginUtils(Context activity) {

        try {
            this.activity = activity;
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        } catch (Exception e) {

        }

    }

    private IUiListener iUiListener;

    public IUiListener getiUiListener() {
        return iUiListener;
    }

    //登陆
    public void QQLogin(LoginListener loginListener) {
        // With a session already valid, no login is started and the listener completes at once
        // with a null map.
        if (!tencent.isSessionValid()) {
            iUiListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        JSONObject jsonObject = (JSONObject) o;
                        String token = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        String openId = jsonObject.getString("openid");
                        // The token and openid are stored only when all three fields are
                        // non-empty, yet onComplete(null) is called either way. A missing field
                        // makes getString throw, which leads to onError instead.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                            tencent.setAccessToken(token, expires);
                            tencent.setOpenId(openId);
                        }
                        loginListener.onComplete(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginListener.onError();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    loginListener.onError();
                }

                @Override
                public void onCancel() {
                    loginListener.onCancel();
                }
                @Override
            	public void onWarning(int i) {

            	}
            };
            //noinspection ConstantConditions
            if (activity instanceof Activity) {
                tencent.login((Activity) activity, "all", iUiListener);
            }
        } else {
            loginListener.onComplete(null);
        }
    }

    //获取用户信息
    public void getUserInfo(final LoginListener loginListener) {
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    try {
                        JSONObject obj = (JSONObject) o;
                        // Any "ret" other than 0 is treated as a failure, with a toast and
                        // onError.
                        if (obj.getInt("ret") == 0) {
                            final HashMap<String, String> map = new HashMap<>();
                            map.put("nickname", obj.getString("nickname"));//昵称
                            // The SDK's "gender" field is stored under the key "sex", and
                            // "figureurl_qq_2" under "figureurl".
                            map.put("sex", obj.getString("gender"));//性别
                            map.put("figureurl", obj.getString("figureurl_qq_2"));//头像
                            map.put("openid", tencent.getOpenId());
                            // The profile map is delivered only from inside the unionid callback,
                            // so success takes two asynchronous steps.
                            getUnionId(new Callback<Map<String, String>>() {
                                @Override
                                public void call(Map<String, String> res) {
                                    // Requires code "1" and a non-empty unionid; a response with
                                    // code "1" but an empty unionid still counts as a failure.
                                    if (res != null && res.get("code") != null && res.get("code").equals("1") && !TextUtils.isEmpty(res.get("unionid"))) {
                                        map.put("unionid", res.get("unionid"));
                                        loginListener.onComplete(map);
                                    } else {
                                        ToastUtil.showToast("qq登陆异常");
                                        loginListener.onError();
                                    }

                                }
                            });
                        } else {
                            ToastUtil.showToast("qq登陆异常");
                            loginListener.onError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginListener.onError();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    loginListener.onError();
                }

                @Override
                public void onCancel() {
                    loginListener.onCancel();
                }
                @Override
            	public void onWarning(int i) {

            	}
            });
        } else {
            ToastUtil.showToast("qq登陆异常");
            loginListener.onError();
        }
    }

    /**
     * Logout is attempted only with a valid session; any exception, including a null tencent, is
     * swallowed.
     */
    public void logOut() {
        try {
            if (tencent.isSessionValid()) {
                tencent.logout(activity);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The callback gets a map in which code "1" carries a unionid. Code "0" covers a null
     * response, a missing field, an error, a cancel, or no valid session, and the no-session case
     * calls back synchronously. onWarning calls nothing.
     */
    public void getUnionId(final Callback<Map<String, String>> callback) {
        final Map<String, String> map = new HashMap();
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener getUnionId = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    if (o != null) {
                        JSONObject json = (JSONObject) o;
                        try {
                            // A missing "unionid" key makes getString throw, which sends code "0".
                            String unionid = json.getString("unionid");
                            map.put("code", "1");
                            map.put("unionid", unionid);
                            callback.call(map);
                        } catch (Exception e) {
                            map.put("code", "0");
                            callback.call(map);
                        }
                    } else {
                        map.put("code", "0");
                        callback.call(map);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    map.put("code", "0");
                    callback.call(map);
                }

                @Override
                public void onCancel() {
                    map.put("code", "0");
                    callback.call(map);
                }
                @Override
            	public void onWarning(int i) {

            	}
            };

            UnionInfo unionInfo = new UnionInfo(activity, tencent.getQQToken());
            unionInfo.getUnionId(getUnionId);
        } else {
            map.put("code", "0");
            callback.call(map);
        }
    }

    /**
     * QQ登录回调
     */
    public interface LoginListener {
        void onError();

        void onCancel();

        /**
         * Receives null when called from QQLogin and the filled profile map when called from
         * getUserInfo.
         */
        void onComplete(HashMap<String, String> map);
    }
}
