/*
 * Reports user actions as Umeng MobclickAgent events. Nearly every method fixes an event name and
 * may build a string-to-string attribute map from its arguments. It then hands both to the private
 * sendMobClick, which picks the map or no-map onEvent overload and catches any Exception so
 * analytics cannot interrupt the caller. mobclickWeb and mobclickShare call MobclickAgent directly
 * instead. sendWebopenapp_subscriptionlogin first checks a date stored in MMKV, then fetches the
 * user's subscription over HTTP and reports from the response callback.
 */
package com.almelia.news.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.almelia.news.common.API;
import com.almelia.news.model.User_subscription_home;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class MobclickAgentUtils {

    /**
     * 点击了web
     *
     * @param context
     * @param name
     * @param title
     * @param id
     */
    public static void mobclickWeb(Context context, String name, String title, int id) {
        // The id becomes text through + "", and a null title becomes the string "null" rather than
        // failing.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id + "");
        map.put("标题", title + "");
        // The event name is built by plain appending, so name "Home" gives "click_webHome" with no
        // separator. This call has no try/catch, unlike sendMobClick, so an exception from onEvent
        // reaches the caller.
        MobclickAgent.onEvent(context, "click_web" + name, map);
    }


    /**
     * 点击了分享
     *
     * @param context
     * @param type       1文章分享 2文章WEB分享 其他
     * @param tripartite
     */
    public static void mobclickShare(Context context, int type, String tripartite) {
        HashMap<String, String> map = new HashMap<>();
        // A null tripartite is stored as a null map value; it is not turned into text with + ""
        // the way other methods do.
        map.put("tripartite", tripartite);//第三方
        // Types 1 and 2 each have their own event. Every other value, including 0 and negatives,
        // is counted under the shared else event.
        if (type == 1) {
            MobclickAgent.onEvent(context, "click_share_news", map);
        } else if (type == 2) {
            MobclickAgent.onEvent(context, "click_share_web", map);
        } else {
            MobclickAgent.onEvent(context, "click_share_else", map);
        }
    }

    /**
     * 首页——精选
     *
     * @param context
     */
    public static void mobclick_tab_selected(Context context) {
        String mobName = "click_tab_selected";
        // Passing null makes sendMobClick use the onEvent overload without attributes; the tab and
        // simple click methods that follow rely on the same path.
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页——开始杂志
     *
     * @param context
     */
    public static void mobclick_tab_mag(Context context) {
        String mobName = "click_tab_mag";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页——订阅
     *
     * @param context
     */
    public static void mobclick_tab_sub(Context context) {
        String mobName = "click_tab_sub";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页——我的
     *
     * @param context
     */
    public static void mobclick_tab_mine(Context context) {
        String mobName = "click_tab_mine";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页——精选——查看更多
     *
     * @param context
     */
    public static void mobclick_select_more(Context context) {
        String mobName = "click_select_more";
        sendMobClick(context, mobName, null);
    }

    /**
     * 主页 - 专题模块
     *
     * @param context
     */
    public static void mobclick_main_topic(Context context) {
        String mobName = "click_main_topic";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页-精选-专栏
     *
     * @param context
     */
    public static void mobclick_main_simplecolumn(Context context) {
        String mobName = "click_main_simplecolumn";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页-精选-专栏-详情点击
     *
     * @param context
     */
    public static void mobclick_main_simplecolumn_detail(Context context, String title, String id) {
        String mobName = "click_main_simplecolumn_detail";
        // Title and id are put as given, and null values are not replaced.
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("title", title);
        mHashMap.put("id", id);
        sendMobClick(context, mobName, mHashMap);
    }

    /**
     * 首页-精选-专题-点击专题
     *
     * @param context
     * @param title
     */
    public static void mobclick_main_topic_detail(Context context, String title) {

        // The map is created as a HashMap, so the downcast in the sendMobClick call cannot fail;
        // the cast is needed only because the local is typed as Map.
        Map<String, String> mostUseParam = new HashMap<String, String>();
        mostUseParam.put("title", title);
        String mobName = "click_main_topic_detail";
        sendMobClick(context, mobName, (HashMap<String, String>) mostUseParam);
    }

    /**
     * 首页-精选-专题-点击专题文章
     *
     * @param context
     * @param title
     */
    public static void mobclick_main_article_detail(Context context, String title, String id) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("title", title);
        mHashMap.put("id", id);
        String mobName = "click_main_article_detail";
        sendMobClick(context, mobName, mHashMap);
    }


    /**
     * 点击专题分享
     *
     * @param context
     * @param title
     */
    public static void mobclick_topic_share(Context context, String title) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("title", title);
        String mobName = "click_topic_share";
        sendMobClick(context, mobName, mHashMap);
    }


    /**
     * 点击专题查看全部评论
     *
     * @param context
     * @param title
     */
    public static void mobclick_topic_allcomments(Context context, String title) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("title", title);
        String mobName = "click_topic_allcomments";
        sendMobClick(context, mobName, mHashMap);
    }

    /**
     * 首页-阅读记录
     *
     * @param context
     */
    public static void mobclick_main_readLog(Context context) {
        String mobName = "click_main_readLog";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页-问问题编辑
     *
     * @param context
     */
    public static void mobclick_main_askeditor(Context context) {
        String mobName = "click_main_askeditor";
        sendMobClick(context, mobName, null);
    }

    /**
     * 首页-问问题编辑-标题
     *
     * @param context
     */
    public static void mobclick_main_askeditor_detail(Context context, String title) {

        // Same Map-typed local and HashMap downcast as mobclick_main_topic_detail.
        Map<String, String> mostUseParam = new HashMap<String, String>();
        mostUseParam.put("title", title);
        String mobName = "click_main_askeditor_detail";
        sendMobClick(context, mobName, (HashMap<String, String>) mostUseParam);
    }

    /**
     * 首页-摘要书局-文章
     *
     * @param context
     */
    public static void mobclick_main_book_article(Context context, String title) {

        // Each book-shelf click carries only the title as its attribute.
        Map<String, String> mostUseParam = new HashMap<String, String>();
        mostUseParam.put("title", title);
        String mobName = "click_main_book_article";
        sendMobClick(context, mobName, (HashMap<String, String>) mostUseParam);
    }

    /**
     * 首页-摘要书局-杂志
     *
     * @param context
     */
    public static void mobclick_main_book_mag(Context context, String title) {

        Map<String, String> mostUseParam = new HashMap<String, String>();
        mostUseParam.put("title", title);
        String mobName = "click_main_book_mag";
        sendMobClick(context, mobName, (HashMap<String, String>) mostUseParam);
    }

    /**
     * 首页-编辑问答-查看全部评论
     *
     * @param context
     */
    public static void mobclick_main_askeditor_allcomments(Context context, String title) {

        Map<String, String> mostUseParam = new HashMap<String, String>();
        mostUseParam.put("title", title);
        String mobName = "click_main_allcomments";
        sendMobClick(context, mobName, (HashMap<String, String>) mostUseParam);
    }

    /**
     * 首页-编辑问答-分享
     *
     * @param context
     */
    public static void mobclick_main_askeditor_share(Context context, String title) {

        // Title is the only attribute, so shares of different questions are told apart only by
        // their title text.
        Map<String, String> mostUseParam = new HashMap<String, String>();
        mostUseParam.put("title", title);
        String mobName = "click_main_askeditor_share";
        sendMobClick(context, mobName, (HashMap<String, String>) mostUseParam);
    }

    /**
     * 首页-编辑问答-问问题
     *
     * @param context
     */
    public static void mobclick_main_askeditor_ask(Context context) {
        String mobName = "click_main_askeditor_ask";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击删除评论
     *
     * @param context
     */
    public static void mobclick_delcomment(Context context) {
        String mobName = "click_delcomment";
        sendMobClick(context, mobName, null);
    }

    /**
     * 搜索推荐词
     *
     * @param context
     * @param content
     */
    public static void mobclick_search_recommentWords(Context context, String content) {
        // The search text itself becomes the attribute value, unchanged; null is stored as a null
        // value.
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        String mobName = "click_search_recommentWords";
        sendMobClick(context, mobName, map);
    }

    /**
     * 切换至书架Tab
     *
     * @param context
     */
    public static void mobclick_tab_bookshelf(Context context) {
        // The bookshelf methods below all send a fixed event name with no attributes, through the
        // null-map path of sendMobClick.
        String mobName = "click_tab_bookshelf";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“已购买”按钮
     *
     * @param context
     */
    public static void mobclick_bookshelf_purchased(Context context) {
        String mobName = "click_bookshelf_purchased";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“下载完成”tab
     *
     * @param context
     */
    public static void mobclick_bookshelf_downloadfinish(Context context) {
        String mobName = "click_bookshelf_downloadfinish";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“收藏”tab
     *
     * @param context
     */
    public static void mobclick_bookshelf_collection(Context context) {
        String mobName = "click_bookshelf_collection";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“阅读记录”tab
     *
     * @param context
     */
    public static void mobclick_bookshelf_readlog(Context context) {
        String mobName = "click_bookshelf_readlog";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“开始阅读杂志”按钮
     *
     * @param context
     */
    public static void mobclick_bookshelf_startmag(Context context) {
        String mobName = "click_bookshelf_startmag";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“开始收藏”按钮
     *
     * @param context
     */
    public static void mobclick_bookshelf_startsub(Context context) {
        String mobName = "click_bookshelf_startsub";
        sendMobClick(context, mobName, null);
    }

    /**
     * 点击“去下载”按钮
     *
     * @param context
     */
    public static void mobclick_bookshelf_startdownload(Context context) {
        String mobName = "click_bookshelf_startdownload";
        sendMobClick(context, mobName, null);
    }


    /**
     * 点击启动页跳过按钮
     *
     * @param context
     */
    public static void mobclick_splash_skip(Context context) {
        String mobName = "click_splash_skip";
        sendMobClick(context, mobName, null);
    }

    /**
     * 栏目点击情况
     *
     * @param context
     */
    public static void mobclick_main_column(Context context, String columnName) {
        HashMap<String, String> mHashMap = new HashMap<>();
        // The column name is put under the key columnName as given.
        mHashMap.put("columnName", columnName);
        String mobName = "click_main_column";
        sendMobClick(context, mobName, mHashMap);
    }

    /**
     * 首页-精选-选中轮播图
     *
     * @param context
     * @param map
     */
    public static void mobclick_selected_banner(Context context, HashMap<String, String> map) {
        // The caller's map is passed through as it is, without copying, and its keys become the
        // attributes. A null map records the event without attributes.
        String mobName = "click_selected_banner";
        sendMobClick(context, mobName, map);
    }
    /**
     * 首页-精选-选中轮播图-广告
     * */
    public static void mobclick_selected_banner_advertisement(Context context,HashMap<String, String> map){
        // Same pass-through as mobclick_selected_banner, sent under a separate event name.
        String mobName = "click_selected_banner_advertisement";
        sendMobClick(context, mobName, map);
    }
    /**
     * 启动页广告统计
     * */
    public static void mobclick_splash_advertisement(Context context,HashMap<String, String> map){
        String mobName = "click_splash_advertisement";
        sendMobClick(context, mobName, map);
    }
    /**
     * 打开广告统计
     * */
    public static void mobclick_selected_item_advertisement(Context context,HashMap<String, String> map){
        String mobName = "click_selected_item_advertisement";
        sendMobClick(context, mobName, map);
    }

    /**
     * 打开文章
     * */
    public static void mobclick_selected_item_news(Context context,HashMap<String, String> map){
        // This class adds no keys of its own here; everything comes from the caller's map.
        String mobName = "click_selected_item_news";
        sendMobClick(context, mobName, map);
    }

    /**
     * 文章详情——限时免费（点开广告）
     * */
    public static void mobclick_newsdetails_deblocking(Context context,HashMap<String, String> map){
        String mobName = "click_newsdetails_deblocking";
        sendMobClick(context, mobName, map);
    }

    /**
     * 文章详情——更改文章字号
     * */
    public static void mobclick_newsdetails_textsize(Context context,HashMap<String, String> map){
        String mobName = "click_newsdetails_textsize";
        sendMobClick(context, mobName, map);
    }

    /**
     *  文章详情——评论
     * */
    public static void mobclick_newsdetails_message(Context context,HashMap<String, String> map){
        String mobName = "click_newsdetails_message";
        sendMobClick(context, mobName, map);
    }
    /**
     *  首页签到
     * */
    public static void mobclick_main_sign(Context context,String checkInStatus){
        HashMap<String, String> map = new HashMap<>();
        // The check-in status string is put as given, with null kept as a null value.
        map.put("checkInStatus",checkInStatus);
        String mobName = "click_main_sign";
        sendMobClick(context, mobName, map);

    }
    /**
     *  文章详情——收藏
     * */
    public static void mobclick_newsdetails_collect(Context context,HashMap<String, String> map){
        String mobName = "click_newsdetails_collect";
        sendMobClick(context, mobName, map);

    }
    /**
     *  文章详情——分享
     * */
    public static void mobclick_newsdetails_share(Context context,HashMap<String, String> map){
        String mobName = "click_newsdetails_share";
        sendMobClick(context, mobName, map);

    }

    /**
     *  点击购买杂志（杂志）
     * */
    public static void mobclick_mag_buy(Context context,HashMap<String, String> map){
        // The caller fills the purchase map; a null map still records the click through the
        // no-attribute overload.
        String mobName = "click_mag_buy";
        sendMobClick(context, mobName, map);
    }

    /**
     *  点击点击查看全部杂志（杂志）
     * */
    public static void mobclick_mag_all(Context context){
        String mobName = "click_mag_all";
        sendMobClick(context, mobName, null);
    }

    /**
     *  点击点击下载杂志
     * */
    public static void mobclick_mag_download(Context context){
        String mobName = "click_mag_download";
        sendMobClick(context, mobName, null);
    }
    /**
     *  杂志封面详情点击
     * */
    public static void mobclick_mag_cover(Context context,HashMap<String, String> map){
        // Pass-through map, as with the other cover and purchase events.
        String mobName = "click_mag_cover";
        sendMobClick(context, mobName, map);
    }
    /**
     *  我的→已购买
     * */
    public static void mobclick_mine_purchased(Context context){
        String mobName = "click_mine_purchase";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→购买记录
     * */
    public static void mobclick_mine_purchaserecord(Context context){
        String mobName = "click_mine_purchaserecord";
        sendMobClick(context, mobName, null);

    }
    /**
     *  期刊下载
     * */
    public static void click_mymag_download(Context context){
        String mobName = "click_mymag_download";
        sendMobClick(context, mobName, null);
    }
    /**
     *  分享赚攻略
     * */
    public static void click_shareapp_strategy(Context context){
        String mobName = "click_shareapp_strategy";
        sendMobClick(context, mobName, null);
    }
    /**
     *  分享至朋友圈
     * */
    public static void click_shareapp_circle(Context context){
        String mobName = "click_shareapp_circle";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→邀请好友→分享→微信
     * */
    public static void click_shareapp_weixin(Context context){
        String mobName = "click_shareapp_weixin";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→邀请好友→分享→qq
     * */
    public static void click_shareapp_qq(Context context){
        String mobName = "click_shareapp_qq";
        sendMobClick(context, mobName, null);
    }
    /**
     * 我的→邀请好友→分享→被邀请的朋友
     * */
    public static void click_shareapp_invitedfriends(Context context){
        String mobName = "click_shareapp_invitedfriends";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→邀请好友→分享→保存二维码
     * */
    public static void click_shareapp_save(Context context){
        String mobName = "click_shareapp_save";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→邀请好友
     * */
    public static void click_mine_shareapp(Context context){
        String mobName = "click_mine_shareapp";
        sendMobClick(context, mobName, null);
    }
    /**
     * 我的→我的问编首页订阅
     * */
    public static void click_mine_subscriptionhome(Context context){
        String mobName = "click_mine_subscriptionhome";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→下载管理
     * */
    public static void click_mine_downloadmanger(Context context){
        String mobName = "click_mine_downloadmanger";
        sendMobClick(context, mobName, null);
    }
    /**
     *  系统消息
     * */
    public static void click_messager_system(Context context){
        String mobName = "click_messager_system";
        sendMobClick(context, mobName, null);
    }
    /**
     *  我的→消息
     * */
    public static void click_mine_messager(Context context){
        String mobName = "click_mine_messager";
        sendMobClick(context, mobName, null);
    }

    /** web页点击购买杂志*/
    public static void click_web_buy(Context context){
        String mobName = "click_web_buy";
        sendMobClick(context, mobName, null);
    }

    /** 摘要书局首页点击购买杂志*/
    public static void click_subscriptionhome_buy(Context context){
        String mobName = "click_subscriptionhome_buy";
        sendMobClick(context, mobName, null);
    }

    /** 完成支付*/
    public static void mobclick_paysuccess_complete(Context context){
        String mobName = "click_paysuccess_complete";
        sendMobClick(context, mobName, null);
    }
    /** 复制*/
    public static void mobclick_articledetails_copy(Context context){
        String mobName = "click_articledetails_copy";
        sendMobClick(context, mobName, null);
    }
    /** 点击分享海报*/
    public static void mobclick_articledetails_sharepic(Context context,String title, int id){
        HashMap<String, String> map = new HashMap<>();
        // Title and id use the same attribute keys as mobclickWeb, so these poster events carry
        // matching attributes.
        map.put("标题", title  +"");
        map.put("id", id + "");
        String mobName = "click_articledetails_sharepic";
        sendMobClick(context, mobName, map);
    }

    /** 点击分海报存相册*/
    public static void mobclick_articledetails_sharepic_save(Context context,String title, int id){
        HashMap<String, String> map = new HashMap<>();
        map.put("标题", title  +"");
        map.put("id", id  + "");
        String mobName = "click_articledetails_sharepic_save";
        sendMobClick(context, mobName, map);
    }

    /** 点击分享海报到微信、朋友圈或QQ*/
    public static void mobclick_articledetails_sharepic_shareType(int shareType,Context context,String title, int id){
        // The map is built before the shareType check, so an unsupported type still builds it but
        // sends nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("标题",  title +"");
        map.put("id", id +"");
        // Only 0, 1 and 5 are handled, going to the wx, circle and qq events; any other shareType
        // records no event.
        if(shareType == 0){
            String mobName = "click_articledetails_sharepic_wx";
            sendMobClick(context, mobName, map);
        }else if(shareType == 1){
            String mobName = "click_articledetails_sharepic_circle";
            sendMobClick(context, mobName, map);
        }else if(shareType == 5){
            String mobName = "click_articledetails_sharepic_qq";
            sendMobClick(context, mobName, map);
        }
    }
    /** 点击阅读时长积分中心*/
    public static void mobclick_readtime_pointcenter(Context context){
        String mobName = "click_readtime_pointcenter";
        sendMobClick(context, mobName, null);
    }

    /** 点击咨询 */
    public static void mobclick_askeditormine(Context context){
        String mobName = "click_askeditormine";
        sendMobClick(context, mobName, null);
    }
    /** 点击我的收藏列表中的某一项 */
    public static void mobclick_click_collect_item(Context context,String title,String issue){
        HashMap<String, String> map = new HashMap<>();
        // issue is already a String here; the + "" only turns a null title or issue into the text
        // "null".
        map.put("标题", title +"");
        map.put("期数", issue  +"");
        String mobName = "click_collect_item";
        sendMobClick(context, mobName, map);
    }

    /** 点击订阅某一杂志*/
    public static void mobclick_magazinedetails_purchase(Context context,int magazineType, String purchaseType){
        HashMap<String, String> map = new HashMap<>();
        // magazineType is sent as its decimal text, so 2 becomes "2"; purchaseType is put as
        // given.
        map.put("杂志类型", magazineType +"");
        map.put("杂志购买类型", purchaseType);
        String mobName = "click_magazinedetails_purchase";
        sendMobClick(context, mobName, map);

    }

    /** 点击优惠券dialog上的购买*/
    public static void click_couponDialog_tobuy(Context context, String productStyle, boolean selectedCoupon){
        HashMap<String, String> map = new HashMap<>();
        map.put("productStyle", productStyle);
        // The boolean becomes one of two fixed labels, coupon chosen or not chosen, instead of
        // true/false text.
        map.put("isSelectCoupon", selectedCoupon ? "已选择优惠券" : "未选择优惠券");
        String mobName = "click_couponDialog_tobuy";
        sendMobClick(context, mobName, map);

    }

    /** 全年推荐点击*/
    public static void mobclick_magdetail_buyyear(Context context){
        String mobName = "click_magdetail_buyyear";
        sendMobClick(context, mobName, null);
    }

    /**本期精读点击*/
    public static void mobclick_articledetail_buysingle(Context context){
        String mobName = "click_articledetail_buysingle";
        sendMobClick(context, mobName, null);
    }

    /** 点击我的阅读时长*/
    public static void mobclick_mine_readtime(Context context){
        String mobName = "click_mine_readtime";
        sendMobClick(context, mobName, null);
    }

    /** 点击我的阅读时长页面内的阅读时长兑换*/
    public static void mobclick_readtime_readTimeredeem(Context context){
        String mobName = "click_readtime_readTimeredeem";
        sendMobClick(context, mobName, null);
    }

    /** 点击时长兑换中心页面内的兑换*/
    public static void mobclick_readTimeredeem_exchange(Context context){
        String mobName = "click_readTimeredeem_exchange";
        sendMobClick(context, mobName, null);
    }

    /** 点击咨询页面中的收藏*/
    public static void mobclick_askeditormine_collect(Context context){
        String mobName = "click_askeditormine_collect";
        sendMobClick(context, mobName, null);
    }

    /**点击杂志列表页面中的会员buy图标*/
    public static void mobclick_maglist_vip(Context context,String name){
        HashMap<String, String> map = new HashMap<>();
        // A one-key map under "name"; the magazine-detail methods below build the same shape.
        map.put("name", name);
        String mobName = "click_maglist_vip";
        sendMobClick(context, mobName, map);
    }

    /**点击杂志详情页面的下载*/
    public static void mobclick_magdetail_download(Context context,String name){
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        String mobName = "click_magdetail_download";
        sendMobClick(context, mobName, map);
    }

    /**点击杂志详情页面的添加至书架*/
    public static void mobclick_magdetail_addbookshelf(Context context,String name){
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        String mobName = "click_magdetail_addbookshelf";
        sendMobClick(context, mobName, map);
    }

    /** 点击杂志详情页面的会员图标*/
    public static void mobclick_magdetail_vip(Context context,String name){
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        String mobName = "click_magdetail_vip";
        sendMobClick(context, mobName, map);
    }

    /**点击播放语音*/
    public static void mobclick_articledetails_music(Context context,String name){
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        String mobName = "click_articledetails_music";
        sendMobClick(context, mobName, map);
    }

    /**调整语音播放速度*/
    public static void mobclick_music_speed(Context context,float speed){
        HashMap<String, String> map = new HashMap<>();
        // The float is turned into text in Java's float form, so 1.5f gives "1.5" and 1f gives
        // "1.0".
        map.put("speed", speed +"");
        String mobName = "click_music_speed";
        sendMobClick(context, mobName, map);
    }

    /**点击我的收藏*/
    public static void mobclick_mine_collect(Context context){
        String mobName = "click_mine_collect";
        sendMobClick(context, mobName, null);
    }

    /**点击我的阅读记录*/
    public static void mobclick_mine_readinghistory(Context context){
        String mobName = "click_mine_readinghistory";
        sendMobClick(context, mobName, null);
    }

    /**点击书架杂志列表内的编辑杂志*/
    public static void mobclick_bookshelf_edit(Context context){
        String mobName = "click_bookshelf_edit";
        sendMobClick(context, mobName, null);
    }
    /**点击书架中的移除书架*/
    public static void mobclick_bookshelf_remove(Context context){
        String mobName = "click_bookshelf_remove";
        sendMobClick(context, mobName, null);
    }

    /**点击vip中心页面开通VIP按钮*/
    public static void mobclick_vip_buy(Context context){
        String mobName = "click_vip_buy";
        sendMobClick(context, mobName, null);
    }

    /**点击vip中心页面立即续费按钮*/
    public static void mobclick_vip_renewal(Context context){
        String mobName = "click_vip_renewal";
        sendMobClick(context, mobName, null);
    }

    /**点击购买全年订阅时候dialog上面的购买按钮*/
    public static void mobclick_buymags_tobuy(Context context, String productStyle, boolean selectedCoupon){
        HashMap<String, String> map = new HashMap<>();
        map.put("productStyle", productStyle);
        // Same coupon label mapping as click_couponDialog_tobuy, sent under a different event
        // name.
        map.put("isSelectCoupon", selectedCoupon ? "已选择优惠券" : "未选择优惠券");
        String mobName = "click_buymags_tobuy";
        sendMobClick(context, mobName, map);
    }
    /**点击期刊购买dialog的按钮*/
    public static void mobclick_buymag_buybtn(Context context,boolean isWholeYear){
        HashMap<String, String> map = new HashMap<>();
        // true maps to the whole-year label and false to the per-issue label.
        map.put("购买杂志类型", isWholeYear ? "全年" : "分期");
        String mobName = "click_buymag_buybtn";
        sendMobClick(context, mobName, map);
    }
    /**
     * 首页期刊点击
     * */
    public static void mobclick_main_mag_click(Context context,int type,float issue){
        // The whole body is inside a try, so any failure while building the map is dropped as
        // well.
        try {
            HashMap<String, String> map = new HashMap<>();
            String mag = "";
            // Types 1 to 3 each choose a magazine label. Any other type leaves the empty string,
            // and the event is still sent with a blank type.
            if(type == 1) mag = "Vista看天下";
            else if(type == 2) mag = "V课";
            else if(type == 3) mag = "Vbook";
            map.put("杂志类型",mag);
            // issue is a float, so its text always has a decimal part. For example, issue 12 is
            // written as 12.0 between "_第" and "期" after the label, and an unknown type leaves the
            // label part empty.
            map.put("期数",mag+"_第"+issue+"期");
            String mobName = "main_mag_click";
            sendMobClick(context, mobName, map);
        }catch (Exception e){

        }
    }
    /**
     * 首页期刊更多点击
     * */
    public static void mobclick_main_mag_more(Context context,int index){
        HashMap<String, String> map = new HashMap<>();
        // index is zero-based here (0 to 2), unlike the 1-to-3 type in mobclick_main_mag_click.
        // Any other index sends the event with an empty but non-null map.
        if(index == 0) map.put("杂志类型","Vista看天下");
        else if(index == 1) map.put("杂志类型","V课");
        else if(index == 2) map.put("杂志类型","Vbook");
        String mobName = "main_mag_more";
        sendMobClick(context, mobName, map);
    }

    /**
     * 首页文章点击
     * */
    public static void mobclick_main_article_click(Context context,String type,String title){
        HashMap<String, String> map = new HashMap<>();
        map.put("类型",type);
        map.put("标题",title);
        String mobName = "main_article_click";
        sendMobClick(context, mobName, map);
    }

    /**
     * 首页文章更多点击
     * */
    public static void mobclick_main_article_more(Context context,int index){
        HashMap<String, String> map = new HashMap<>();
        // Only index 0 maps to the limited-time-free label. Every other index, including
        // negatives, is counted under the hot-articles label.
        if(index == 0)map.put("类型","限时免费");
        else map.put("类型","热门文章");
        String mobName = "main_article_more";
        sendMobClick(context, mobName, map);
    }

    /**
     * 首页推荐点击
     * */
    public static void mobclick_main_recommend_click(Context context,int type,float issue){
        HashMap<String, String> map = new HashMap<>();
        String mag = "";
        // Same label and issue formatting as mobclick_main_mag_click, but with no try of its own,
        // so only sendMobClick's catch guards the send.
        if(type == 1) mag = "Vista看天下";
        else if(type == 2) mag = "V课";
        else if(type == 3) mag = "Vbook";
        map.put("杂志类型",mag);
        map.put("期数",mag+"_第"+issue+"期");
        String mobName = "main_recommend_click";
        sendMobClick(context, mobName, map);
    }

    /**
     * 今日订阅首次登入
     * */
    public static void sendWebopenapp_subscriptionlogin(Context context){
        try {
            // The pattern keeps only the calendar day in the default time zone, so any two moments
            // on the same day produce the same string.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String dateNow =  format.format(System.currentTimeMillis());//当前日期

            // A missing key yields the empty string, which never equals a formatted date, so the
            // request goes ahead.
            String spDateStr = MMKV.defaultMMKV().getString("key_webOpenApp_Subscription","");
            // A match ends the method before any network request is made.
            if(spDateStr.equals(dateNow)) return;
            RequestParams params = new RequestParams();
            // The request runs asynchronously and the event is sent later from onSuccess. The
            // outer try only covers setting up the request, not the callback.
            HttpUtil.get(API.API_GET_get_user_subscription_home, params, new CustomerJsonHttpResponseHandler<User_subscription_home>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response, User_subscription_home info) {
                    String name = "普通用户";
                    // A non-null info with status 1 and a subscription counts as logged in. Within
                    // that branch, productType 3 gets the quarterly label, 4 the yearly label, and
                    // any other value keeps the ordinary-user default. Every other case, such as a
                    // null info, a status other than 1 or a null subscription, is labelled as not
                    // logged in.
                    if (info != null && info.status == 1 && info.subscription != null) {
                        if (info.subscription.productType == 3) {
                            name = "季度订阅";
                        } else if (info.subscription.productType == 4) {
                            name = "年度订阅";
                        }
                    }else{
                        name = "未登录用户";
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("用户类型",name);
                    String mobName = "webopenapp_subscriptionlogin";
                    // context here is the enclosing method's parameter, captured by the anonymous
                    // handler and used after the response arrives.
                    sendMobClick(context, mobName, map);
                }

                @Override
                protected User_subscription_home parseResponse(String responseString, boolean isFailure) throws Throwable {
                    User_subscription_home info;
                    try {
                        // If deserializing throws, a new empty User_subscription_home is returned
                        // instead of passing the error on.
                        info = JSonHelper.DeserializeJsonToObject(User_subscription_home.class,
                                responseString);
                    } catch (Exception e) {
                        return new User_subscription_home();
                    }
                    return info;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable arg, String response, User_subscription_home info) {
                }
            }, context);
        }catch (Exception e){

        }
    }

    /**
     * 付费杂志或专栏的支付按钮点击次数统计
     * */
    public static void mobclick_paidmag_pay(Context context){
        String mobName = "click_paidmag_pay";
        sendMobClick(context, mobName, null);
    }

    /**
     * 付费杂志或专栏的vip按钮点击次数统计
     * */
    public static void mobclick_paidmag_vip(Context context){
        String mobName = "click_paidmag_vip";
        sendMobClick(context, mobName, null);
    }


    /**
     * 专栏的支付按钮点击
     * */
    public static void mobclick_main_newmag(Context context,HashMap<String, String> map){
        String mobName = "click_main_newmag";
        sendMobClick(context, mobName, map);
    }

    /**
     * 专栏的上方文章的支付按钮点击
     * */
    public static void mobclick_main_newmag_art(Context context,HashMap<String, String> map){
        String mobName = "click_main_newmag_art";
        sendMobClick(context, mobName, map);
    }

    /**
     * 处理web内点击次数问题
     * */
    public static void mobclick_web_article(Context context,String mobName,HashMap<String, String> map){
        // The caller's name is appended after an underscore, so mobName "buy" becomes
        // "click_web_article_buy".
        String newMobName = "click_web_article"+"_"+mobName;
        sendMobClick(context, newMobName, map);
    }
    /**
     * 首页打开付费内容统计
     * */
    public static void mobclick_main_open_paid(Context context,HashMap<String, String> map){
        // This event name keeps the mobclick_ prefix, unlike the click_ names used elsewhere.
        String newMobName = "mobclick_main_open_paid";
        sendMobClick(context, newMobName, map);
    }

    private static void sendMobClick(Context context,String mobName,HashMap<String, String> map){
        // Any Exception thrown by MobclickAgent is caught and discarded, so callers never see
        // analytics failures.
        try {
            // A null map selects the overload without attributes rather than passing null on. An
            // empty map still goes through the attribute overload.
            if(map != null){
                MobclickAgent.onEvent(context, mobName, map);
            }else{
                MobclickAgent.onEvent(context, mobName);
            }
        }catch (Exception e){

        }
    }




}
