/*
 * Central launcher for the app's screens: most public methods build an Intent, attach extras under
 * the shared key constants, and hand it to the private startAct, which retries with
 * FLAG_ACTIVITY_NEW_TASK when the first start throws. Link strings enter through selectedStart,
 * startByUrl and startUri, and startUri reads the method query parameter to either open a screen
 * or report back through a Callback carrying a RefreshEvent code. Magazine and article flows
 * either read a finished local download through NewsApplication.dbManager or fetch detail JSON
 * with HttpUtil, then build an article list and open a reader. The static lastBackTime is shared
 * by several entry points as a 200 ms double-tap guard, and MMKV stores hold a per-day transition
 * flag per magazine and the guide-page flags. Store links fall back from a channel table to a
 * device-make table to a generic market intent, and finally to a toast.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.loopj.android.http.RequestParams;
import com.tencent.mmkv.MMKV;
import com.almelia.news.AboutActivity;
import com.almelia.news.AccountDetailsActivity;
import com.almelia.news.AdDetailVideoWebActivity;
import com.almelia.news.ArticleCommentActivity;
import com.almelia.news.ArticleImgsActivity;
import com.almelia.news.AskEditorActivity;
import com.almelia.news.AskEditorAskActivity;
import com.almelia.news.AskEditorDetailActivity;
import com.almelia.news.AskEditorMineActivity;
import com.almelia.news.BaseActivity;
import com.almelia.news.BookShelfCollectionActivity;
import com.almelia.news.BuyMagzineActivity;
import com.almelia.news.ChargeCodeActivity;
import com.almelia.news.CollectActivity;
import com.almelia.news.CollectDetalisActivity;
import com.almelia.news.CommentDetailsActivity;
import com.almelia.news.CouponsActivity;
import com.almelia.news.CouponsActivity1;
import com.almelia.news.CouponsDisableActivity;
import com.almelia.news.DownloadMangerActivity;
import com.almelia.news.FeedbackActivity;
import com.almelia.news.FeedbackListActivity;
import com.almelia.news.FeedbackMineActivity;
import com.almelia.news.FlashActivity;
import com.almelia.news.FriendsListActivity;
import com.almelia.news.GrowActivity;
import com.almelia.news.GuiActivity;
import com.almelia.news.HotRecommendActivity;
import com.almelia.news.LineNoteActivity;
import com.almelia.news.LineNoteListActivity;
import com.almelia.news.ListNewsDetailsActivity;
import com.almelia.news.LoginActivity;
import com.almelia.news.LoginPasswordActivity;
import com.almelia.news.LogoutActivity;
import com.almelia.news.MagazineArticleListActivity;
import com.almelia.news.MagzineDetailsActivity;
import com.almelia.news.MainActivity;
import com.almelia.news.MessageActivity;
import com.almelia.news.MusicActivity;
import com.almelia.news.MyCollectionActivity;
import com.almelia.news.NewsApplication;
import com.almelia.news.PaySuccessActivity;
import com.almelia.news.PdfDetailsActivity;
import com.almelia.news.PhoneBindStatusActivity;
import com.almelia.news.PhotoActivity;
import com.almelia.news.PointCenterActivity;
import com.almelia.news.PointDetailsActivity;
import com.almelia.news.R;
import com.almelia.news.ReadLogActivity;
import com.almelia.news.ReadTimeActivity;
import com.almelia.news.ReadTimeRedeemActivity;
import com.almelia.news.RegisteActivity;
import com.almelia.news.SearchActivity;
import com.almelia.news.SearchCollectionActivity;
import com.almelia.news.SettingActivity;
import com.almelia.news.ShareAppActivity;
import com.almelia.news.ShareArticlePicActivity;
import com.almelia.news.SimpleColumnContentActivity;
import com.almelia.news.SubscriptionHomeActivity;
import com.almelia.news.SubscriptionRecordActivity;
import com.almelia.news.ThematicActivity;
import com.almelia.news.TopicActivity;
import com.almelia.news.TopicDetailsActivity;
import com.almelia.news.VIPAllMagActivity;
import com.almelia.news.WaitPayOrderActivity;
import com.almelia.news.WebViewActivity;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.App_index_4;
import com.almelia.news.model.Mag_column_detail;
import com.almelia.news.model.Mag_detail;
import com.almelia.news.model.OtherRegiste;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.model.ShareArticlePic;
import com.almelia.news.model.VideoBean;
import com.almelia.news.ui.activity.ReadActivity;
import com.almelia.news.util.downloadmag.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Holds only static members. The String constants are the extra names written into the Intents
 * built below, so any reader of these extras has to use the same values. The lastBackTime field
 * just below is one timestamp shared by startUri's KTX_BuyYear branch, getNewsDetailsDataForStart,
 * the three-argument startPhotoAct and startArticleImgsAct, so a tap on one of them also blocks
 * the others for 200 ms.
 */
public class ActUtil {
    public static final String KEY_url = "KEY_url";
    public static final String KEY_isLoadingClick="KEY_isLoadingClick";
    public static final String KEY_title = "KEY_title";
    public static final String KEY_video = "KEY_video";
    public static final String KEY_cover = "KEY_cover";
    public static final String KEY_Type = "KEY_Type";
    public static final String KEY_Tag = "KEY_Tag";
    public static final String KEY_name = "KEY_name";
    public static final String KEY_isDownload = "isDownload";
    public static final String KEY_isBuyYear = "isBuyYear";
    public static final String KEY_isNeedLocation = "location";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_ID = "key_id";
    public static final String KEY_postion = "postion";
    public static final String KEY_other = "other";
    public static final String CALL_TYPE = "call_type";
    public static final String OTHER_REGISTER = "other_register";
    public static final String DATA = "data";
    public static final String URL = "url";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String CHANGE_TYPE = "change_type";
    public static final String REGIST_TYPE = "regist_type";
    public static final String BIND_TYPE = "bind_type";
    public static final String FORGET_TYPE = "forget_type";
    public static final String PNV_TYPE = "phone_number_verification";
    public static final String LOGIN_AFTER_BIND_TYPE = "login_after_bind_type";
    //防止重复点击的上一次点击时间
    public static long lastBackTime;
    /**
     * Set to true by startWaitPayOrderAct just before the wait-pay screen starts; nothing in this
     * class resets it.
     */
    public static boolean openWaitPayOrder;
    //主页各标签位置
    public static int Main_Home;
    /**
     * Tab indices passed as the position to startMainWithPostion; Main_Home takes the int default
     * 0, so the five tabs run 0 to 4. They are not final, so a change made anywhere affects every
     * later call that reads them.
     */
    public static int Main_Mag = 1;
    public static int Main_Vip = 2;
    public static int Main_BookShelf = 3;
    public static int Main_Mine = 4;
	/**
	 * Message filter values matching the type documented on startMessageAct: 0 all, 1 replies, 2
	 * system, 3 likes.
	 */
	public static final int MESSAGE_ALL = 0;
	public static final int MESSAGE_REPLY = 1;
	public static final int MESSAGE_SYSTEM = 2;
	public static final int MESSAGE_LIKE = 3;

    /**
     * Sentinel accepted by startPaySuccessAct in place of a positive redeem id; every other value
     * at or below zero is rejected there.
     */
    public static final int BalanceBuyID = -1000;//余额购买id
    public static final String KEY_article = "article";
    public static final String KEY_MAGID = "magid";
    public static final String KEY_articleId = "articleId";
    public static final String KEY_magData = "magData";
    public static final String KEY_eventStyle = "eventStyle";

    /**
     * 精选跳转
     * @param data
     * @param context
     */
    public static void selectedStart(App_index_4.ArticleFeaturedsBean data, Context context){
        // Returns quietly on null input; everything after runs inside a try whose catch ignores
        // all exceptions, so a bad field only stops the launch and the click report.
        if(data==null || context==null){
            return;
        }
        try {
            // Only a non-empty title and link enter the analytics map, so the map can be empty.
            HashMap<String, String> map = new HashMap<String, String>();
            if(!TextUtils.isEmpty(data.title)){
                map.put("title",data.title);
            }
            if(!TextUtils.isEmpty(data.link)){
                map.put("link", data.link);
            }
            // adType 0 with useType 1 opens an article by id; adType 0 with useType 2, or adType 1
            // or 2, treats the item as a link. Any other combination launches nothing but still
            // reaches the click report below.
            if(data.adType == 0 && data.useType == 1){//精选文章
                MobclickAgentUtils.mobclick_selected_item_news(context, map);
                // Goes through the shared 200 ms guard in getNewsDetailsDataForStart, so a second
                // tap inside that window is dropped, although the click report below still runs.
                getNewsDetailsDataForStart(context,data.articleId,data.articleType,"KTX_FEATURED");
            }else if((data.adType == 0 && data.useType == 2)||data.adType == 1||data.adType == 2){//精品文章
                // An empty link returns before both the analytics call and the click report,
                // unlike the other branches.
                if(TextUtils.isEmpty(data.link)){
                    return;
                }
                MobclickAgentUtils.mobclick_selected_item_advertisement(context, map);
                // isTemplate 1 opens the video page only when the context is an Activity; with any
                // other context nothing opens.
                if(data.isTemplate==1){
                    if (context instanceof Activity) {
                        // This resolves to the five-String overload, so mediaUrl is stored under
                        // KEY_DATA, link under KEY_url, coverUrl under KEY_cover and content under
                        // KEY_title.
                        startVideoDetailAct((Activity) context, data.mediaUrl, data.link, data.coverUrl, data.content);
                    }
                }else {
                    startByUrl(context,data.link,null,null);
                }
            }
            // Reported for every item that passed the null check, except a link item whose link is
            // empty.
            AdvertisingStatisticsUtils.admClick(context,data.id);
        }catch (Exception e){}
    }




     /**
     * 通过URL直接启动主页
     *
     * @param context
     */
    public static void startMainWithUrl(Activity context,String url,VideoBean videoBean,boolean isLoadingClick) {
        try {
            // Opens MainActivity as a new task; url is attached only when non-empty, while the
            // VideoBean and the loading flag are always attached, even when videoBean is null.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra(URL, url);
            }
            intent.putExtra(KEY_video,videoBean);
            intent.putExtra(KEY_isLoadingClick,isLoadingClick);
            startAct(context, intent);
        } catch (Exception e) {

        }

    }


    /**
     * 启动主页
     *
     * @param context
     */
    public static void startMainWithPostion(Context context, int postion,String other) {
        // postion is one of the Main_* tab indices; other carries a marker such as KTX_OpenMags
        // that startUri and getMagZine pass to pick a sub-view, and may be null or empty.
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(KEY_postion, postion);
            intent.putExtra(KEY_other, other);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startAct(context, intent);
        } catch (Exception e) {

        }

    }

    /**
     * 启动打开网页Activity
     *
     * @param context
     */
    public static void startWeb(Context context, String url, String shareImgUrl,String shareIntro,String title, boolean isCanShare, boolean isIntroduction,String eventStyle) {
        // Not wrapped in a try, but startAct already catches start failures.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("isCanShare", isCanShare);
        intent.putExtra("isIntroduction", isIntroduction);
        intent.putExtra(URL, url);
        // An empty share image falls back to a fixed image address and an empty intro to four
        // spaces, so the receiving screen gets non-empty share extras in every case.
        intent.putExtra("shareImgUrl", TextUtils.isEmpty(shareImgUrl) ? "https://vktx.oss-cn-hangzhou.aliyuncs.com/icon/empty_new.png" : shareImgUrl);
        intent.putExtra("shareIntro", TextUtils.isEmpty(shareIntro) ? "    " : shareIntro);
        // title and eventStyle are attached only when non-empty.
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("title",title);
        }
        if(!TextUtils.isEmpty(eventStyle)){
            intent.putExtra(KEY_eventStyle,eventStyle);
        }
        startAct(context, intent);
    }

    /**
     * 通过url启动webview
     *
     * @param context
     * @param url
     */
    public static void startByUrl(Context context, String url, VideoBean videoBean,String eventStyle) {
        // Trims before dispatch so leading whitespace cannot defeat the prefix checks; a null url
        // skips the trim and then throws on startsWith, which the catch swallows, so nothing
        // opens.
        try {
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
            }
            // App-scheme links go to startUri without a callback, so any branch there that only
            // reports through the callback does nothing from this path.
            if (url.startsWith("vistaktx://")) {
                startUri(context, url, null, eventStyle);
            } else if (url.startsWith("http")) {
                if(videoBean==null){
                    startWeb(context, url, null, null,null, true, false,eventStyle);
                }else {
                    // With a VideoBean the link opens the video page instead: mediaUrl lands under
                    // KEY_DATA and url under KEY_url.
                    startVideoDetailAct(context,videoBean.mediaUrl,url,videoBean.coverUrl,"");
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Dispatches on the method query parameter. Returns true only from branches with an explicit
     * return true; branches that start a screen without one fall through to return false, and
     * failed parses of numeric parameters land in the catch and also return false. Example: method
     * KTX_OpenMag with magId 12 calls getMagZine with start type 2 and returns true.
     */
    public static boolean startUri(Context context, String url, Callback<RefreshEvent> callback, String eventStyle) {
        // A null context returns false before any parsing.
        if (context == null) return false;
        try {
            Uri uri = Uri.parse(url);
            // A missing method yields null, which matches no branch and ends in return false.
            String method = uri.getQueryParameter("method");
            if ("KTX_OpenArticle".equals(method)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("articleId"))) {
                    // Both articleId and type must parse as ints; a missing type throws here, is
                    // caught, and the method returns false without opening anything.
                    int id = Integer.parseInt(uri.getQueryParameter("articleId"));
                    int articleType = Integer.parseInt(uri.getQueryParameter("type"));
                    getNewsDetailsDataForStart(context, id, articleType, eventStyle);
                    return true;
                }
            } else if ("KTX_OpenBuyMag".equals(method)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("magId"))) {
                    // Start type 1 opens the Mags tab when the magazine is owned and the buy
                    // screen otherwise; KTX_OpenMag below uses type 2 for the details page.
                    getMagZine(context, uri.getQueryParameter("magId"), 1, eventStyle);
                    return true;
                }
            } else if ("KTX_OpenBuyYearAcitvity".equals(method)) {
                // Consumes the link and reports it handled without opening anything.
                return true;
            } else if ("KTX_OpenMag".equals(method)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("magId"))) {
                    getMagZine(context, uri.getQueryParameter("magId"), 2, eventStyle);
                    return true;
                }
            } else if ("KTX_OpenPointDetail".equals(method)) {
                // This and most navigation branches below start a screen and then fall through to
                // return false.
                startPointDetailsAct(context);
            } else if ("KTX_OpenMags".equals(method)) {
                startMainWithPostion(context, Main_Mag, "KTX_OpenMags");
            } else if ("KTX_OpenMagPdfs".equals(method)) {
                startMainWithPostion(context, Main_Mag, "KTX_OpenMagPdfs");
            }else if ("KTX_OpenUserCenter".equals(method)) {
                startMainWithPostion(context, Main_Mine, "");
            } else if ("KTX_BuyYear".equals(method)) {
                // Uses the shared 200 ms guard: a KTX_BuyYear within 200 ms of the last guarded
                // tap returns false and sends no event. Example: taps at t=1000 and t=1150 differ
                // by 150, so the second is dropped; one at t=1250 passes.
                long curTime = System.currentTimeMillis();
                if (curTime - lastBackTime <= 200) {
                    return false;
                } else {
                    lastBackTime = curTime;
                    if (callback != null) {
                        // Event code 1 carries activityId as an Integer, or 0 when the parameter
                        // is absent; a non-numeric value throws into the catch, returning false
                        // after the guard time was already updated.
                        callback.call(uri.getQueryParameter("activityId")!=null?new RefreshEvent(1,new Integer(uri.getQueryParameter("activityId"))):new RefreshEvent(1,Integer.valueOf(0)));
                    }
                    return true;
                }
            } else if ("KTX_CloseShare".equals(method)) {
                // Callback codes sent from this method: 1 buy year, 2 close share, 3 login and
                // reload, 4 back refresh, 5 share url, 6 show share menu, 7 order placed, 8 buy
                // article; each is sent only when a callback was given.
                if (callback != null) {
                    callback.call(new RefreshEvent(2));
                }
                return true;
            } else if ("KTX_ShareUrl".equals(method)) {
                if (callback != null) {
                    // Code 5 forwards url, title, desc, imgurl and hidetype as raw strings, any of
                    // which may be null.
                    callback.call(new RefreshEvent(5, uri.getQueryParameter("url"), uri.getQueryParameter("title"),
                            uri.getQueryParameter("desc"), uri.getQueryParameter("imgurl"), uri.getQueryParameter("hidetype")));
                }
                return true;
            } else if ("KTX_ShowShareMenu".equals(method)) {
                if (callback != null) {
                    callback.call(new RefreshEvent(6));
                }
            } else if ("KTX_OpenExtraMags".equals(method)) {
                startMainWithPostion(context, Main_Mag, "KTX_OpenExtraMags");
            } else if ("KTX_MySubscription".equals(method)) {//我的特刊
                startSubscriptionHomeAct(context);
            } else if ("KTX_OpenCheckIn".equals(method)) {//签到
                startPointCenterAct(context);
            } else if ("KTX_OpenInvite".equals(method)) {//分享给朋友
                startShareAppAct(context);
            } else if ("KTX_OpenUrl".equals(method)) {
                // Recurses through startByUrl, so a nested app-scheme link is dispatched again
                // here, this time with no callback.
                startByUrl(context, uri.getQueryParameter("url"), null, eventStyle);
            } else if ("KTX_LoginAndReload".equals(method)) {
                if (callback != null) {
                    callback.call(new RefreshEvent(3));
                }
            } else if ("KTX_BackRefresh".equals(method)) {
                if (callback != null) {
                    callback.call(new RefreshEvent(4));
                }
            } else if ("KTX_OpenAppActivity".equals(method)) {//H5配置的主题页面
                if (!TextUtils.isEmpty(uri.getQueryParameter("activityId"))) {
                    // Only a non-empty activityId is parsed; a non-numeric value ends in the
                    // catch.
                    startThematicAct(context, Integer.parseInt(uri.getQueryParameter("activityId")));
                }
            } else if ("KTX_OpenMyBooks".equals(method)) {//我的书架
                startMainWithPostion(context, Main_BookShelf,null);

            } else if ("KTX_OpenSuverQuestion".equals(method)) {//编读往来评论
                startTopicAct(context);
            } else if ("KTX_OpenSuverQuestionDetail".equals(method)) {//编读往来评论详情
                if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                    // pushMessageId 0 and type -1 are fixed for links.
                    startTopicDetailsAct(context, Integer.parseInt(uri.getQueryParameter("id")), 0, -1);
                }
            } else if ("KTX_OpenAskEditor".equals(method)) {//问询记者
                startAskEditorAct(context);
            } else if ("KTX_OpenAskEditorDetail".equals(method)) {//问询记者详情
                if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                    startAskEditorDetailAct(context, Integer.parseInt(uri.getQueryParameter("id")));
                }
            } else if ("KTX_BuyProduct".equals(method)) {//订阅产品下单成功
                if (callback != null && !TextUtils.isEmpty(uri.getQueryParameter("orderId"))) {
                    // Code 7 is sent only with a callback and a non-empty, numeric orderId.
                    callback.call(new RefreshEvent(7, Integer.valueOf(Integer.parseInt(uri.getQueryParameter("orderId")))));
                }
            } else if ("KTX_WebLoadSuccess".equals(method)) {//H5页面加载结束

            } else if ("KTX_OpenCollect".equals(method)) {//文章收藏夹
                if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                    startCollectDetalisAct(context, Integer.parseInt(uri.getQueryParameter("id")));
                }
            } else if ("KTX_OpenBuyArticle".equals(method)) {//单篇购买 登录才行

                // Requires login; when UserUtil.isLogin reports false, nothing is sent and false
                // is returned.
                if (!UserUtil.isLogin(true, context)) return false;
                String articleId = uri.getQueryParameter("articleId");
                String magType = uri.getQueryParameter("magType");
                if (callback != null && !TextUtils.isEmpty(articleId)) {
                    // Integer.valueOf(magType) throws when magType is absent or non-numeric,
                    // ending in the catch with false even though the login check passed.
                    callback.call(new RefreshEvent(8, Integer.valueOf(articleId), Integer.valueOf(magType)));
                }
                return true;
            } else if ("KTX_OpenSimpleColumn".equals(method)) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                    startSimpleColumnContentAct(context, Integer.parseInt(uri.getQueryParameter("id")));
                }
                // Returns true even when id is empty and nothing opened.
                return true;
            } else if ("KTX_OpenBuyVIP".equals(method)) {//VIP服务价格列表
                startSubscriptionHomeAct(context, uri.getQueryParameter("activityIdKeys"));
                return true;
            } else if ("KTX_OpenVIP".equals(method)) {
                startMainWithPostion(context, Main_Vip,null);
                return true;
            } else if ("KTX_OpenPaidSubjectList".equals(method)) {//付费专题界面
                // id is parsed without an emptiness check, so a missing id goes to the catch;
                // KTX_OpenPaidSubject below opens the same screen the same way.
                startMagazineArticleListAct(context,Integer.parseInt(uri.getQueryParameter("id")));
            } else if ("KTX_OpenPaidSubject".equals(method)) {//付费专题内容界面
                startMagazineArticleListAct(context,Integer.parseInt(uri.getQueryParameter("id")));
            } else if ("KTX_OpenExp".equals(method)) {//成长值界面

                // The login-gated branches return false when not logged in; when logged in they
                // start their screen, or for line_click do nothing, and still fall through to
                // false.
                if (!UserUtil.isLogin(true, context)) return false;
                startAct(context, new Intent(context, GrowActivity.class));

            } else if ("line_range".equals(method)) {//划线笔记

                if (!UserUtil.isLogin(true, context)) return false;
                startAct(context, new Intent(context, LineNoteActivity.class));

            } else if ("line_click".equals(method)) {//仅要求登录

                if (!UserUtil.isLogin(true, context)) return false;


            }else if ("Toast".equals(method)) {//弹出Toast
                // Shows toastTip as given, which may be null.
                ToastUtil.showToast(uri.getQueryParameter("toastTip"));
            }

        } catch (Exception e) {
            // Every exception during dispatch is only logged; the caller sees false.
            Log.e("tag", e + "sssssss");
        }
        return false;
    }

    /**
     * 通过mag 启动阅读杂志
     */
    public static void getMagZine(Context context, String magId, int strartType, String eventStyle) {
        // Shows the loading view on BaseActivity hosts; onSuccess and onFailure each remove it
        // again.
        addLoadingView(context, true);
        RequestParams params = new RequestParams();
        params.put("magId", magId);
        HttpUtil.get(API.API_GET_mag_detail, params, new CustomerJsonHttpResponseHandler<Mag_detail>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, Mag_detail resultData) {
                addLoadingView(context, false);
                // A null result, a status other than 1, or a missing mag ends silently after the
                // loading view is gone.
                if (resultData == null || resultData.status != 1 || resultData.mag == null)
                    return;
                // Start type 1: an owned magazine opens the Mags tab with a marker chosen by
                // magType (1 KTX_OpenMags, 2 KTX_OpenExtraMags, else empty) and an unowned one
                // opens the buy screen. Start type 2 opens the details page. Other values do
                // nothing.
                switch (strartType){
                    case 1:
                        //已购买则启动主页
                        if (resultData.mag.isBuyMag == 1) {
                            if(resultData.mag.magType == 1){
                                ActUtil.startMainWithPostion(context, ActUtil.Main_Mag, "KTX_OpenMags");
                            }else if(resultData.mag.magType == 2){
                                ActUtil.startMainWithPostion(context, ActUtil.Main_Mag, "KTX_OpenExtraMags");
                            }else {
                                ActUtil.startMainWithPostion(context, ActUtil.Main_Mag,"");
                            }
                        } else {
                            ActUtil.startBuyMagzineAct(context, resultData.mag,eventStyle,null);
                        }
                        break;
                    case 2:
                        // No shared view is given, so no transition animation runs; isTag is
                        // false.
                        ActUtil.startMagzineDetailsAct(context, resultData.mag, null,false,eventStyle,false);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, Mag_detail errorResponse) {
                // Failure only clears the loading view; no message is shown from here.
                addLoadingView(context, false);
            }

            @Override
            protected Mag_detail parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // JSON that fails to parse becomes an empty Mag_detail instead of an error, which
                // onSuccess then rejects unless its status is 1.
                Mag_detail resultData = null;
                try {
                    resultData = JSonHelper.DeserializeJsonToObject(Mag_detail.class, rawJsonData);
                } catch (Exception ex) {
                    resultData = new Mag_detail();
                }
                return resultData;
            }

        }, context);

    }


    /**
     * Adding first removes any existing loading view, so repeated adds do not stack;
     * non-BaseActivity contexts are ignored and any exception is swallowed.
     */
    private static void addLoadingView(Context context, boolean isAdd) {
        try {
            if (context instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) context;
                if (isAdd) {
                    baseActivity.removeLoadingView(true);
                    baseActivity.addLoadingView();
                } else {
                    baseActivity.removeLoadingView(true);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 购买杂志
     * @param context
     * @param resultData
     * @param eventStyle
     * @param type
     */
    public static void startBuyMagzineAct(Context context, All_mag_page.MagListBean resultData,String eventStyle,String type) {
        // Null data returns before anything else.
        if (resultData == null)  return;
        Intent intent = new Intent(context, BuyMagzineActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a BuyMagzineActivity already in the task instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(DATA, resultData);
        // A caller's eventStyle wins; otherwise it is derived from magType: 1 gives KTX_ARTICLE, 2
        // HAOWAI_ARTICLE, 3 KTX_COLLECTION_ARTICLE, anything else NOMAL.
        if(!TextUtils.isEmpty(eventStyle)){
            intent.putExtra(KEY_eventStyle,eventStyle);
        }else {
            if(resultData!=null&&resultData.magType==1){
                intent.putExtra(KEY_eventStyle,"KTX_ARTICLE");
            }else if(resultData!=null&&resultData.magType==2){
                intent.putExtra(KEY_eventStyle,"HAOWAI_ARTICLE");
            }else if(resultData!=null&&resultData.magType==3){
                intent.putExtra(KEY_eventStyle,"KTX_COLLECTION_ARTICLE");
            }else {
                intent.putExtra(KEY_eventStyle,"NOMAL");
            }
        }
        // type may be null and is stored as such.
        intent.putExtra(KEY_Type, type);
        //判断登录
        if (!UserUtil.isLogin(true, context)) return;
        // Reached only after the login check passes; the Intent is built first but discarded when
        // the user is not logged in.
        startAct(context, intent);
    }

    /**
     * 我的收藏
     * @param context
     */
    public static void startMyCollectionAct(Context context) {
		startAct(context, new Intent(context, MyCollectionActivity.class));
	}


    /**
     * 搜索单品列表
     * @param context
     */
    public static void startSearchCollectionAct(Context context) {
        startAct(context, new Intent(context, SearchCollectionActivity.class));
    }

    /**
     * 阅读笔记
     * @param context
     */
    public static void startReadLogAct(Context context) {
        startAct(context, new Intent(context, ReadLogActivity.class));
    }

    /**
     * 边栏笔记和画线
     * @param context
     */
    public static void startLineNoteListAct(Context context) {
        startAct(context, new Intent(context, LineNoteListActivity.class));
    }

    /**
     * 收藏夹
     * @param context
     */
    public static void startCollectAct(Context context) {
        startAct(context, new Intent(context, CollectActivity.class));
    }

    /**
     * 收藏详情
     * @param context
     * @param id
     */
    public static void startCollectDetalisAct(Context context, int id) {
        Intent intent = new Intent(context, CollectDetalisActivity.class);
        // KEY_ID carries the collection id as an int.
        intent.putExtra(KEY_ID, id);
        startAct(context, intent);
    }


    /**
     * 优惠券列表
     * @param context
     * @param postion
     * @param data
     * @param other
     * @param activityId
     * @param id
     */
    public static void startCouponsAct(Activity context, int postion, String data,int other,int activityId,int id) {
        // Login is checked after the position extra is set; a failed check discards the Intent.
        Intent intent = new Intent(context, CouponsActivity.class);
        intent.putExtra(KEY_postion,postion);
        if (!UserUtil.isLogin(true, context)) return;
       
        // data, other, activityId and id are attached only for logged-in users, under KEY_DATA,
        // KEY_other, the literal activityId key and KEY_ID.
        intent.putExtra(KEY_DATA,data);
        intent.putExtra(KEY_other,other);
        intent.putExtra("activityId",activityId);
        intent.putExtra(KEY_ID,id);
        
        startAct(context, intent);
    }


    /**
     * 优惠券已使用 已过期
     * @param context
     */
    public static void startCouponsAct1(Context context) {
        startAct(context, new Intent(context, CouponsActivity1.class));
    }

    /**
     * 分享给朋友
     * @param context
     */
    public static void startShareAppAct(Context context) {
        startAct(context, new Intent(context, ShareAppActivity.class));
    }

    /**
     * 不可用优惠券
     * @param context
     */
    public static void startCouponsDisableAct(Context context) {
        startAct(context, new Intent(context, CouponsDisableActivity.class));
    }

    /**
     * 我的特刊
     * @param context
     */
    public static void startSubscriptionHomeAct(Context context) {
        // Opens without an activity filter; the overload below adds activityId, which is null when
        // a link omits activityIdKeys.
        if (!UserUtil.isLogin(true, context)) return;
       
        startAct(context, new Intent(context, SubscriptionHomeActivity.class));
    }

    /**
     * vip服务
     * @param context
     */
    public static void startSubscriptionHomeAct(Context context, String acticityId) {
        if (!UserUtil.isLogin(true, context)) return;
       
        Intent intent = new Intent(context, SubscriptionHomeActivity.class);
        // Stored as a String under the literal activityId key.
        intent.putExtra("activityId", acticityId);
        startAct(context, intent);
    }

    /**
     * 听文章
     * @param context
     */
    public static void startMusicAct(Context context) {
        // The host screen decides the mode: a ListNewsDetailsActivity gives type 1 with its mag
        // and article ids, a ReadActivity gives type 2 with its ids, and any other context gives
        // type 3 with both ids 0.
        Intent intent = new Intent(context, MusicActivity.class);

        if(context instanceof ListNewsDetailsActivity){
            intent.putExtra(KEY_Type, 1);
            ListNewsDetailsActivity listNewsDetailsActivity=(ListNewsDetailsActivity) context;
            intent.putExtra(KEY_MAGID, listNewsDetailsActivity.getDataMagId());
            intent.putExtra(KEY_articleId, listNewsDetailsActivity.getArticleId());
        }else if(context instanceof ReadActivity){
            intent.putExtra(KEY_Type, 2);
            ReadActivity readActivity=(ReadActivity) context;
            intent.putExtra(KEY_MAGID, readActivity.getMagId());
            intent.putExtra(KEY_articleId, readActivity.getArticleId());
        }else {
            intent.putExtra(KEY_Type, 3);
            intent.putExtra(KEY_MAGID, 0);
            intent.putExtra(KEY_articleId, 0);
        }

        startAct(context, intent);
    }

    /**
     * 待支付订单
     * @param context
     */
    public static void startWaitPayOrderAct(Context context) {
        // Login-gated; the flag is set only when the screen is about to open.
        if (!UserUtil.isLogin(true, context)) return;
       
        openWaitPayOrder=true;
        startAct(context, new Intent(context, WaitPayOrderActivity.class));
    }


    /**
     * 特殊流程页面跳转
     * @param activity
     * @param type
     * @param intent
     * @return
     */
    public static boolean startGuiAct(Activity activity, String type, Intent intent) {
        // Returns false for a null activity, when the guide flag is already set, or on any
        // exception.
        if (activity == null) {
            return false;
        }
        try {
            // Reads the flag named by type from the multi-process gui store, defaulting to false;
            // this method never writes it.
            boolean isOpen= MMKV.mmkvWithID("gui", MMKV.MULTI_PROCESS_MODE).getBoolean(type, false);//false 引导页面没有启动
            boolean inGui=false;
            if(!isOpen){//直接跳转到引导页面
                inGui=true;
                // The caller's Intent is retargeted to GuiActivity in place; its existing extras
                // are kept and type is added under KEY_Type.
                intent.setClass(activity, GuiActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(KEY_Type, type);
                ActUtil.startAct(activity, intent);
                // A fade replaces the default transition for the guide screen.
                activity.overridePendingTransition(R.anim.alpha_0to1, R.anim.alpha_1to0);
                // true means the guide was opened instead of the caller's target.
                return inGui;
            }

        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * 我的订阅记录
     * @param context
     */
    public static void startSubscriptionRecordAct(Context context) {
        startAct(context, new Intent(context, SubscriptionRecordActivity.class));
    }

    /**
     * 专题列表
     * @param context
     * @param id
     */
    public static void startThematicAct(Context context, int id) {
        Intent intent = new Intent(context, ThematicActivity.class);
        intent.putExtra(KEY_ID, id);
        startAct(context, intent);
    }

    /**
     * 消费记录
     * @param context
     */
    public static void startAccountDetailsAct(Context context) {
        startAct(context, new Intent(context, AccountDetailsActivity.class));
    }


    /**
     * 杂志详情
     * @param context
     * @param resultData
     * @param isSharedElement 是否共享元素
     * @param isTag
     */
	public static void startMagzineDetailsAct(Context context,All_mag_page.MagListBean resultData, View sharedView, boolean isSharedElement,String eventStyle,boolean isTag) {
        // Null data opens nothing; everything else runs inside a try that ignores failures.
        if (resultData == null) return;
        try {
        	Intent intent = new Intent(context, MagzineDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(DATA, resultData);
            intent.putExtra(KEY_Tag, isTag);
            if(!TextUtils.isEmpty(eventStyle)){
                intent.putExtra(KEY_eventStyle,eventStyle);
            }
            // A magazine counts as readable when it is owned or free.
            boolean isBuy = resultData.isBuyMag == 1||resultData.isfree == 1;
            // A local copy is checked unless a shared-element transition is requested for a
            // magazine that is neither owned nor free. The copy counts only when its DB row has
            // state 2, DownloadManager.checkVersion passes, and the column-detail JSON file loads.
            boolean isDownload = false;
            //要求共享元素且非免费未购买时不读取本地下载
            if (!isSharedElement || isBuy) {
                //有下载
                if (NewsApplication.dbManager.getDownloadMag(resultData.id) != null && NewsApplication.dbManager.getDownloadMag(resultData.id).state == 2 && DownloadManager.checkVersion(resultData.id)) {
                    // Loads the saved column detail from the magazine's folder only to confirm the
                    // file is readable; the parsed object is not passed on.
                    Mag_column_detail detail = JSonHelper.LoadFromFile(FileUtil.getMagPathById(resultData.id) + File.separatorChar + GlobleData.FILENAME_column_detail, Mag_column_detail.class);
                    if (detail != null) {
                        isDownload = true;
                    }
                }
            }

            //标识是否下载了杂志
            intent.putExtra(KEY_isDownload, isDownload);
            if(!isDownload){
                // Without a local copy, a new magazine goes straight to clickNewMag.
                if (resultData.isNew == 1) {
                    IsNewUtils.clickNewMag(resultData.magType, resultData.id);
                }
            }else {
                if(resultData.isNew == 1){
                    // With a local copy, the DB row's new flag is cleared first.
                    NewsApplication.dbManager.updateDownloadMagIsNew(resultData.id,0);
                    // clickNewMag is then called only when this magazine is the one IsNewUtils
                    // tracks for its magType: 1 checks NEWMAGID, 2 NEWHAOWAIID, any other
                    // NEWTEJIID.
                    boolean isBreak=false;
                    if (resultData.magType == 1) {
                        if (IsNewUtils.NEWMAGID == resultData.id) {
                            isBreak=true;
                        }
                    } else if (resultData.magType == 2) {
                        if (IsNewUtils.NEWHAOWAIID == resultData.id) {
                            isBreak=true;
                        }
                    }else {
                        if (IsNewUtils.NEWTEJIID == resultData.id) {
                            isBreak=true;
                        }
                    }

                    if(isBreak){
                        IsNewUtils.clickNewMag(resultData.magType, resultData.id);
                    }
                }

            }

            // The scene transition needs a shared view, an Activity context and the first open of
            // this magazine today. isShowSharedElement records the open as a side effect, so it is
            // evaluated last and only when the other two conditions hold; reordering would use up
            // the daily flag.
            if (sharedView != null && context instanceof Activity && isShowSharedElement(resultData.id)) {
                intent.putExtra(KEY_Type, 1);
                // The transition name is other, so the matching view in the target screen has to
                // carry the same transition name.
                ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedView, "other");
                ActivityCompat.startActivity(context, intent, activityOptionsCompat.toBundle());
            } else {
                // KEY_Type 0 marks a plain start; the transition branch above sets 1.
                intent.putExtra(KEY_Type, 0);
                startAct(context, intent);
            }
        } catch (Exception e) {

        }
	}


    /**
    * 判断杂志当天第一次打开，有共享元素动画
    */
    public static boolean isShowSharedElement(int magId) {
        // Per-magazine key in the magazine_flag store; the stored value joins today's date with
        // the id.
        String key = magId + "_mag_flag";
        String flag = MMKV.mmkvWithID("magazine_flag", MMKV.MULTI_PROCESS_MODE).getString(key, "");
        String time = DateUtil.getCurrentData() + "_" + magId;
        // A mismatch means no open was recorded today, so the new value is written and true is
        // returned. Example: for magId 7 the first call of a day writes the date joined to _7 and
        // returns true, later calls that day return false, and the first call the next day returns
        // true again.
        if (!time.equals(flag)) {
            MMKV.mmkvWithID("magazine_flag", MMKV.MULTI_PROCESS_MODE).putString(key, time);
            return true;
        }
        return false;
    }


    /**
     * 获取文章详情数据 启动文章详情
     * @param context
     * @param articleId
     * @param articleType
     * @param eventStyle
     */
    public static void getNewsDetailsDataForStart(final Context context, final int articleId, int articleType, String eventStyle) {
        // Shared 200 ms double-tap guard: returns without opening when the last guarded tap was
        // 200 ms ago or less, otherwise records this time.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackTime <= 200) {
            return;
        } else {
            lastBackTime = curTime;
        }

        // Builds a one-item list holding only id and articleType; the detail screen gets position
        // 0, no download, magId 0 and no magazine data, so the magType 3 reader path in
        // startListNewsDetailsAct is skipped.
        Mag_column_detail.ColumnListBean.ArticlesBean articlesBean=new Mag_column_detail.ColumnListBean.ArticlesBean();
        articlesBean.articleType=articleType;
        articlesBean.id=articleId;
        ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> articles=new ArrayList<>();
        articles.add(articlesBean);
        startListNewsDetailsAct(context, articles,0, false, 0,null,eventStyle,false,false);
    }

    /**
     * 通过杂志id，加载文章详情
     */
    public static void startArticleWithMag(final Context context, final int articleId, final int magId, final boolean isStartMagDetails, final boolean openMag,final Callback<Integer> callback) {
        // A finished local download, meaning DB state 2, a passing version check and a readable
        // column-detail file, is opened straight away; otherwise the column detail is fetched from
        // the server.
        try {
            //读取本地数据
            if (NewsApplication.dbManager.getDownloadMag(magId) != null && NewsApplication.dbManager.getDownloadMag(magId).state == 2 && DownloadManager.checkVersion(magId)) {
                Mag_column_detail detail = JSonHelper.LoadFromFile(FileUtil.getMagPathById(magId) + File.separatorChar + GlobleData.FILENAME_column_detail, Mag_column_detail.class);
                if (detail != null) {
                    ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> listNews=new ArrayList<>();
                    // isDownload true admits every article, so locked ones in a downloaded copy
                    // are included.
                    getNewsAllList(listNews,detail,true);
                    int postion = getNewsPostion(listNews, articleId);
                    // isStartMagDetails decides whether the magazine data is passed; on this local
                    // path openMag is forwarded only with it, while the remote path forwards
                    // openMag in both cases.
                    if (isStartMagDetails) {
                        startListNewsDetailsAct(context, listNews,postion, true, magId, detail.mag,null,false,openMag);
                    } else {
                        startListNewsDetailsAct(context, listNews,postion, true, magId,null,null,false,false);
                    }
                    // The local path returns without invoking the callback; only the remote path
                    // reports 1 or 2.
                    return;
                }
            }
            //重新加载
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).removeLoadingView(true);
                ((BaseActivity) context).addLoadingView();
                ((BaseActivity) context).setReloadViewGone();
            }
            // Just above, the loading view was reset and the reload view hidden on BaseActivity
            // hosts; both callbacks remove the loading view with removeLoadingView(false).
            RequestParams params = new RequestParams();
            params.put("magId", magId);
            HttpUtil.get(API.API_GET_mag_column_detail, params, new CustomerJsonHttpResponseHandler<Mag_column_detail>() {

                @Override
                public void onSuccess(int statusCode, Header[] responseHeaders, String rawData, Mag_column_detail resultData) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).removeLoadingView(false);
                    }
                    try {
                        // Success needs status 1 and at least one column; anything else is
                        // reported as code 2.
                        if (resultData != null && resultData.status == 1 && resultData.columnList != null && resultData.columnList.size() > 0) {
                            ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> listNews=new ArrayList<>();
                            // isDownload is false here, so locked article types need the magazine
                            // to be free or owned.
                            getNewsAllList(listNews,resultData,false);
                            int postion = getNewsPostion(listNews, articleId);
                            if (isStartMagDetails) {
                                startListNewsDetailsAct(context, listNews,postion, false, magId, resultData.mag,null,false,openMag);
                            } else {
                                startListNewsDetailsAct(context,listNews,postion, false, magId,null,null,false,openMag);
                            }
                            // Code 1 is sent after the detail screen was started.
                            if (callback != null) {
                                callback.call(1);//文章正常
                            }
                        } else {
                            if (callback != null) {
                                callback.call(2);//文章被删除
                            }
                        }
                    } catch (Exception ex) {
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] responseHeaders, Throwable throwable, String responseString, Mag_column_detail resultData) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).removeLoadingView(false);
                    }
                    // A network failure reports code 2, the same as a missing article.
                    if (callback != null) {
                        callback.call(2);
                    }
                }

                @Override
                protected Mag_column_detail parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Unparseable JSON becomes an empty Mag_column_detail, which onSuccess reports
                    // as code 2 unless it carries status 1 and columns.
                    Mag_column_detail resultData = null;
                    try {
                        resultData = JSonHelper.DeserializeJsonToObject(Mag_column_detail.class, rawJsonData);
                    } catch (Exception ex) {
                        resultData = new Mag_column_detail();
                    }
                    return resultData;

                }

            }, context);

        } catch (Exception ex) {

        }
    }

    /**
     * Linear search for the first article with this id; when none matches, the list is empty, or
     * the list is null, the result is 0, so the reader opens on the first entry. Example: ids [5,
     * 9, 12] with articleId 12 give 2, and articleId 7 gives 0.
     */
    public static int getNewsPostion(ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> listNews,int articleId) {
        int massage = 0;
        try {
            if (listNews.size() > 0) {
                for (int i = 0; i < listNews.size(); i++) {
                    if (listNews.get(i).id == articleId) {
                        massage = i;
                        break;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return massage;
    }


    /**
     * 汇总杂志各栏目中可阅读的文章
     * @param listNews
     * @param resultData
     * @param isDownload 是否下载
     * @return
     */
    public static ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> getNewsAllList(ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> listNews, Mag_column_detail resultData,boolean isDownload) {
        // The given list is cleared and refilled, and that same list is returned; a null list gets
        // a fresh one, which is visible only through the return value.
        try {
            if(listNews==null){
                listNews = new ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>();
            }else {
                listNews.clear();
            }
            // A null columnList or mag throws, the catch keeps whatever was added so far, and that
            // partial list is returned.
            for (Mag_column_detail.ColumnListBean columnListBean : resultData.columnList) {
                if (columnListBean.articles != null && columnListBean.articles.size() > 0) {
                    for (Mag_column_detail.ColumnListBean.ArticlesBean article : columnListBean.articles) {
                        if (article != null) {
                            //正常文章类型
                            if (resultData.mag.magType == 3 || article.articleType ==1 || article.articleType ==4||article.articleType ==6||article.articleType ==3) {
                                // Kept regardless of purchase: every article of a magType 3
                                // magazine, and articles of type 1, 3, 4 or 6.
                                listNews.add(article);
                            } else {
                                // Other types need the magazine to be free, bought, or read from a
                                // download. Example: articleType 2 in a magazine with isfree 0 and
                                // isBuyMag 0 is kept only when isDownload is true.
                                if(resultData.mag.isfree == 1 || resultData.mag.isBuyMag == 1||isDownload){
                                    listNews.add(article);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return listNews;
    }

    /**
     * 启动文章详情
     *
     * @param context
     * @param listNews
     * @param postion
     * @param isDownload
     * @param magId
     * @param eventStyle
     * @param other
     * @param type
     */
    public static void startListNewsDetailsAct(Context context, ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> listNews, int postion, boolean isDownload, int magId, All_mag_page.MagListBean resultData,String eventStyle,boolean other,boolean type) {

        // magType 3 magazines open ReadActivity instead; any exception in this block falls through
        // to the normal detail screen below.
        if (resultData != null && resultData.magType == 3) {
            try {
                // When a reading log exists for this magazine, card is true only if the saved
                // chapterPosition equals the requested position. Example: saved 4 with postion 4
                // gives true, postion 5 gives false; without a log, card is false.
                if (MMKV.mmkvWithID("vbookreadlog").getBoolean("vbookreadlog_" + resultData.id, false)) {
                    boolean card = false;//卡片
                    if (MMKV.mmkvWithID("vbookreadlog_" + resultData.id).getInt("chapterPosition_" + resultData.id, 0) == postion) {
                        card = true;
                    }
                    startReadNewsDetailsAct(context, listNews, postion, isDownload, resultData, card);
                } else {
                    startReadNewsDetailsAct(context, listNews, postion, isDownload, resultData, false);
                }
                // Skips the detail screen once ReadActivity was requested.
                return;
            } catch (Exception ex) {

            }
        }
        // The whole list travels with the start position; other and type are booleans stored under
        // KEY_other and KEY_Type.
        Intent intent = new Intent(context, ListNewsDetailsActivity.class);
        intent.putExtra(DATA, listNews);
        intent.putExtra(KEY_postion, postion);
        intent.putExtra(KEY_isDownload, isDownload);
        intent.putExtra(KEY_MAGID, magId);
        intent.putExtra(KEY_other, other);
        // KEY_magData may be null.
        intent.putExtra(KEY_magData, resultData);
        intent.putExtra(KEY_Type, type);
        if(!TextUtils.isEmpty(eventStyle)){
            intent.putExtra(KEY_eventStyle,eventStyle);
        }
        startAct(context, intent);
    }

    /**
     * 根据文章id 启动文章详情Activity
     *
     * @param context
     * @param articleId
     * @param lineId
     * @param eventStyle
     */
    public static void startNewsDetailsByLineNoteAct(final Context context, final int articleId,final int articleType, int lineId, String eventStyle){
        // Same one-item list as getNewsDetailsDataForStart, but without the double-tap guard and
        // with lineId stored under the literal lineId key.
        Mag_column_detail.ColumnListBean.ArticlesBean articlesBean=new Mag_column_detail.ColumnListBean.ArticlesBean();
        articlesBean.articleType=articleType;
        articlesBean.id=articleId;
        ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> articles=new ArrayList<>();
        articles.add(articlesBean);
        Intent intent = new Intent(context, ListNewsDetailsActivity.class);
        intent.putExtra(DATA, articles);
        intent.putExtra(KEY_postion, 0);
        intent.putExtra(KEY_isDownload, false);
        intent.putExtra(KEY_MAGID, 0);
        intent.putExtra(KEY_other, false);
        intent.putExtra("lineId", lineId);
        intent.putExtra(KEY_Type, false);
        if(!TextUtils.isEmpty(eventStyle)){
            intent.putExtra(KEY_eventStyle,eventStyle);
        }
        startAct(context, intent);
    }

    /**
     * 根据文章id 启动文章详情Activity
     *
     * @param context
     * @param articleId
     * @param pdfId
     * @param eventStyle
     */
    public static void startNewsDetailsByPDFAct(final Context context, final int articleId,int pdfId,final int articleType, String eventStyle){
        // Same fixed extras as the line-note variant, without lineId.
        Mag_column_detail.ColumnListBean.ArticlesBean articlesBean=new Mag_column_detail.ColumnListBean.ArticlesBean();
        articlesBean.articleType=articleType;
        articlesBean.id=articleId;
        ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> articles=new ArrayList<>();
        articles.add(articlesBean);
        Intent intent = new Intent(context, ListNewsDetailsActivity.class);
        intent.putExtra(DATA, articles);
        intent.putExtra(KEY_postion, 0);
        intent.putExtra(KEY_isDownload, false);
        intent.putExtra(KEY_MAGID, 0);
        intent.putExtra(KEY_other, false);
        intent.putExtra(KEY_Type, false);
        if(!TextUtils.isEmpty(eventStyle)){
            intent.putExtra(KEY_eventStyle,eventStyle);
        }
        startAct(context, intent);
    }

    /**
     * Opens the magType 3 reader; isJump is stored under KEY_isNeedLocation.
     */
    public static void startReadNewsDetailsAct(Context context, ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> listNews, int postion, boolean isDownload, All_mag_page.MagListBean resultData, boolean isJump) {
        try {
            Intent intent = new Intent(context,ReadActivity.class);
            intent.putExtra(DATA, listNews);
            intent.putExtra(KEY_postion, postion);
            intent.putExtra(KEY_isDownload, isDownload);
            intent.putExtra(KEY_isNeedLocation, isJump);
            intent.putExtra(KEY_magData, resultData);
           
            // From an Activity the reader is started for a result with request code 100, so the
            // result comes back to that Activity's onActivityResult; this path skips startAct's
            // retry. Other contexts start it through startAct and get no result.
            if(context instanceof Activity){
                ((Activity) context).startActivityForResult(intent, 100);
            }else {
                startAct(context, intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 查看图片
     * @param context
     * @param url
     * @param imgUrls
     * @param articlesBean
     */
    public static void startPhotoAct(Context context, String url, String[] imgUrls, Mag_column_detail.ColumnListBean.ArticlesBean articlesBean) {
        // url is stored under the literal url key and imgUrls under the literal data key;
        // articlesBean may be null.
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra("url", url);// 图片当前地址
        intent.putExtra("data", imgUrls);// 所有图片地址
        intent.putExtra(KEY_article, articlesBean);
        startAct(context, intent);
    }

    /**
     * 点击图片放大
     *
     * @param context
     * @param url
     * @param imgUrls
     */
    public static void startPhotoAct(Context context, String url, String[] imgUrls) {
        // Shared 200 ms double-tap guard; the four-argument overload above has none.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackTime <= 200) {
            return;
        } else {
            lastBackTime = curTime;
        }
        startPhotoAct(context, url, imgUrls, null);
    }

    /**
     * 启动所有图片  文章
     *
     * @param context
     */
    public static void startArticleImgsAct(Context context, int data, boolean isDownload, int magId) {
        // Same shared guard; data is the article id as an int under KEY_DATA.
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackTime <= 200) {
            return;
        } else {
            lastBackTime = curTime;
        }
        Intent intent = new Intent(context, ArticleImgsActivity.class);
        intent.putExtra(KEY_DATA, data);// 文章id
        intent.putExtra(KEY_isDownload, isDownload);
        intent.putExtra(KEY_MAGID, magId);
        startAct(context, intent);
    }

    /**
     * 消息列表
     *
     * @param context
     * @param type    0全部消息  1回复消息  2系统消息  3点赞消息
     */
    public static void startMessageAct(Context context, int type) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(MESSAGE_TYPE, type);
        startAct(context, intent);
    }

    /**
     * 下载杂志页面
     */
    public static void startDownloadMangerAct(Context context, int type) {
        // type is stored under KEY_postion.
        Intent intent = new Intent(context, DownloadMangerActivity.class);
        intent.putExtra(KEY_postion, type);
        startAct(context, intent);
    }


    /**
     * 启动积分中心
     *
     * @param context
     */
    public static void startPointCenterAct(Context context) {
        startAct(context, new Intent(context, PointCenterActivity.class));
    }

    /**
     * 积分收支明细
     * @param context
     */
    public static void startPointDetailsAct(Context context) {
        startAct(context, new Intent(context, PointDetailsActivity.class));
    }


    /**
     * 文章评论页面
     *
     * @param context
     * @param articleId
     */
    public static void startArticleCommentAct(Context context, int articleId) {
        Intent intent = new Intent(context, ArticleCommentActivity.class);
        intent.putExtra(KEY_articleId, articleId);
        startAct(context, intent);
    }

    /**
     * 评论详情
     * @param context
     * @param commentId
     * @param articleId
     */
    public static void startCommentDetailsAct(Context context, int commentId, int articleId) {
        // The comment id goes under KEY_ID and the article id under KEY_DATA.
        Intent intent = new Intent(context, CommentDetailsActivity.class);
        intent.putExtra(KEY_ID, commentId);
        intent.putExtra(KEY_DATA, articleId);
        startAct(context, intent);
    }

    /**
     * 支付成功
     *
     * @param context
     * @param redeemId
     */
    public static void startPaySuccessAct(Context context, int redeemId) {
        // Rejects zero and negative ids except the BalanceBuyID sentinel. Example: 0 and -5
        // return, while -1000 and 17 open the screen.
        if(redeemId<=0&&redeemId!=BalanceBuyID){
            return;
        }
        Intent intent = new Intent(context, PaySuccessActivity.class);
        intent.putExtra(KEY_ID, redeemId);
        startAct(context, intent);
    }

    /**
     * 激活码页面
     *
     * @param context
     */
    public static void startChargeCodeAct(Context context) {
        startAct(context, new Intent(context, ChargeCodeActivity.class));
    }

    /**
     * 搜索页面
     *
     * @param context
     */
    public static void startSearchAct(Context context, String keywords) {
        // keywords may be null.
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_DATA, keywords);
        startAct(context, intent);
    }

    /**
     * 启动编读往来
     *
     * @param context
     */
    public static void startTopicAct(Context context) {
        startAct(context, new Intent(context, TopicActivity.class));
    }

    /**
     * Defaults the flag to false.
     */
    public static void startAskEditorAskAct(Context context) {
        startAskEditorAskAct(context, false);
    }

    /**
     * 启动问询记者提问
     *
     * @param context
     */
    public static void startAskEditorAskAct(Context context, boolean b) {
        Intent intent = new Intent(context, AskEditorAskActivity.class);
        // The boolean goes under KEY_DATA.
        intent.putExtra(KEY_DATA, b);
        startAct(context, intent);
    }

    /**
     * 启动问询记者
     *
     * @param context
     */
    public static void startAskEditorAct(Context context) {
        startAct(context, new Intent(context, AskEditorActivity.class));
    }

    /**
     * 启动我的问询记者提问列表
     *
     * @param context
     */
    public static void startAskEditorMineAct(Context context) {
        startAct(context, new Intent(context, AskEditorMineActivity.class));
    }

    public static void startShareArticlePicAct(Context context, ShareArticlePic pic){
        // pic must not be null: its title and articleId are read for analytics before the screen
        // opens, and nothing here catches the exception.
        MobclickAgentUtils.mobclick_articledetails_sharepic(context,pic.title,pic.articleId);
        Intent intent = new Intent(context, ShareArticlePicActivity.class);
        intent.putExtra(KEY_DATA, pic);
        startAct(context, intent);
    }

    /**
     * 启动问询记者详情
     *
     * @param context
     */
    public static void startAskEditorDetailAct(Context context, int id) {
        Intent intent = new Intent(context, AskEditorDetailActivity.class);
        intent.putExtra(KEY_ID, id);
        startAct(context, intent);
    }

    /**
     * 启动编读往来详情
     *
     * @param context
     */
    public static void startTopicDetailsAct(Context context, int id, int pushMessageId, int type) {
        Intent intent = new Intent(context, TopicDetailsActivity.class);
        intent.putExtra(KEY_ID, id);
        // pushMessageId goes under KEY_Type and type under KEY_Tag; startUri passes 0 and -1.
        intent.putExtra(KEY_Type, pushMessageId);
        intent.putExtra(KEY_Tag, type);
        startAct(context, intent);
    }

    /**
     * vip所有杂志
     *
     * @param context
     */
    public static void startVIPAllMagAct(Context context, int type) {
        // type goes under KEY_Type.
        Intent intent = new Intent(context, VIPAllMagActivity.class);
        intent.putExtra(KEY_Type, type);
        startAct(context, intent);
    }

    /**
     * 书架收藏
     */
    public static void startBookShelfCollectionAct(Context context) {
        startAct(context, new Intent(context, BookShelfCollectionActivity.class));
    }


    /**
     * 单篇栏目
     */
    public static void startSimpleColumnContentAct(Context context, int id) {
        Intent intent = new Intent(context, SimpleColumnContentActivity.class);
        intent.putExtra(KEY_ID, id);
        startAct(context, intent);
    }

    /**
     * 专题内容
     */
    public static void startMagazineArticleListAct(Context context, int id) {
        Intent intent = new Intent(context, MagazineArticleListActivity.class);
        intent.putExtra(KEY_ID, id);
        startAct(context, intent);
    }

    /**
     * 根据渠道启动应用市场
     *
     * @param context
     */
    public static void startAppMarketWithChannelName(Activity context) {
        // Picks a store app by the build channel name and opens the app-detail market URI
        // restricted to that store's package. An unknown channel, or a start that throws, falls
        // back to startAppMarketWithSystem.
        try {
            String appMackage = null;
            // Each channel name maps to one store package; baidu and _android share an entry.
            if ("yingyongbao".equals(NewsApplication.channelName)) {
                appMackage = "com.tencent.android.qqdownloader";
            } else if ("oppo".equals(NewsApplication.channelName)) {
                appMackage = "com.oppo.market";
            } else if ("lenovo".equals(NewsApplication.channelName)) {
                appMackage = "com.lenovo.leos.appstore";
            } else if ("miezu".equals(NewsApplication.channelName)) {
                appMackage = "com.meizu.mstore";
            } else if ("huawei".equals(NewsApplication.channelName)) {
                appMackage = "com.huawei.appmarket";
            } else if ("samsung".equals(NewsApplication.channelName)) {
                appMackage = "com.sec.android.app.samsungapps";
            } else if ("xiaomi".equals(NewsApplication.channelName)) {
                appMackage = "com.xiaomi.market";
            } else if ("_360".equals(NewsApplication.channelName)) {
                appMackage = "com.qihoo.appstore";
            } else if ("vivo".equals(NewsApplication.channelName)) {
                appMackage = "com.bbk.appstore";
            } else if ("baidu".equals(NewsApplication.channelName)
                    || "_android".equals(NewsApplication.channelName)) {
                appMackage = "com.baidu.appsearch";
            } else if ("snappea".equals(NewsApplication.channelName)) {
                appMackage = "com.wandoujia.phoenix2";
            } else if ("_91".equals(NewsApplication.channelName)) {
                appMackage = "com.dragon.android.pandaspace";
            } else if ("sogou".equals(NewsApplication.channelName)) {
                appMackage = "com.sogou.androidtool";
            } else if ("smartisan".equals(NewsApplication.channelName)) {
                appMackage = "com.smartisanos.appstore";//锤子市场
            } else if ("appchina".equals(NewsApplication.channelName)) {
                appMackage = "com.yingyonghui.market";//应用汇
            } else if ("coolpad".equals(NewsApplication.channelName)) {
                appMackage = "com.yulong.android.coolmart";//酷派
            } else if ("gionee".equals(NewsApplication.channelName)) {
                appMackage = "com.gionee.aora.market";//金立
            } else if ("honor".equals(NewsApplication.channelName)) {
                appMackage = "com.hihonor.appmarket";
            }
            if(!TextUtils.isEmpty(appMackage)){
                // The market details URI names the app's own package id; setPackage limits
                // resolution to the chosen store.
                String uri = "market://details?id=com.almelia.news";
                Uri url = Uri.parse(uri);
                Intent i = new Intent(Intent.ACTION_VIEW,
                        url);
                i.setPackage(appMackage);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity is called directly instead of through startAct, so when the store
                // is not installed the exception reaches the catch below and triggers the next
                // fallback.
                context.startActivity(i);
            }else {
                startAppMarketWithSystem(context);
            }

        } catch (Exception e) {
            startAppMarketWithSystem(context);
        }
    }

    /**
     * Second fallback: picks a store by device make through PhoneManager.isTypePhone, then falls
     * back to startAppMarket when no make matches or the start throws.
     */
    private static void startAppMarketWithSystem(Activity context) {
        // 根据机型启动应用市场
        try {
            String appMackage = null;
            if (PhoneManager.isTypePhone("huawei")) {
                //华为
                appMackage = "com.huawei.appmarket";
            } else if (PhoneManager.isTypePhone("oppo")) {
                //oppo
                appMackage = "com.oppo.market";
            } else if (PhoneManager.isTypePhone("vivo")) {
                //vivo
                appMackage = "com.bbk.appstore";
            } else if (PhoneManager.isTypePhone("xiaomi")) {
                //小米
                appMackage = "com.xiaomi.market";
            } else if (PhoneManager.isTypePhone("meizu")) {
                //魅族
                appMackage= "com.meizu.mstore";
            } else if (PhoneManager.isTypePhone("samsung")) {
                //三星
                appMackage = "com.sec.android.app.samsungapps";
            } else if (PhoneManager.isTypePhone("lenovo")) {
                //联想
                appMackage = "com.lenovo.leos.appstore";
            } else if (PhoneManager.isTypePhone("smartisan")) {
                //锤子
                appMackage = "com.smartisanos.appstore";//锤子市场
            } else if (PhoneManager.isTypePhone("honor")) {
                //荣耀
                appMackage = "com.hihonor.appmarket";
            }
            if(!TextUtils.isEmpty(appMackage)){
                String uri = "market://details?id=com.almelia.news";
                Uri url = Uri.parse(uri);
                Intent i = new Intent(Intent.ACTION_VIEW,
                        url);
                i.setPackage(appMackage);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else {
                startAppMarket(context);
            }
        } catch (Exception e) {
            startAppMarket(context);
        }
    }

    /**
     * Last fallback: lets the system pick any app that handles the market URI, and shows a toast
     * when none does.
     */
    private static void startAppMarket(Activity context) {
        // 不指定包名启动应用市场
        try {
            String uri = "market://details?id=com.almelia.news";
            Uri url = Uri.parse(uri);
            Intent i = new Intent(Intent.ACTION_VIEW,url);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e1) {
            ToastUtil.showToast("您的手机没有安装Android应用市场");
        }

    }
    /**
     * 启动启动页
     */
    public static void startFlashAct(Context context, String data) {
        // Combines CLEAR_TOP and SINGLE_TOP with REORDER_TO_FRONT, plus NEW_TASK so the splash
        // screen can start from a non-Activity context.
        Intent intent = new Intent(context, FlashActivity.class);
        intent.putExtra(DATA,data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startAct(context, intent);
    }

    /**
     * 启动登录页
     *
     * @param context
     */
    public static void startLoginAct(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing LoginActivity instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startAct(context, intent);
    }

    /**
     * 账号密码登录
     * @param context
     */
    public static void startLoginPasswordAct(Context context) {
        startAct(context, new Intent(context, LoginPasswordActivity.class));
    }

    /**
     * 意见反馈
     * @param context
     */
    public static void startFeedbackAct(Context context) {
        startAct(context, new Intent(context, FeedbackActivity.class));
    }

    /**
     * 意见反馈列表
     */
    public static void startFeedbackListAct(Context context) {
        startAct(context, new Intent(context, FeedbackListActivity.class));
    }

    /**
     * 阅读时长
     */
    public static void startReadTimeAct(Context context) {
        startAct(context, new Intent(context, ReadTimeActivity.class));
    }


    /**
     * 阅读时长兑换
     */
    public static void startReadTimeRedeemAct(Context context) {
        startAct(context, new Intent(context, ReadTimeRedeemActivity.class));
    }


    /**
     * 启动注册
     *
     * @param context
     * @param registType
     *                   PNV_TYPE  跳入页面显示phone_number_verification
     *                   BIND_TYPE  跳入页面显示bind_phone_number
     *                   REGIST_TYPE 跳入页面显示regist_phone_number
     */
    public static void startRegisteAct(Context context, String registType) {
        // Same as the three-argument form with no third-party data.
        startRegisteAct(context, registType, null);
    }

    /**
     * 启动注册
     *
     * @param context
     * @param callType
     * @param other
     */
    public static void startRegisteAct(Context context, String callType, OtherRegiste other) {
        Intent intent = new Intent(context, RegisteActivity.class);
        // other is attached only when present; callType is always stored under call_type, the
        // CALL_TYPE value.
        if (other != null) {
            intent.putExtra("other", other);
        }
        intent.putExtra("call_type", callType);
        startAct(context, intent);
    }

    /**
     * 启动Activity
     *
     * @param context
     * @param intent
     */
    private static void startAct(Context context, Intent intent) {
        // Every launcher funnels here. The first attempt uses the Intent as built; if it throws,
        // for example when a non-Activity context starts an activity without
        // FLAG_ACTIVITY_NEW_TASK, the flag is added and the start is retried once. A second
        // failure is only logged, so callers never see an exception from here, and the flag stays
        // on the caller's Intent.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("Tag", e.toString());
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e("Tag", ex.toString());
            }
        }
    }

    /**
     * 启动Activity
     *
     * @param context
     * @param target
     */
    private static void startAct(Context context, Class<?> target) {
        // Shortcut for screens with no extras; delegates to the Intent form.
        try {
            startAct(context, new Intent(context, target));
        } catch (Exception ex) {

        }
    }

    /**
     * 热门推荐
     *
     * @param context
     * @param postion
     * @param id
     */
    public static void startHotRecommendAct(Context context, int postion, int id) {
        Intent intent = new Intent(context, HotRecommendActivity.class);
        // postion goes under KEY_Type and id under KEY_other.
        intent.putExtra(KEY_Type, postion);
        intent.putExtra(KEY_other, id);
        startAct(context, intent);
        // The custom open animation is applied right after the start, which only an Activity can
        // do.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_exit_anim);
        }
    }

    /**
     * 启动设置页
     */
    public static void startSetingAct(Context context) {
        startAct(context, SettingActivity.class);
    }

    /**
     * 启动关于页面
     *
     * @param context
     */
    public static void startAboutAct(Context context) {
        startAct(context, AboutActivity.class);
    }

    /**
     * 启动账号绑定状态页
     */
    public static void startPhoneBindStatusAct(Context context) {
        startAct(context, PhoneBindStatusActivity.class);
    }

    /**
     * 退出登录
     */
    public static void startLogoutAct(Context context) {
        startAct(context, LogoutActivity.class);
    }

    /**
     * 启动好友排行榜页
     */
    public static void startFriendsListsAct(Context context) {
        startAct(context, FriendsListActivity.class);
    }

    /**
     * 个人反馈记录列表
     * @param context
     */
    public static void startMyFeedbackAct(Context context) {
        startAct(context, FeedbackMineActivity.class);
    }

    /**
     * 外部视频播放页
     *
     * @param activity
     * @param shareElementView
     */
    public static void startVideoDetailAct(Activity activity,View shareElementView,int type,String url, String title) {
        // Mode 1 of the video page: KEY_Type 1, type under KEY_Tag, url under KEY_url and title
        // under KEY_title.
        Intent intent = new Intent(activity, AdDetailVideoWebActivity.class);
        intent.putExtra(KEY_Type, 1);
        intent.putExtra(KEY_Tag, type);
        intent.putExtra(KEY_url, url);
        intent.putExtra(KEY_title, title);

        ActUtil.startAct(activity, intent);
        // Calls overridePendingTransition without a check, since activity is already an Activity.
        activity.overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_exit_anim);
    }

    /**
     * Mode 0 of the video page: title under KEY_DATA, video under KEY_url, cover under KEY_cover
     * and content under KEY_title; callers in this class pass mediaUrl as title and a link as
     * video.
     */
    public static void startVideoDetailAct(Context context, String title, String video, String cover, String content) {
        Intent intent = new Intent(context, AdDetailVideoWebActivity.class);
        intent.putExtra(KEY_Type, 0);
        intent.putExtra(KEY_DATA, title);
        intent.putExtra(KEY_url, video);
        intent.putExtra(KEY_cover, cover);
        intent.putExtra(KEY_title, content);

        ActUtil.startAct(context, intent);
        // The open animation is applied only for Activity contexts.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_open_enter_anim, R.anim.activity_open_exit_anim);
        }

    }

    /**
     * 启动pdf详情
     * @param context
     * @param resultData
     */
    public static void startPdfDetailsAct(Context context, All_mag_page.MagListBean resultData) {
        // Passes the magazine data under DATA as given, without a null check.
        Intent intent = new Intent(context, PdfDetailsActivity.class);
        intent.putExtra(DATA, resultData);
        startAct(context, intent);
    }
}
