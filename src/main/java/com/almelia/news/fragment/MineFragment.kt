/*
 * Builds and refreshes the account screen: the user header, subscription, coupon and pending-order
 * lines, unread badges, a night-mode toggle and a grid of entries that open other screens.
 * getViews wires every tap to onViewClick, sets up pull-to-refresh and registers for EventBus
 * events, which onDestroy unregisters. Each onResume first paints the header from the stored
 * GlobleData.user, restores badge counts from MMKV, then requests the current user. A successful
 * response copies fields into GlobleData.user, saves it and redraws the header and the lines below
 * it. The offline branch and both request callbacks all end in refreshComplete, which clears the
 * loading view and the pull spinner.
 */
package com.almelia.news.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.mmkv.MMKV
import com.almelia.news.AskCardActivity
import com.almelia.news.EditUserInfoActivity
import com.almelia.news.GrowActivity
import com.almelia.news.PendantActivity
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Get_current_user
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.autofittextview.AutofitTextView

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.text.SimpleDateFormat
import java.util.Date

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implementing RxUtils.OnClickInterf lets rxClick(view, this) deliver taps on the registered views
 * to onViewClick.
 */
class MineFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf {

    private var isCancelThread: Boolean = false

    /**
     * The layout is inflated with no parent; the returned view is handed back to the base class.
     */
    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_account, null)
    }

    override fun getViews(rootView: View?) {
        super.getViews(rootView)

        // Sizes the spacer view to the status bar height so the content starts below the system
        // status bar. The params are assigned back so the new height takes effect.
        val rl = mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams
        rl?.height = PhoneManager.getStatusBarHeight(context)
        mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams = rl
        // Must run before any RefreshEvent is posted for onEventMain to receive it; onDestroy
        // makes the matching unregister call.
        registerEventBus()
        // Every view registered below has a branch in onViewClick, matched by its id.
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_collect), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_collection), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_waitPayOrder), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_account), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_nodehistory), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_feedback2), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_feedback1), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_message), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.login_btn), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_pendant),this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.view_subscribe), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.view_grow), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.view_integral), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.clickView_recommend), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinImageView>(R.id.rigth_img), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_coupons), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_chargecode), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_readduration), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_history), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_id), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.img_id), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_sign), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_ask_card), this)
        // The pull check looks at the scroll view rather than the content argument, so a pull only
        // starts when the scroll view is at its top. A pull calls getData(false), which shows the
        // header spinner instead of the loading view.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById(R.id.scrollView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(false)
            }
        })
        //夜间模式
        setNightText(PhoneManager.isAppDark())
        // The current state is read back from the label rather than stored in a field. If the
        // label reads "日间", the app is dark, so isDark is true: the skin is set to light, the
        // label flips and event 100008 is posted carrying false.
        RxUtils.rxClick( mMainView?.findViewById<ConstraintLayout>(R.id.group_night)){
            val textStr = mMainView?.findViewById<TextView>(R.id.night_tv)?.text?.toString()
            val isDark = "日间" == textStr //当前是否为暗色
            SkinConfig.setSkinStyle(!isDark)
            setNightText(!isDark)
            EventBus.getDefault().post(RefreshEvent(100008,!isDark))
        }
    }

    /**
     * Brings the label back in line when the system changes the skin, using the same source as
     * getViews.
     */
    override fun systemChangeSkin(isDark: Boolean) {
        super.systemChangeSkin(isDark)
        //夜间模式
        setNightText(PhoneManager.isAppDark())
    }

    /**
     * The label names the mode a tap switches to, the opposite of the current one: dark shows
     * "日间", light shows "夜间".
     */
    fun setNightText( isDark:Boolean){
        mMainView?.findViewById<TextView>(R.id.night_tv)?.text =  if (isDark) "日间" else "夜间"
    }


    /**
     * Recomputes the label from the app's dark state after the view is re-inflated, as
     * systemChangeSkin does.
     */
    override fun reInflaterView() {
        super.reInflaterView()
        //夜间模式
        setNightText(PhoneManager.isAppDark())
    }

    /**
     * The no-argument overload runs only the base implementation; the user request is made by
     * getData(Boolean), which event tag 100004 does not reach.
     */
    override fun getData() {
        super.getData()
    }

    /**
     * When logged out, the screen is reset to its logged-out texts first, even if the device is
     * offline. The request itself is still sent afterwards. isShowDialogTips is true only from
     * reloadData; onResume and pull-to-refresh pass false.
     */
    private fun getData(isShowDialogTips: Boolean) {
        if (!UserUtil.isLogin(false, context)) {
            mMainView?.findViewById<View>(R.id.view_counponsnext)?.visibility = View.INVISIBLE
            mMainView?.findViewById<TextView>(R.id.tv_sub)?.text = "未订阅"
            mMainView?.findViewById<TextView>(R.id.tv_subtime)?.text = "开通阅读权限"
            mMainView?.findViewById<AutofitTextView>(R.id.message_redpoint)?.alpha = 0.0f
            mMainView?.findViewById<AutofitTextView>(R.id.feedback_redpoint)?.alpha = 0.0f
            mMainView?.findViewById<TextView>(R.id.tv_waitPayOrder)?.visibility = View.GONE
            mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.visibility = View.GONE
            mMainView?.findViewById<TextView>(R.id.tv_sign)?.text = "签到领积分"
        }

        // Offline: any running pull spinner is finished and a toast is shown, and the method
        // returns before a request is made.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            refreshComplete()
            ToastUtil.showToast(R.string.no_net)
            return
        } else {
            if (isShowDialogTips) {
                // Any existing loading view is removed before a new one is added.
                removeLoadingView(true)
                addLoadingView()
            }
        }

        val params = RequestParams()
        // The raw body is turned into Get_current_user by parseResponse below before onSuccess
        // receives it.
        HttpUtil.get(API.API_GET_get_current_user, params, object : CustomerJsonHttpResponseHandler<Get_current_user?>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header?>?, response: String?, data: Get_current_user?) {
                try {
                    // A response that lands while the fragment is hidden only completes the
                    // refresh and then leaves onSuccess.
                    if (!isVisible) {
                        refreshComplete()
                        return
                    }
                    // Only status 1 updates the user, header and subscription. The pending-order
                    // block further down runs for any non-null data, whatever its status.
                    if (data != null && data.status == 1) {
                        // Selected fields are copied into the existing GlobleData.user instead of
                        // replacing it, so its other fields, such as id, keep their values. If
                        // either user is null, the header, sign and subscription texts are left as
                        // they were.
                        val user1 = GlobleData.user
                        val user2 = data.user
                        if (user1 != null && user2 != null) {
                            user1.image = user2.image
                            user1.nick = user2.nick
                            user1.phone = user2.phone
                            user1.isOffical = user2.isOffical
                            user1.hasBindPhone = user2.hasBindPhone
                            user1.pendantIconUrl = user2.pendantIconUrl
                            GlobleData.level = data.level
                            // Saved after the copy and before setUserInfo, which reads the updated
                            // GlobleData.user.
                            UserUtil.saveUser(context)
                            setUserInfo(data)
                            // A checkInStatus of 1 switches the sign entry to the tasks label; any
                            // other value keeps the sign-in label.
                            mMainView?.findViewById<TextView>(R.id.tv_sign)?.text = if(data.checkInStatus==1)"做任务领积分" else "签到领积分"
                            // The inner catch keeps a failure in the subscription lines from
                            // skipping the coupon block that follows.
                            try {
                                if (data.isVip == 1) {
                                    mMainView?.findViewById<TextView>(R.id.tv_sub)?.text = "已订阅"
                                    val formattor = SimpleDateFormat("yyyy-MM-dd")
                                    // endTime is read as milliseconds since the epoch and
                                    // formatted in the device time zone; for example, 0 gives
                                    // "1970-01-01" in UTC.
                                    mMainView?.findViewById<TextView>(R.id.tv_subtime)?.text = "有效期至: " + formattor.format(Date(data.subscriptionVip.endTime))
                                } else {
                                    mMainView?.findViewById<TextView>(R.id.tv_sub)?.text = "未订阅"
                                    mMainView?.findViewById<TextView>(R.id.tv_subtime)?.text = "开通VIP会员畅享优质内容"
                                }
                            } catch (e: Exception) {
                            }

                            // Expiring coupons take precedence. Otherwise the used count is shown:
                            // expiring 0 and used 3 gives "3张". A negative used count hides the
                            // line.
                            if (data.couponCountAboutToExpire > 0) {
                                mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.visibility = View.VISIBLE
                                mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.text = "有券即将过期"
                            } else if (data.couponCountUsed >= 0) {
                                mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.visibility = View.VISIBLE
                                mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.text = "" + data.couponCountUsed + "张"
                            } else {
                                mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.visibility = View.GONE
                                mMainView?.findViewById<TextView>(R.id.tv_counponsnext)?.text = ""
                            }
                        }

                        // Text before the first '#' goes to the first line and text after it to
                        // the second. "A#B#C" drops C, and "A#" clears the second line. Without a
                        // '#', only the first line changes and the second keeps its old text.
                        if (!TextUtils.isEmpty(data.info)) {
                            val info = data.info
                            val split = info.split("#")
                            if (split.size >= 2) {
                                mMainView?.findViewById<TextView>(R.id.content_recommend)?.text = split[0]
                                mMainView?.findViewById<TextView>(R.id.content_recommend2)?.text = split[1]
                            } else {
                                mMainView?.findViewById<TextView>(R.id.content_recommend)?.text = data.info
                            }
                        }
                    }

                    // A count of 2 shows "2个待支付订单"; zero, a negative count or null data hides and
                    // clears the line.
                    if (data != null && data.waitPayOrder > 0) {
                        mMainView?.findViewById<TextView>(R.id.tv_waitPayOrder)?.visibility = View.VISIBLE
                        mMainView?.findViewById<TextView>(R.id.tv_waitPayOrder)?.text = "" + data.waitPayOrder + "个待支付订单"
                    } else {
                        mMainView?.findViewById<TextView>(R.id.tv_waitPayOrder)?.visibility = View.GONE
                        mMainView?.findViewById<TextView>(R.id.tv_waitPayOrder)?.text = ""
                    }
                } catch (e: Exception) {
                }
                // Reached even after an exception, because the catch above swallows it, so the
                // spinner and loading view are always cleared here.
                refreshComplete()
            }

            override fun onFailure(statusCode: Int, headers: Array<Header?>?, throwable: Throwable?, response: String?, data: Get_current_user?) {
                refreshComplete()
            }

            // A parse failure yields a fresh Get_current_user instead of null. Whether onSuccess
            // then changes anything depends on that object's default status.
            override fun parseResponse(response: String?, flag: Boolean): Get_current_user {
                return try {
                    JSonHelper.DeserializeJsonToObject(Get_current_user::class.java, response)
                } catch (e: Exception) {
                    Get_current_user()
                }
            }
        }, activity)

    }

    /**
     * This screen keeps no cache, so the base class gets null.
     */
    override fun getCache(): Any? {
        return null
    }

     /**
      * The loading view is removed immediately, while the pull header is finished 500 ms later on
      * the view's message queue. showGui runs at most once, on the first call made while the
      * fragment is visible.
      */
     override fun refreshComplete() {
        try {
            removeLoadingView(false)
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()}, 500)
            if (!isVisible || isNoFirst) {
            } else {
                isNoFirst = true
                showGui()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Latches to true the first time refreshComplete runs while the fragment is visible, and is
     * never reset.
     */
    private var isNoFirst = false

    /**
     * With null data, as called from initData, the header is drawn from GlobleData.user alone: the
     * pendant, the level and points group and the VIP badge are hidden. With response data those
     * parts are filled from it.
     */
    private fun setUserInfo(data: Get_current_user?) {

        var pendantIconUrl = data?.user?.pendantIconUrl

        Log.d("TAG", "setUserInfo: $pendantIconUrl")

        try {
            if (GlobleData.user != null) {
                // The head image comes from GlobleData.user, which onSuccess has already updated
                // from the response.
                ImageForNetUtils.showHeadImageView(GlobleData.user.image, GlobleData.user?.isOffical, mMainView?.findViewById<SkinImageView>(R.id.user_head))
                mMainView?.findViewById<TextView>(R.id.tv_id)?.visibility = View.VISIBLE
                mMainView?.findViewById<SkinImageView>(R.id.img_id)?.visibility = View.VISIBLE
                mMainView?.findViewById<TextView>(R.id.tv_pendant)?.visibility = View.VISIBLE


                // The pendant comes from the response user, so a null data or a null URL hides it.
                if (data?.user?.pendantIconUrl != null) {
                    ImageLoader.getInstance().displayImage(data?.user?.pendantIconUrl, mMainView?.findViewById<SkinImageView>(R.id.user_pendant))
                    mMainView?.findViewById<SkinImageView>(R.id.user_pendant)?.visibility = View.VISIBLE
                } else {
                    mMainView?.findViewById<SkinImageView>(R.id.user_pendant)?.visibility = View.GONE
                }
                mMainView?.findViewById<TextView>(R.id.tv_id)?.apply {
                    text = "用户ID:" + GlobleData.user.id
                }
                if (data == null) {
                    mMainView?.findViewById<Group>(R.id.group)?.visibility = View.GONE
                } else {
                    mMainView?.findViewById<TextView>(R.id.tv_level)?.text = "LV." + data.level
                    mMainView?.findViewById<TextView>(R.id.tv_integral)?.text = "" + data.point
                    mMainView?.findViewById<Group>(R.id.group)?.visibility = View.VISIBLE
                }
                // Both branches show the nick; only the VIP badge differs.
                if (data != null && data.isVip == 1) {
                    mMainView?.findViewById<TextView>(R.id.login_btn)?.text =  GlobleData.user.getNick()
                    mMainView?.findViewById<SkinImageView>(R.id.iv_vip)?.visibility = View.VISIBLE
                } else {
                    mMainView?.findViewById<TextView>(R.id.login_btn)?.text = GlobleData.user.getNick()
                    mMainView?.findViewById<SkinImageView>(R.id.iv_vip)?.visibility = View.GONE
                }
            } else {
                // No stored user: the default head, the login prompt text and no ID, pendant,
                // level or VIP parts.
                mMainView?.findViewById<SkinImageView>(R.id.img_id)?.visibility = View.GONE
                mMainView?.findViewById<TextView>(R.id.tv_id)?.visibility = View.GONE
                mMainView?.findViewById<TextView>(R.id.tv_pendant)?.visibility = View.GONE
                mMainView?.findViewById<SkinImageView>(R.id.user_head)?.setImageDrawable(context?.getResources()?.getDrawable(R.drawable.user_head_default))
                mMainView?.findViewById<TextView>(R.id.login_btn)?.text = "点击登录"
                mMainView?.findViewById<SkinImageView>(R.id.user_head)?.addUserV(false)
                mMainView?.findViewById<Group>(R.id.group)?.visibility = View.GONE
                mMainView?.findViewById<SkinImageView>(R.id.user_pendant)?.visibility=View.GONE
                mMainView?.findViewById<SkinImageView>(R.id.iv_vip)?.visibility = View.GONE

            }
        } catch (e: Exception) {
        }
    }

    private fun showGui() {
    }

    /**
     * The retry path is the only caller that asks for the loading view.
     */
    override fun reloadData() {
        getData(true)
    }

    /**
     * Delivered on the main thread, so views are changed directly. For tag 100006, datas[0] is a
     * Boolean; when it is true, datas[1] to datas[3] are the message, feedback and coupon counts.
     * A short array or a wrong type throws, and the catch ignores it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        if (data != null && data.tag == 100006) {
            try {
                if (data.datas[0] as Boolean) {
                    val needReadNumber = data.datas[1] as Int
                    val needReadNumberFeedback = data.datas[2] as Int
                    val needReadNumberCouponUser = data.datas[3] as Int
                    setNuReadCount(needReadNumber, needReadNumberFeedback, needReadNumberCouponUser)
                } else {
                    mMainView?.findViewById<AutofitTextView>(R.id.message_redpoint)?.alpha = 0.0f
                    mMainView?.findViewById<AutofitTextView>(R.id.feedback_redpoint)?.alpha = 0.0f
                    mMainView?.findViewById<View>(R.id.view_counponsnext)?.visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
            }

        } else if (data != null && data.tag == 100004) {
            getData()
        } else if (data != null && data.tag == 100021 && isVisible) {
            // The scroll view returns to its top only while the fragment is visible.
            mMainView?.findViewById<ScrollView>(R.id.scrollView)?.scrollTo(0, 0)
        }
    }

    /**
     * The order matters: the stored user is painted first, then badges from MMKV (0 when a key is
     * missing), and finally the request, whose success overwrites the header.
     */
    override fun onResume() {
        super.onResume()
        initData()
        setNuReadCount(MMKV.defaultMMKV().getInt("message_count", 0), MMKV.defaultMMKV().getInt("feadback_count", 0), MMKV.defaultMMKV().getInt("counpons_count", 0))
        getData(false)
    }

    private fun initData() {
        try {
            // With null data, only the stored-user parts of the header are drawn.
            setUserInfo(null)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // Unregistering happens before super.onDestroy, so no event reaches this fragment while it
        // is being torn down.
        unregisterEventBus()
        isCancelThread = true
        super.onDestroy()
    }

    /**
     * Most branches open their screen only when UserUtil.isLogin(true, activity) returns true. The
     * integral, settings, collect and pending-order branches open without that check.
     */
    override fun onViewClick(view: View) {
        when(view.id){
            R.id.clickView_recommend ->{
                if (UserUtil.isLogin(true, activity)) {
                    MobclickAgentUtils.click_mine_shareapp(activity)
                    ActUtil.startShareAppAct(activity)
                }
            }
            R.id.view_grow ->{
                if (UserUtil.isLogin(true, activity)) {
                    val intent = Intent(activity, GrowActivity::class.java)
                    activity?.startActivity(intent)
                }
            }
            R.id.view_subscribe ->{
                if (UserUtil.isLogin(true, activity)) {
                    MobclickAgentUtils.click_mine_subscriptionhome(activity)
                    ActUtil.startSubscriptionHomeAct(activity)
                }
            }
            R.id.login_btn, 2131297601 ->{
                // Not logged in: the tap ends here, so the profile editor opens only for a
                // logged-in user.
                if (!UserUtil.isLogin(true, activity)) {
                    return
                }

                val intent = Intent(activity, EditUserInfoActivity::class.java)
                activity?.startActivity(intent)
            }
            R.id.tv_pendant ->{
            if (UserUtil.isLogin(true, activity)) {
            val intent = Intent(activity, PendantActivity::class.java)
            activity?.startActivity(intent)
            }
            }
            R.id.view_integral->{
                ActUtil.startPointCenterAct(activity)
            }
            R.id.rigth_img->{
                ActUtil.startSetingAct(activity)
            }
            R.id.tv_message ->{
                if (UserUtil.isLogin(true, activity)) {
                    MobclickAgentUtils.click_mine_messager(activity)
                    ActUtil.startMessageAct(activity, 0)
                }
            }
            R.id.tv_collect->{
                ActUtil.startCollectAct(activity)
            }
            R.id.tv_collection ->{
                if (UserUtil.isLogin(true, activity)) {
                    ActUtil.startBookShelfCollectionAct(activity)
                    MobclickAgentUtils.mobclick_mine_collect(activity)
                }
            }
            R.id.tv_coupons ->{
                if (UserUtil.isLogin(true, activity)) {
                    ActUtil.startCouponsAct1(activity)
                }
            }
            R.id.tv_chargecode ->{
                if (UserUtil.isLogin(true, activity)) {
                    ActUtil.startChargeCodeAct(activity)
                }
            }
            R.id.tv_account ->{
                if (UserUtil.isLogin(true, activity)) {
                    MobclickAgentUtils.mobclick_mine_purchaserecord(activity)
                    ActUtil.startAccountDetailsAct(activity)
                }
            }
            R.id.tv_readduration ->{
                if (UserUtil.isLogin(true, activity)) {
                    MobclickAgentUtils.mobclick_mine_readtime(activity)
                    ActUtil.startReadTimeAct(activity)
                }
            }
            R.id.tv_history ->{
                if (UserUtil.isLogin(true, activity)) {
                    MobclickAgentUtils.mobclick_mine_readinghistory(activity)
                    ActUtil.startReadLogAct(activity)
                }
            }
            R.id.tv_nodehistory ->{
                if (UserUtil.isLogin(true, activity)) {
                    ActUtil.startLineNoteListAct(activity)
                }
            }
            R.id.tv_feedback1,R.id.tv_feedback2 ->{
                if (UserUtil.isLogin(true, activity)) {
                    ActUtil.startFeedbackListAct(activity)
                }
            }
            R.id.tv_sign ->{
                if (UserUtil.isLogin(true, activity)) {
                    ActUtil.startPointCenterAct(activity)
                }
            }
            R.id.tv_id,R.id.img_id ->{
                if (UserUtil.isLogin(true, activity)) {
                    // The user id is put on the clipboard as plain text, followed by a
                    // confirmation toast.
                    val myClipboard: ClipboardManager?
                    myClipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val myClip = ClipData.newPlainText("Label", GlobleData.user?.id?.toString())
                    myClipboard?.setPrimaryClip(myClip)
                    ToastUtil.showToast("ID已复制到剪贴板")
                }
            }
            R.id.tv_ask_card ->{
                if (UserUtil.isLogin(true, activity)) {
                    val intent = Intent(activity, AskCardActivity::class.java)
                    activity?.startActivity(intent)
                }
            }
            R.id.tv_waitPayOrder ->{
                ActUtil.startWaitPayOrderAct(activity)
            }
        }

    }


    /**
     * Counts above 999 show "999+", so 1500 gives "999+" and 5 gives "5". Badges are hidden by
     * setting alpha to 0 rather than by visibility, so a count of 0 or less keeps their space. The
     * coupon count sets only the visibility of its marker; the number itself is not displayed.
     */
    private fun setNuReadCount(needReadNumber: Int, needReadNumberFeedback: Int, needReadCouponUser: Int) {
        if (needReadNumber > 999) {
            mMainView?.findViewById<AutofitTextView>(R.id.message_redpoint)?.text = "999+"
        } else {
            mMainView?.findViewById<AutofitTextView>(R.id.message_redpoint)?.text = "" + needReadNumber
        }
        mMainView?.findViewById<AutofitTextView>(R.id.message_redpoint)?.alpha = if (needReadNumber > 0) 1.0f else 0.0f

        if (needReadNumberFeedback > 999) {
            mMainView?.findViewById<AutofitTextView>(R.id.feedback_redpoint)?.text = "999+"
        } else {
            mMainView?.findViewById<AutofitTextView>(R.id.feedback_redpoint)?.text = "" + needReadNumberFeedback
        }
        mMainView?.findViewById<AutofitTextView>(R.id.message_redpoint)?.alpha = if (needReadNumber > 0) 1.0f else 0.0f
        mMainView?.findViewById<AutofitTextView>(R.id.feedback_redpoint)?.alpha = if (needReadNumberFeedback > 0) 1.0f else 0.0f
        // INVISIBLE rather than GONE keeps the marker's space in the layout when there are no
        // coupons.
        mMainView?.findViewById<View>(R.id.view_counponsnext)?.visibility = if (needReadCouponUser > 0) View.VISIBLE else View.INVISIBLE
    }


}
