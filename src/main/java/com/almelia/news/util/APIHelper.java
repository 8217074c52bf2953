/*
 * Builds request parameters for the app's server endpoints and sends them asynchronously through
 * HttpUtil, attaching an anonymous CustomerJsonHttpResponseHandler to each request (phoneLogin and
 * phoneRegisterAndLogin take the caller's handler instead). Each handler's parseResponse turns the
 * raw JSON body into a model class via JSonHelper, and onSuccess or onFailure then passes that
 * model to an APIResultListener, drives UI on the calling activity, or drops it. Several methods
 * count only status 1 as success; for them any other status or a null model becomes
 * onFailure(null), sometimes after the server's msg is shown as a toast. The helpers keep no state
 * of their own: they read the push token from GlobleData and use UserUtil for login checks and
 * phone formatting. Because replies arrive later, a callback can run after the calling screen is
 * finishing, which userReg checks for before touching the activity.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.loopj.android.http.RequestParams;
import com.almelia.news.BaseActivity;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.T;
import com.almelia.news.dialog.CommentDialog;
import com.almelia.news.model.App_index_4;
import com.almelia.news.model.Article_detail;
import com.almelia.news.model.BaseModel;
import com.almelia.news.model.CodeInfoResult;
import com.almelia.news.model.CountryBean;
import com.almelia.news.model.FeedBackResult;
import com.almelia.news.model.FriendItemResult;
import com.almelia.news.model.LoadingAdGetResult;
import com.almelia.news.model.Notice_page;
import com.almelia.news.model.OtherRegiste;
import com.almelia.news.model.ReadCacheLog;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.model.Subscription_tips;
import com.almelia.news.model.UserInfoChangeResult;
import com.almelia.news.model.UserRegResult;
import com.almelia.news.wxapi.MD5;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * Has no fields or instance members, so every helper is static and each request carries everything
 * it needs in its own arguments and closures.
 */
public class APIHelper {

    /**
     * 通过手机号和密码登录
     *
     * @param activity
     * @param phone
     * @param password
     * @param interCode
     * @param handler
     */
    public static void phoneLogin(final BaseActivity activity, final String phone, String
            password, String interCode, CustomerJsonHttpResponseHandler<UserRegResult>
                                          handler) {
        // Posts the phone and password to the phone-login endpoint and leaves all reply handling
        // to the handler the caller supplies.
        RequestParams params = new RequestParams();
        // The phone goes through UserUtil.phone before sending, so the server receives that
        // method's result rather than the raw argument.
        params.put("phone", UserUtil.phone(phone));
        params.put("password", password);
        // umengToken is added only when the token is non-empty, so the key is left out entirely
        // instead of being sent blank.
        if (!TextUtils.isEmpty(GlobleData.getMumengToken())) {
            params.put("umengToken", GlobleData.getMumengToken());
        }
        // The international code is optional in the same way: an empty or null interCode leaves
        // the key out of the request.
        if (!TextUtils.isEmpty(interCode)) {
            params.put("interCode", interCode);
        }
        // deviceUnique is always sent, unlike umengToken, and reuses the same token value turned
        // into a string by the concatenation.
        params.put("deviceUnique", GlobleData.getMumengToken() + "");
        // The caller's handler receives the raw reply, so it alone decides what a given status
        // means for the UI.
        HttpUtil.post(API.API_POST_phone_login, params, handler, activity);
    }

    /**
     * 通过手机号验证码注册登录
     *
     * @param activity
     * @param phone
     * @param interCode
     * @param handler
     */
    public static void phoneRegisterAndLogin(final BaseActivity activity, final String phone, String
            interCode, CustomerJsonHttpResponseHandler<UserRegResult>
                                                     handler) {
        // Registers or logs in with a phone number alone, proving the request with a signature
        // instead of a password.
        RequestParams params = new RequestParams();
        params.put("phone", UserUtil.phone(phone));
        // The sign is the MD5 of the raw phone argument (not the UserUtil.phone result), then the
        // token, then a fixed suffix, joined in that order; changing any input or the order yields
        // a different digest.
        params.put("sign", MD5.md5(phone + GlobleData.getMumengToken() +
                "YOUR_SIGN_SALT"));
        // deviceUnique is sent unconditionally, as in phoneLogin, while umengToken is not sent by
        // this method at all.
        params.put("deviceUnique", GlobleData.getMumengToken() + "");
        if (!TextUtils.isEmpty(interCode)) {
            params.put("interCode", interCode);
        }
        HttpUtil.post(API.API_POST_phone_register_and_login, params, handler, activity);
    }

    /**
     * 注册或登录
     *
     * @param activity
     * @param userLoginStyle 登录方式
     * @param sex
     * @param nick
     * @param logtype
     * @param image          头像地址
     */
    public static void userReg(final BaseActivity activity, final String userLoginStyle, final int
            sex, final String nick, final String logtype, final String image, String openId,final  CountryBean countryBean) {
        // Sends a third-party login with the profile fields the provider returned; the reply
        // decides between logging in, going to registration, or showing an error.
        RequestParams params = new RequestParams();
        // The logtype argument is sent under the key srcId, and OtherRegiste below is built from
        // the same value.
        params.put("srcId", logtype);
        params.put("userLoginStyle", userLoginStyle);
        params.put("nick", nick);
        params.put("sex", sex);
        params.put("image", image);
        if (!TextUtils.isEmpty(GlobleData.getMumengToken())) {
            params.put("umengToken", GlobleData.getMumengToken());
        }
        params.put("deviceUnique", GlobleData.getMumengToken() + "");
        // openId is optional and is left out when empty or null.
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }
        // The handler is built here rather than passed in because the outcome drives screen
        // changes on the activity itself.
        HttpUtil.post(API.API_POST_other_login, params, new CustomerJsonHttpResponseHandler
                <UserRegResult>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString,
                                  UserRegResult model) {

                // The reply arrives asynchronously; if the activity is gone or already finishing,
                // no UI work is done, which also skips the loading view removal.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // The loading view is removed before branching so each outcome below ends with it
                // hidden.
                activity.removeLoadingView(true);
                // Status 1 means the account exists: the user is stored through UserUtil.login
                // with the chosen login style and country, and the login screen closes.
                if (model != null && model.status == 1) {
                    UserUtil.login(activity, model.getUser(), userLoginStyle,countryBean);
                    activity.finish();
                } else if (model != null && model.status == 421) {
                    // 跳转注册
                    OtherRegiste otherRegiste = new OtherRegiste(logtype, nick, sex, image,
                            userLoginStyle, "" + GlobleData.getMumengToken());
                    // Status 421 opens the registration screen instead, handing it the third-party
                    // profile and token so the user doesn't enter them again; the login activity
                    // stays open.
                    ActUtil.startRegisteAct(activity, "other_register", otherRegiste);
                } else if (model != null && !TextUtils.isEmpty(model.msg)) {
                    // Any other status shows the server's message when there is one.
                    ToastUtil.showToast(model.msg);
                } else {
                    // Falls back to a generic "login failed" toast when the model is null or has
                    // no message, for example after an empty body.
                    ToastUtil.showToast("登录失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable
                    throwable, String responseString, UserRegResult model) {
                // Same lifetime guard as onSuccess, so a late network error doesn't touch a
                // finishing activity.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                activity.removeLoadingView(true);
                // Network or HTTP failures always show the generic toast; the server message is
                // not read here.
                ToastUtil.showToast("登录失败");
            }

            @Override
            protected UserRegResult parseResponse(String rawJsonData, boolean
                    isFailure) throws Throwable {
                // An empty body yields a null model, which onSuccess routes to the generic failure
                // toast rather than throwing.
                if (TextUtils.isEmpty(rawJsonData)) {
                    return null;
                }

                return JSonHelper.DeserializeJsonToObject(UserRegResult.class,
                        rawJsonData);
            }
        }, activity);
    }


    /**
     * 修改用户信息
     *
     * @param activity
     * @param listener
     * @param sex
     * @param nick
     * @param image
     */
    public static void changeUserInfo(final BaseActivity activity,
                                      final APIResultListener listener, int sex, String nick,
                                      String image) {
        // Updates either the avatar or the sex and nickname in one request, never both together.
        RequestParams params = new RequestParams();
        // A non-empty image sends only image and ignores sex and nick; with image "" or null, only
        // sex and nick are posted. So changing the avatar and the name takes two calls.
        if (TextUtils.isEmpty(image)) {
            params.put("sex", sex);
            params.put("nick", nick);
        } else {
            params.put("image", image);
        }
        HttpUtil.post(API.API_POST_change_user_info, params, new
                        CustomerJsonHttpResponseHandler<UserInfoChangeResult>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, UserInfoChangeResult model) {
                        // The model is passed on whatever its status, so the listener must check
                        // status itself; it can also be null when the body was empty.
                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, UserInfoChangeResult model) {
                        // The throwable from the HTTP layer is passed through so the caller can
                        // inspect the cause.
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    protected UserInfoChangeResult parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        // An empty body becomes a null model, which still reaches
                        // listener.onSuccess as null.
                        if (TextUtils.isEmpty(rawJsonData)) {
                            return null;
                        }

                        return JSonHelper.DeserializeJsonToObject(UserInfoChangeResult.class,
                                rawJsonData);

                    }
                }
                , activity);
    }

    /**
     * Marks every message as read with a parameterless GET and reports only success or failure,
     * never a model.
     */
    public static void changeAllMessageToRead(final BaseActivity activity,
                                              final APIResultListener listener) {
        HttpUtil.get(API.API_chage_all_message_to_read, new
                        CustomerJsonHttpResponseHandler<BaseModel>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, BaseModel model) {
                        // The listener always gets null here, so it cannot tell a network error
                        // from a rejected request.
                        if (listener != null) {
                            listener.onFailure(null);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel model) {
                        if (listener != null) {
                            // A null model or any status other than 1 is reported as
                            // onFailure(null); only status 1 becomes onSuccess(null).
                            if (model != null) {
                                if (model.status == 1) {
                                    listener.onSuccess(null);
                                } else {
                                    listener.onFailure(null);
                                }
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }

                    @Override
                    protected BaseModel parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        // Unlike several other handlers there is no empty-body check, so what an
                        // empty reply produces depends on JSonHelper.
                        return JSonHelper.DeserializeJsonToObject(BaseModel.class,
                                rawJsonData);

                    }
                }
                , activity);
    }


    /**
     * 将消息置为已读
     *
     * @param activity
     * @param noticeType
     * @param noticeId
     */
    public static void changeMessageToRead(final BaseActivity activity, final String noticeType,
                                           final String noticeId) {
        // Marks one message as read by its type and id and reports nothing back, so callers update
        // their own display without waiting.
        RequestParams params = new RequestParams();
        params.put("noticeType", noticeType);
        params.put("noticeId", noticeId);
        HttpUtil.get(API.API_chage_message_to_read, params, new
                        CustomerJsonHttpResponseHandler<BaseModel>() {

                    // Both callbacks are deliberately empty: the request's outcome is neither
                    // shown nor passed on.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, BaseModel model) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel model) {
                    }

                    @Override
                    protected BaseModel parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        return JSonHelper.DeserializeJsonToObject(BaseModel.class,
                                rawJsonData);

                    }
                }
                , activity);
    }

    /**
     * 系统消息列表
     *
     * @param activity
     * @param listener
     */
    public static void getSystemMessge(final BaseActivity activity, final APIResultListener
            listener) {
        // Fetches the system message list and hands the parsed Notice_page, or null, straight to
        // the listener without checking status.
        HttpUtil.get(API.API_GET_system_message, new
                        CustomerJsonHttpResponseHandler<Notice_page>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, Notice_page model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, Notice_page model) {

                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected Notice_page parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        return JSonHelper.DeserializeJsonToObject(Notice_page.class,
                                rawJsonData);

                    }
                }
                , activity);
    }

    /**
     * 兑换码获取兑换码信息
     *
     * @param activity
     * @param code
     */
    public static void getChargeCodeInfo(final BaseActivity activity, String code, final
    APIResultListener listener) {
        // Looks up a redeem code's details before redeeming it; only status 1 counts as success.
        RequestParams params = new RequestParams();
        params.put("code", code);
        HttpUtil.get(API.API_GET_charge_code_info, params, new
                        CustomerJsonHttpResponseHandler<CodeInfoResult>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, CodeInfoResult model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, CodeInfoResult model) {
                        // Everything, including the toast, sits inside the listener check, so a
                        // null listener also suppresses the server's error message.
                        if (listener != null) {
                            if (model != null) {
                                // Status 1 hands the full CodeInfoResult to the listener so the
                                // caller can show the code's details.
                                if (model.status == 1) {
                                    listener.onSuccess(model);
                                } else {
                                    // A rejected code shows the server's explanation when present
                                    // and then reports onFailure(null), so callers need not toast
                                    // again.
                                    if (!TextUtils.isEmpty(model.msg)) {
                                        ToastUtil.showToast(model.msg);
                                    }
                                    listener.onFailure(null);
                                }
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }

                    @Override
                    protected CodeInfoResult parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(CodeInfoResult.class,
                                rawJsonData);

                    }
                }
                , activity);
    }

    /**
     * 兑换码兑换
     *
     * @param activity
     * @param code
     */
    public static void exChangeCode(final BaseActivity activity, String code, final
    APIResultListener listener) {
        // Redeems the code with the same status-1 rule and toast-then-fail handling as
        // getChargeCodeInfo.
        RequestParams params = new RequestParams();
        params.put("code", code);
        HttpUtil.get(API.API_GET_exchange_code, params, new
                        CustomerJsonHttpResponseHandler<BaseModel>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, BaseModel model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel model) {
                        if (listener != null) {
                            if (model != null) {
                                if (model.status == 1) {
                                    // On success the listener gets the BaseModel itself, carrying
                                    // only the status and msg fields this helper reads.
                                    listener.onSuccess(model);
                                } else {
                                    if (!TextUtils.isEmpty(model.msg)) {
                                        ToastUtil.showToast(model.msg);
                                    }
                                    listener.onFailure(null);
                                }
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }

                    @Override
                    protected BaseModel parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(BaseModel.class,
                                rawJsonData);

                    }
                }
                , activity);
    }


    /**
     * 留言信息列表
     *
     * @param activity
     * @param listener
     */
    public static void magUserCommentsGet(final BaseActivity activity, String noticeType, int
            pageSize, final int
                                                  page_no, final APIResultListener listener) {
        // Fetches one page of notices of the given type; page_no is final because the handler
        // captures it and reports it back.
        RequestParams params = new RequestParams();
        params.put("pageNo", page_no);
        params.put("pageSize", pageSize);
        // noticeType selects the category, so the same endpoint serves different notice lists.
        params.put("noticeType", noticeType);
        HttpUtil.get(API.API_GET_notice_page_by_type, params, new
                        CustomerJsonHttpResponseHandler<Notice_page>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, Notice_page model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, Notice_page model) {
                        if (listener != null) {
                            // Uses the paged onSuccess overload, echoing page_no so the listener
                            // knows which page arrived even when replies return out of order.
                            listener.onSuccess(model, page_no);
                        }
                    }

                    @Override
                    protected Notice_page parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(Notice_page.class,
                                rawJsonData);

                    }
                }
                , activity);
    }

    /**
     * 反馈意见列表
     *
     * @param context
     */
    public static void getFeedbackListData(final Context context, int id, int pageSize, final
    APIResultListener
                                                   listener) {
        // Fetches feedback items, sending the id and page size as given; it accepts any Context,
        // not only a BaseActivity.
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("pageSize", pageSize);
        HttpUtil.get(API.API_GET_feedback_list, params, new
                        CustomerJsonHttpResponseHandler<FeedBackResult>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, FeedBackResult model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, FeedBackResult model) {
                        if (listener != null) {
                            // The parsed FeedBackResult, or null, is passed on without checking
                            // status.
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected FeedBackResult parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(FeedBackResult.class,
                                rawJsonData);

                    }
                }
                , context);
    }

    /**
     * 好友列表
     *
     * @param context
     * @param type
     */
    public static void getFriendsListData(final Context context, int type, int
            page_no, int pageSize, final APIResultListener listener) {
        // Fetches a page of friends filtered by type; unlike magUserCommentsGet it uses the
        // single-argument onSuccess, so the page number is not echoed back.
        RequestParams params = new RequestParams();
        params.put("pageNo", page_no);
        params.put("pageSize", pageSize);
        params.put("type", type);
        HttpUtil.get(API.API_GET_friend_list, params, new
                        CustomerJsonHttpResponseHandler<FriendItemResult>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, FriendItemResult model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, FriendItemResult model) {
                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected FriendItemResult parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(FriendItemResult.class,
                                rawJsonData);

                    }
                }
                , context);
    }

    /**
     * 删除反馈意见
     *
     * @param context
     * @param ids
     * @param listener
     */
    public static void deleteFeedbackData(final Context context, String ids, final
    APIResultListener listener) {
        // Sends an HTTP DELETE with the ids string passed on as given, so the caller builds its
        // format.
        RequestParams params = new RequestParams();
        params.put("ids", ids);
        HttpUtil.delete(API.API_delete_feedback, params, new
                        CustomerJsonHttpResponseHandler<BaseModel>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, BaseModel model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel model) {
                        if (listener != null) {
                            // The result reaches the listener without a status check, so the
                            // caller must inspect it.
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected BaseModel parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        // The body is parsed as FeedBackResult and returned through the BaseModel
                        // type, so the listener receives a FeedBackResult object.
                        return JSonHelper.DeserializeJsonToObject(FeedBackResult.class,
                                rawJsonData);

                    }
                }
                , context);
    }


    /**
     * 整合文章评论、用户反馈意见、精选问题的评论
     *
     * @param type     评论类型
     * @param targetId 被评论对象id
     * @param content  评论内容
     */
    public static void sendComment(final Activity activity, final int type, final int targetId,
                                   final String content, final int commentId, final CommentDialog
                                           commentDialog, final SparseArray<String> repliesArray, final int voteType, final Callback<Integer> callback) {

        // Maps the numeric comment type to the server's targetStyle: 1 gives ARTICLE, 2 gives
        // ASK_EDITOR, 3 gives SUVER_QUESTION; for example type 2 posts ASK_EDITOR.
        String targetStyle = "";
        if (type == 1) {
            // 文章
            targetStyle = "ARTICLE";
        } else if (type == 2) {
            // 用户反馈
            targetStyle = "ASK_EDITOR";
        } else if (type == 3) {
            // 精选问题
            targetStyle = "SUVER_QUESTION";
        }
        // Any other type leaves targetStyle as the empty string, and the request is still made
        // with it.
        sendComment(activity, targetStyle, targetId, content, commentId, commentDialog,
                repliesArray, voteType, callback);
    }

    /**
     * 整合文章评论、用户反馈意见、精选问题的评论
     *
     * @param targetStyle 评论类型 ASK_EDITOR 为意见
     * @param targetId    被评论对象id
     * @param content     评论内容
     */
    public static void sendComment(final Activity activity, final String targetStyle, final int
            targetId, final String content, final int commentId, final CommentDialog
                                           commentDialog, final SparseArray<String> repliesArray, final int voteType, final Callback<Integer> callback) {
        // Nothing is sent while the user is not logged in, and neither the dialog nor the callback
        // is touched in that case.
        if (!UserUtil.isLogin(true, activity)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("targetStyle", targetStyle);
        params.put("targetId", targetId);
        params.put("content", content);
        // commentId is always sent, and the same value later keys the repliesArray removal.
        params.put("commentId", commentId);
        // voteType is sent only when it is zero or more, so callers pass a negative value to omit
        // it: -1 is left out, while 0 is sent.
        if (voteType >= 0) {
            params.put("voteType", voteType);
        }
        HttpUtil.post(API.API_POST_add_comment, params, new
                        CustomerJsonHttpResponseHandler<BaseModel>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel model) {
                        // Only status 1 triggers the success steps below; any other reply only
                        // shows a toast.
                        if (model != null && model.status == 1) {
                            // Shows the app's comment-posted message on the calling activity.
                            T.showCommentMessage(activity);
                            if (commentDialog != null) {
                                // The dialog's text is cleared before it is dismissed so reopening
                                // it doesn't show the posted comment.
                                commentDialog.clearEdit();
                                commentDialog.dismiss();
                            }
                            if (repliesArray != null) {
                                // Drops the entry stored under this commentId so it is not shown
                                // again for the same reply target.
                                repliesArray.remove(commentId);
                            }
                            // 文章则刷新界面
                            if ("ARTICLE".equals(targetStyle)) {
                                // Only article comments post a RefreshEvent with the article id,
                                // so the article screen can reload its comments; other target
                                // styles post nothing.
                                EventBus.getDefault().post(new RefreshEvent(100002, targetId));
                            }
                            if (callback != null) {
                                // The callback runs last, after the dialog and event work, always
                                // with the value 1, and only on success.
                                callback.call(1);
                            }
                        } else {
                            if (model != null && !TextUtils.isEmpty(model
                                    .msg)) {
                                // A rejected comment shows the server's reason when present,
                                // otherwise a generic "comment failed" toast.
                                ToastUtil.showToast(model.msg);
                            } else {
                                ToastUtil.showToast("留言失败！");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, BaseModel model) {
                        // Network failures only show the toast; the dialog stays open and the
                        // callback is not called, so the user's text is kept.
                        ToastUtil.showToast("留言失败！");
                    }

                    @Override
                    protected BaseModel parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        // Parse errors are caught and turned into a blank BaseModel, so a
                        // malformed body reaches onSuccess as a model instead of an exception
                        // escaping parseResponse.
                        try {
                            return JSonHelper.DeserializeJsonToObject(BaseModel.class,
                                    rawJsonData);
                        } catch (Exception e) {
                            return new BaseModel();
                        }
                    }
                }
                , activity);
    }

    /**
     * 意见反馈订阅提示信息
     *
     * @param context
     */
    public static void subscriptionTips(final Context context, final APIResultListener listener) {
        // Fetches the feedback subscription tips and passes the parsed result, or null, to the
        // listener without checking status.
        HttpUtil.get(API.API_subscription_tips, new
                        CustomerJsonHttpResponseHandler<Subscription_tips>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, Subscription_tips model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, Subscription_tips model) {
                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected Subscription_tips parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(Subscription_tips.class,
                                rawJsonData);

                    }
                }
                , context);
    }

    /**
     * 每日精选加载更多
     *
     * @param context
     * @param selectArticleId
     */
    public static void dailyLoadmore(final Context context, String selectArticleId, final
    APIResultListener listener) {
        // Loads more daily-selection items, sending selectArticleId as given, and passes the
        // parsed App_index_4 without checking status.
        RequestParams params = new RequestParams();
        params.put("selectArticleId", selectArticleId);
        HttpUtil.get(API.API_GET_daily_select_loadmore, params, new
                        CustomerJsonHttpResponseHandler<App_index_4>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, App_index_4 model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, App_index_4 model) {
                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected App_index_4 parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(App_index_4.class,
                                rawJsonData);

                    }
                }
                , context);
    }


    public static void adsLoadingGet(final Activity activity, final APIResultListener listener) {
        // Requests the loading-screen ad; the method name and field list are fixed and sent on
        // every call.
        RequestParams params = new RequestParams();
        params.put("method", "ads.loading.get");
        params.put("fields", "id,title,img,url");
        HttpUtil.get(API.API_GET_loading_ad, params, new
                        CustomerJsonHttpResponseHandler<LoadingAdGetResult>() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, LoadingAdGetResult model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, LoadingAdGetResult model) {
                        // Logs the raw reply at debug level before handing the parsed model to the
                        // listener.
                        Log.d("aa", "onSuccess: " + responseString);
                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }

                    @Override
                    protected LoadingAdGetResult parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {

                        return JSonHelper.DeserializeJsonToObject(LoadingAdGetResult.class,
                                rawJsonData);

                    }
                }
                , activity);
    }

    /**
     * Callback contract for most helpers here; implementers must provide both onSuccess overloads
     * even though only magUserCommentsGet calls the paged one. onFailure can receive null when the
     * request succeeded at the HTTP level but the helper rejected the reply.
     */
    public interface APIResultListener {
        // 有分页
        void onSuccess(Object obj, int pageNo);

        void onSuccess(Object ob);

        void onFailure(Throwable e);
    }

    public static void getArticleDetail(final Activity activity, int articleId, final
    APIResultListener listener) {
        // Fetches one article's details by id and forwards the parsed Article_detail, or null,
        // without checking status.
        RequestParams params = new RequestParams();
        params.put("articleId", articleId);
        HttpUtil.get(API.API_GET_article_detail, params, new
                CustomerJsonHttpResponseHandler<Article_detail>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString,
                                          Article_detail model) {
                        if (listener != null) {
                            listener.onSuccess(model);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, Article_detail model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }
                    @Override
                    protected Article_detail parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        return JSonHelper.DeserializeJsonToObject(Article_detail.class,
                                rawJsonData);
                    }
                }
                , activity);
    }

    public static void postReadDuration(final Activity activity, long second, final
    APIResultListener listener) {
        // Reports reading time in whole seconds, signed so the key matches the value actually
        // sent.
        RequestParams params = new RequestParams();
        // The argument is in milliseconds and integer division truncates it: 59999 becomes 59 and
        // 999 becomes 0.
        second = second / 1000;
        params.put("second", second);
        // The key is the MD5 of the truncated seconds followed by a fixed suffix, so it must be
        // computed after the division; hashing the millisecond value would not match the second
        // parameter.
        params.put("key", MD5.md5(second + "YOUR_DURATION_SALT"));
        HttpUtil.post(API.API_POST_read_duration, params, new
                        CustomerJsonHttpResponseHandler<BaseModel>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel model) {
                        if (listener != null) {
                            // Only status 1 counts as success; a null model or other status
                            // becomes onFailure(null).
                            if (model != null && model.status == 1) {
                                listener.onSuccess(model);
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, BaseModel model) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }
                    @Override
                    protected BaseModel parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        return JSonHelper.DeserializeJsonToObject(BaseModel.class,
                                rawJsonData);
                    }
                }
                , activity);
    }

    public static void postReadCacheLog(final Activity activity, String readData, final
    APIResultListener listener) {
        // Uploads a reading log, sending readData as the caller serialized it; a ReadCacheLog
        // reply with status 1 is required for success.
        RequestParams params = new RequestParams();
        params.put("readData", readData);
        HttpUtil.post(API.API_POST_read_cache_log, params, new
                        CustomerJsonHttpResponseHandler<ReadCacheLog>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, ReadCacheLog readLog) {
                        if (listener != null) {
                            // A null parse result or any status other than 1 is reported as
                            // onFailure(null), not passed on.
                            if (readLog != null && readLog.status == 1) {
                                listener.onSuccess(readLog);
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, ReadCacheLog readLog) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }
                    @Override
                    protected ReadCacheLog parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        return JSonHelper.DeserializeJsonToObject(ReadCacheLog.class,
                                rawJsonData);
                    }
                }
                , activity);
    }

    public static void deleteComment(final Activity activity, final int commentId, final
    APIResultListener listener) {
        // Deletes a comment by id with HTTP DELETE; the reply is parsed as ReadCacheLog and only
        // its status is checked.
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        HttpUtil.delete(API.API_DELETE_delete_comment, params, new
                        CustomerJsonHttpResponseHandler<ReadCacheLog>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, ReadCacheLog readLog) {
                        if (listener != null) {
                            // Status 1 passes the parsed object to onSuccess; anything else,
                            // including a null object, gives onFailure(null).
                            if (readLog != null && readLog.status == 1) {
                                listener.onSuccess(readLog);
                            } else {
                                listener.onFailure(null);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable
                            throwable, String responseString, ReadCacheLog readLog) {
                        if (listener != null) {
                            listener.onFailure(throwable);
                        }
                    }
                    @Override
                    protected ReadCacheLog parseResponse(String rawJsonData, boolean
                            isFailure) throws Throwable {
                        return JSonHelper.DeserializeJsonToObject(ReadCacheLog.class,
                                rawJsonData);
                    }
                }
                , activity);
    }

}
