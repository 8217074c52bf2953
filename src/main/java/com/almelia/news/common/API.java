/*
 * Holds the app's server endpoints as public, mutable static strings, each built from Host and a
 * path, alongside bucketName. After the fields are built, the static block scans the declared
 * fields and records in PATHS the path after Host for each non-final static String that starts
 * with Host. setHost then assigns Host and rewrites each recorded field to the new host plus its
 * stored path, so the endpoints move to another server together. A string read from a field before
 * setHost keeps the old host, because setHost replaces field values rather than editing them.
 */
package com.almelia.news.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static endpoint URLs only. Each value is one string built when the class is initialized, and
 * again by setHost.
 */
public class API {
    /**
     * Static field initializers run in textual order, so Host must stay above every endpoint that
     * reads it. Placed below them, they would read null and start with "null". Its trailing slash
     * matters because each path begins with "v3/" and adds no separator.
     */
    public static String Host    = "https://api.example/";
    /**
     * Does not start with Host, so the static block leaves it out of PATHS.
     */
    public static String bucketName = "vktx";
    /**
     * Ends in "articleId=" so that an id can be appended. Everything after Host, including this
     * query prefix, is stored and kept by setHost.
     */
    public static String API_SHARE_article_pic            =Host+"v3/api/share/share_redirect?articleId=";//分享文章图片页
    public static String API_GET_app_index                =Host+"v3/api/index/app_index_219";//首页
    public static String API_GET_app_home                 =Host+"v3/api/index/app_index_220";//杂志首页
    public static String API_GET_app_home_tab             =Host+"v3/api/featured/column/get_content";//app_home的全部文章
    public static String API_GET_all_mag_page             =Host+"v3/api/magazine/all_mag_page_3";//全部杂志
    public static String API_sort_home_tabs               =Host+"v3/api/featured/column/sort_column";//排序一级频道
    public static String API_GET_loading_ad               =Host+"v3/api/index/loading_ad2";//loading页
    public static String API_POST_other_login             =Host+"v3/api/user/other_login";//快捷登录
    public static String API_POST_phone_login             =Host+"v3/api/user/phone_login";//手机登录
    public static String API_POST_phone_register_and_login=Host+"v3/api/user/phone_register_and_login";//手机注册并登陆
    public static String API_POST_phone_register          =Host+"v3/api/user/phone_register";//手机注册
    public static String API_POST_forget_password         =Host+"v3/api/user/forget_password";//找回密码
    public static String API_GET_daily_select_loadmore    =Host+"v3/api/article/more_selectarticle";//每日甄选加载更多
    public static String API_POST_rebind_phone            =Host+"v3/api/user/phone_rebind";//更换手机号码
    public static String API_POST_bind_phone              =Host+"v3/api/user/phone_bind";//绑定手机号
    public static String API_POST_other_register          =Host+"v3/api/user/other_register";//第三方注册
    public static String API_get_get_create_order_price   =Host+"v3/api/order/get_create_order_price2";//查询杂志是否已经被购买以及查询杂志现在的售价
    public static String API_POST_create_mag_order        =Host+"v3/api/order/create_mag_order";//创建订单
    public static String API_POST_recharge_order          =Host+"v3/api/pay/create_recharge_order";//创建充值订单
    public static String API_GET_favorite_article_page    =Host+"v3/api/my/favorite/new_favorite_article_page";//我的-收藏列表
    /**
     * API.Host is the same static field as Host, so these initializers build values the same way
     * as the ones above.
     */
    public static String API_GET_has_buy_magazine         =API.Host+"v3/api/my/book/has_buy_magazine_2";//我的-已购杂志列表
    public static String API_GET_product_order_page       =API.Host+"v3/api/my/order/product_order_page";//我的-订单列表
    public static String API_POST_change_user_info        =API.Host+"v3/api/user/change_user_info";//提交用户信息
    public static String API_GET_article_detail           =API.Host+"v3/api/article/article_detail2";//文章详情
    public static String API_GET_mag_column_detail        =API.Host+"v3/api/magazine/mag_column_detail";//杂志专栏下面的列表
    public static String API_GET_check_phone              =API.Host+"v3/api/user/check_phone";//查询手机号码在数据库中的情况
    public static String API_bind_check_phone             =API.Host+"v3/api/user/phone_bind_check";//更换手机号查询新手机号情况
    public static String API_chage_all_message_to_read    =API.Host+"v3/api/notice/set_all_read_notice";//所有消息标记为已读
    public static String API_chage_message_to_read        =API.Host+"v3/api/notice/set_read_notice";//指定消息标记为已读
    public static String API_GET_system_message           =API.Host+"v3/api/notice/get_notice_category_220";//查询消息和分类
    public static String API_GET_exchange_code            =API.Host+"v3/api/code/exchange";//兑换优惠码
    public static String API_GET_charge_code_info         =API.Host+"v3/api/code/code_info";//获取兑换码信息
    public static String API_GET_notice_page_by_type      =API.Host+"v3/api/notice/notice_page";//根据消息类别查询分页
    public static String API_GET_feedback_list            =API.Host+"v3/api/feedback/get_feedbacks";//意见反馈列表
    public static String API_GET_friend_list              =API.Host+"v3/api/user/invite/get_invite_users";//好友推荐列表
    public static String API_check_article_is_delete      =API.Host+"v3/api/article/check_article";//判断文章是否被删除
    public static String API_delete_feedback              =API.Host+"v3/api/feedback/removeFeedBack";//删除意见反馈记录
    public static String API_subscription_tips            =API.Host+"v3/api/subscription/remind_subscription_time";//临近订阅逾期，提示用户未读杂志
    public static String API_POST_add_comment             =API.Host+"v3/api/comment/add_comment";//提交评论
    public static String API_POST_like_one_item           =API.Host+"v3/api/like/like_one_item";//点赞
    public static String API_DEL_cancel_like_one_item     =API.Host+"v3/api/like/cancel_like_one_item";//取消点赞
    public static String API_POST_cancel_like_list        =API.Host+"v3/api/like/cancel_like_article_list";//批量取消点赞
    public static String API_GET_like_article_page        =API.Host+"v3/api/like/like_article_page";//我点赞的文章列表
    public static String API_POST_favorite_article        =API.Host+"v3/api/my/favorite/favorite_article";//收藏
    public static String API_POST_cancel_favorite_article =API.Host+"v3/api/my/favorite/cancel_favorite_article";//取消收藏(单个)
    public static String API_POST_cancel_favorite_article_list =API.Host+"v3/api/my/favorite/cancel_favorite_article_list";//取消收藏(批量)
    /**
     * Has no API_ prefix, yet setHost still rewrites it, because the static block selects fields
     * by modifiers, type and value, never by name.
     */
    public static String checkAPPVersion                  =API.Host+"v3/api/ver/getVer";//检测是否有更新
    public static String API_GET_mag_detail               =API.Host+"v3/api/magazine/mag_detail";//查询杂志
    public static String API_GET_get_about                =API.Host+"v3/api/index/get_about";//关于我们
    public static String API_GET_need_read_notice_number  =API.Host+"v3/api/notice/need_read_notice_number";//查询未读消息总数
    public static String API_GET_last_mag                 =API.Host+"v3/api/magazine/last_mag_2";//最新杂志接口
    public static String API_POST_add_feedback            =API.Host+"v3/api/feedback/add_feedback";//提交意见反馈
    public static String API_GET_get_recomment_word       =API.Host+"v3/api/search/get_recomment_word";//搜索推荐词
    public static String API_GET_article_search           =API.Host+"v3/api/search/article_search";//搜索结果
    public static String API_GET_get_user_subscription_home =API.Host+"v3/api/subscription/get_user_subscription_home";//获取订阅首页信息
    public static String API_GET_get_user_subscription_bills=API.Host+"v3/api/vip/get_user_subscription_bills";//获取订阅明细
    public static String API_GET_get_current_user         =API.Host+"v3/api/my/home/get_home_center";//获取个人中心接口
    public static String API_GET_get_coupon_usable        =API.Host+"v3/api/coupon/coupon_usable";//获取个人中心优惠券可用列表
    public static String API_GET_collects                 =API.Host+"v3/api/collect/get_collects";//获取个人中心我的合集列表
    public static String API_GET_collect                  =API.Host+"v3/api/collect/get_collect";//获取个人中心我的合集详情
    public static String API_GET_get_coupon_disable       =API.Host+"v3/api/coupon/coupon_disable";//获取个人中心优惠券已过期用列表
    public static String API_GET_get_click_popup          =API.Host+"v3/api/popup/click_popup";//弹窗点击
    public static String API_GET_get_get_popups           =API.Host+"v3/api/popup/get_popups";//弹窗列表
    public static String API_GET_get_coupon_usable_count  =API.Host+"v3/api/coupon/coupon_usable_count";//获取优惠券可用张数
    public static String API_GET_get_coupon_usable_order  =API.Host+"v3/api/coupon/coupon_usable_order";//获订单使用的优惠券信息
    public static String API_GET_post_balance_buy_mag     =API.Host+"v3/api/order/balance_buy_mag";//使用余额支付
    public static String API_GET_get_article_read         =API.Host+"v3/api/readlog/article_read";//我的阅读历史
    public static String API_DELETE_delete_article_read   =API.Host+"v3/api/readlog/delete_article_read";//删除的阅读历史
    public static String API_GET_get_mag_read_log_by_month=API.Host+"v3/api/readlog/get_mag_read_log_by_month";//获取指定月份指定杂志的阅读记录
    public static String API_GET_share_poster             =API.Host+"v3/api/poster/share_poster";//分享海报
    public static String API_GET_get_adm_click            =API.Host+"v3/api/adm/adm_click";//更新广告点击
    public static String API_GET_wait_pay_order           =API.Host+"v3/api/order/wait_pay_order";//我的-待支付订单
    public static String API_GET_cancel_pay_order         =API.Host+"v3/api/order/cancel_pay_order";//取消待支付订单
    public static String API_GET_get_popup_ad             =API.Host+"v3/api/adm/get_popup_ad";//获取首页广告
    public static String API_GET_application_score        =API.Host+"v3/api/user/application_score";//提交应用评分
    public static String API_GET_get_app_activity         =API.Host+"v3/api/appactivity/get_app_activity";//查看活动是否可玩
    public static String API_GET_check_mag_order          =API.Host+"v3/api/order/check_mag_order";//查询订单支付状态
    public static String API_POST_share_callback          =API.Host+"v3/api/share/callback";//分享回调接口
    public static String API_POST_add_article_share       =API.Host+"v3/api/share/add_article_share";//记录用户文章分享
    public static String API_GET_get_point_detail         =API.Host+"v3/api/user/point/get_point_detail";//积分商城明细接口
    public static String API_POST_check_in                =API.Host+"v3/api/checkin/check_in";//提交签到
    public static String API_GET_water_bill               =API.Host+"v3/api/user/point/get_water_bill";//积分水单
    public static String API_GET_recharge_order           =API.Host+"v3/api/order/get_recharge_order";//充值补单
    public static String API_DELETE_removeUser            =API.Host+"v3/api/user/removeUser";//注销用户
    public static String API_HOT_Recommend                =API.Host+"v3/api/article/more_articlefeatured";//HOT文章
    public static String API_GET_user_accounts            =API.Host+"v3/api/my/account/get_user_accounts";//获取账号关联
    public static String API_POST_other_bind              =API.Host+"v3/api/user/other_bind";//提交账号关联
    public static String API_GET_other_bind_check         =API.Host+"v3/api/user/other_bind_check";//账户关联检测
    public static String API_DELETE_other_unbind          =API.Host+"v3/api/user/other_unbind";//解除账号关联
    public static String API_POST_read_duration           =API.Host+"v3/api/readlog/time_read";//提交阅读时长
    public static String API_POST_read_cache_log          =API.Host+"v3/api/readlog/article_read_data";//提交缓存的阅读历史记录
    public static String API_DELETE_delete_comment        =API.Host+"v3/api/comment/delete_comment";//删除评论
    public static String API_GET_current_month_read_time  =API.Host+"v3/api/my/readtime/current_month_read_time";//获取用户本月阅读时长
    public static String API_GET_current_read_and_point   =API.Host+"v3/api/my/readtime/current_read_and_point";//获取本月累计阅读时长接口
    public static String API_POST_exchange_read_to_point  =API.Host+"v3/api/my/readtime/exchange_read_to_point";//累计阅读时长额兑换积分
    public static String API_GET_configs                  =API.Host+"v3/api/index/get_configs";//软件配置信息
    public static String API_GET_ask_editors              =API.Host+"v3/api/ask_editor/get_ask_editors";//问编辑列表
    public static String API_GET_own_ask_editors          =API.Host+"v3/api/ask_editor/get_own_ask_editors";//我的问编辑列表
    public static String API_GET_ask_editor               =API.Host+"v3/api/ask_editor/get_ask_editor";//问编辑详情
    public static String API_POST_add_ask_editor          =API.Host+"v3/api/ask_editor/add_ask_editor";//提交问编辑
    public static String API_GET_comments                 =API.Host+"v3/api/comment/get_comments";//评论列表
    public static String API_GET_comment_detail           =API.Host+"v3/api/comment/get_comment_detail";//评论详情
    public static String API_GET_topics                   =API.Host+"v3/api/suverquestiontopic/get_topics";//投票列表
    public static String API_GET_topic                    =API.Host+"v3/api/suverquestiontopic/get_topic";//投票详情
    public static String API_POST_vote                    =API.Host+"v3/api/suverquestiontopic/vote";//投票
    public static String API_GET_simpleColumnContent      =API.Host+"v3/api/simple/column/get_content";//简单栏目列表
    public static String API_GET_checkCurrentPhone        =API.Host+"v3/api/user/check_current_phone";//校验原手机号
    public static String API_GET_feedbackquestionlist     =API.Host+"v3/api/feedback/get_questionlist";//问题分类列表
    public static String API_GET_vip_info_and_recommend_mags=API.Host+"v3/api/vip/get_vip_info_and_recommend_mags";//获取vip信息及推荐杂志
    public static String API_GET_vip_price_info           =API.Host+"v3/api/vip/get_vip_price_info";//获取vip信息
    public static String API_DEL_ask_editor               =API.Host+"v3/api/ask_editor/del_ask_editor";//删除问编辑
    public static String API_POST_add_bookshelf           =API.Host+"v3/api/my/book/add_bookshelf";//添加书架
    public static String API_DEL_remove_bookshelf         =API.Host+"v3/api/my/book/remove_bookshelf";//删除书架杂志
    public static String API_GET_bookshelf                =API.Host+"v3/api/my/book/get_bookshelf";//获取我的书架
    public static String API_GET_article_audio_list       =API.Host+"v3/api/article/audio_voice/get_article_audio_voice_list";//文章音频列表
    public static String API_POST_huawei_pay_notify       =API.Host+"v3/api/pay/huawei_pay_notify_client";//华为支付回调接口
    public static String API_POST_magazine_get_mag        =API.Host+"v3/api/magazine/get_mag";//查询杂志通过ID
    public static String API_POST_article_get_article_list_by_mag        =API.Host+"v3/api/article/get_article_list_by_mag";//按杂志ID查询杂志下所有文章
    public static String API_GET_user_pendant_get_current_pendant        =API.Host+"v3/api/user/pendant/get_current_pendant";//获取用户当前挂件
    public static String API_GET_user_pendant_get_list        =API.Host+"v3/api/user/pendant/get_list";//获取用户所有挂件
    public static String API_PUT_user_pendant_set_pendant        =API.Host+"v3/api/user/pendant/set_pendant";//设置用户挂件
    public static String API_GET_coupon_coupon_user_gift_get_coupon_gift_info        =API.Host+"v3/api/coupon/coupon_user_gift/get_coupon_gift_info";//优惠券使用规则
    public static String API_GET_ask_editor_get_ask_editor_card_count        =API.Host+"v3/api/ask_editor/get_ask_editor_card_count";//用户问编辑次数
    public static String API_GET_exp_level_getLevelInfo        =API.Host+"v3/api/exp/level/getLevelInfo";//会员体系等级
    public static String API_POST_line_add_line        =API.Host+"v3/api/line/add_line";//添加划线
    public static String API_DELETE_line_del_line        =API.Host+"v3/api/line/del_line";//删除划线
    public static String API_PUT_line_edit_line        =API.Host+"v3/api/line/edit_line";//编辑单个划线
    public static String API_GET_line_find_all_line_by_article        =API.Host+"v3/api/line/find_all_line_by_article";//根据文章id获取划线列表
    public static String API_GET_line_find_all_note_line        =API.Host+"v3/api/line/find_all_note_line";//查询用户所有笔记
    public static String API_GET_line_find_line_by_id        =API.Host+"v3/api/line/find_line_by_id";//查询单个划线
    public static String API_POST_line_edit_line_range        =API.Host+"v3/api/line/edit_line_range";//编辑划线范围
    public static String API_GET_mag_pdf_get_mag_pdf_list        =API.Host+"v3/api/mag/pdf/get_mag_pdf_list";//PDF杂志列表
    public static String API_GET_mag_pdf_get_mag_pdf        =API.Host+"v3/api/mag/pdf/get_mag_pdf";//PDF杂志详情
    public static String API_GET_mag_pdf_show_pdf        =API.Host+"v3/api/mag/pdf/show_pdf";//浏览PDF杂志
    public static String API_GET_mag_pdf_user_pdf_event        =API.Host+"v3/api/mag/pdf/user_pdf_event";//用户点击量统计
    public static String API_GET_mag_pdf_user_pdf_read        =API.Host+"v3/api/mag/pdf/user_pdf_read";//用户阅读情况
    public static String API_GET_OSS_GET_STS        =API.Host+"v3/api/oss/get_sts";//OSS认证
    public static String API_GET_OSS_GET_OST        =API.Host+"v3/api/oss/ost_object_policy";//OSS对象策略
    public static String API_POST_SMS      =API.Host+"v3/api/user/phone/send_register_sms";//获取短信验证码
    /**
     * A new endpoint is picked up by setHost only if it is declared as a non-final static String
     * whose value starts with Host when the class initializes.
     */
    public static String API_POST_USE_SMS      =API.Host+"v3/api/user/phone/use_phone_code";//验证短信验证码

    /**
     * Each endpoint's path after Host, read once the fields above are built, so that setHost can
     * rebuild them all for another host. Values not built from Host, such as bucketName, stay as
     * they are.
     */
    private static final Map<Field, String> PATHS = new LinkedHashMap<>();

    static {
        // Runs after every field initializer above and after PATHS is created, since static
        // initializers and blocks run in textual order. Moved above PATHS, it would find PATHS
        // null. Insertion follows the order getDeclaredFields returns.
        for (Field field : API.class.getDeclaredFields()) {
            try {
                // The final check excludes PATHS itself, and the type check skips anything that is
                // not a String. Host is skipped by name because setHost assigns it directly;
                // otherwise its own value, which starts with itself, would be stored with an empty
                // path.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == String.class && !"Host".equals(field.getName())) {
                    // With a null target, get reads the static value. Each field is already
                    // initialized at this point.
                    String value = (String) field.get(null);
                    // Guards the substring. A null field or a value not built from Host, such as
                    // bucketName, is never recorded, so setHost leaves it alone.
                    if (value != null && value.startsWith(Host)) {
                        PATHS.put(field, value.substring(Host.length()));
                    }
                }
            } catch (IllegalAccessException e) {
                // Thrown from a static initializer, this surfaces as ExceptionInInitializerError,
                // and the class cannot be used.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Points Host and every endpoint built from it at another server, e.g. "http://127.0.0.1:8080/".
     */
    public static synchronized void setHost(String host) {
        Host = host;
        // Works from the paths captured at class load, not from current field values, so it can
        // run any number of times. Two calls in a row each yield the latest host plus the original
        // path. A field reassigned elsewhere in between is overwritten here too.
        for (Map.Entry<Field, String> entry : PATHS.entrySet()) {
            try {
                entry.getKey().set(null, host + entry.getValue());
            } catch (IllegalAccessException e) {
                // A failure here stops the loop, so fields after the failing one keep their
                // previous host while Host is already changed.
                throw new IllegalStateException(e);
            }
        }
    }
}
