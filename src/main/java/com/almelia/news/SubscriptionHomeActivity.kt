/*
 * Shows the VIP subscription screen: it loads price tiers, quotes a price for the chosen tier with
 * a coupon and points, and starts the purchase. getData fetches the tiers, selects the first one
 * and calls getPrice. getPrice counts usable coupons, then asks for a quote, and changeCoupon
 * draws the result. The fields selectPrice, selectCoupon, usePoint, mVaildPoint and couponCount
 * carry state between the quote, the coupon screen, the point dialog and doBuy. Event-bus events,
 * tier taps, the points switch and onResume all lead back into getPrice or getData.
 */
package com.almelia.news

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Coupon_usable
import com.almelia.news.model.Get_create_order_price
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Vip_price_info
import com.almelia.news.ui.adapter.SubscriptionPriceAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShowPoppupManager
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils
import com.almelia.news.util.pay.PayHelpUtils
import com.almelia.news.util.pay.PayUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for buying a VIP subscription. The Activity itself is passed as the PayHelpUtils and
 * KTDialogUtils context for the payment and dialog helpers it calls.
 */
class SubscriptionHomeActivity : BaseActivity(), PayHelpUtils,KTDialogUtils {
    private var payUtils: PayUtils? = null
    /**
     * Sent as the event style both when asking for a price quote and when placing the order in
     * doBuy.
     */
    val eventStyle="KTX_VIP"
    /**
     * Read from the launching Intent and sent as the activityIdKeys parameter of the price-info
     * request.
     */
    var activityId: String? = null
    /**
     * Points the user chose to spend. getPoint only reports them while the points switch is
     * checked.
     */
    var usePoint:Int = 0
    /**
     * Total point balance from the last quote. changeCoupon compares it with the 200-point minimum
     * to pick the hint text.
     */
    var mTotalPoint:Int = 0
    /**
     * -1 means no quote has set a valid-point value yet. Because the server's value differs from
     * -1, changeCoupon then rebuilds the points section.
     */
    var mVaildPoint = -1
    /**
     * Price tier the user has selected. Its productStyle, productValue and activityId drive both
     * the quote and the purchase.
     */
    var selectPrice: Vip_price_info.UserPricesBean? = null
    /**
     * Coupon applied to the order. After each quote it is replaced by the coupon the quote
     * returns, and event 100019 can also set it.
     */
    var selectCoupon: Coupon_usable.CouponUserListBean? = null
    /**
     * Starts as null so that the first setTopBarColor call always counts as a change.
     */
    var isTop: Boolean? = null
    var couponCount = 0
    var subscriptionPriceAdapter: SubscriptionPriceAdapter? = null
    var mData: Vip_price_info? =null
    override fun setActivityContentView() {
        setContentView(R.layout.activity_subscriptionhome)

    }

    /**
     * Ignores both colour arguments and only makes the status bar translucent. The view_statusbar
     * spacer sized in getViews then fills the area under it.
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * Wires the static views before any data arrives. The tier grid uses two columns, and each tap
     * is routed to select with the item position.
     */
    override fun getViews() {
        PayHelpUtils.huaweiObtainOwnedPurchases(this)
        activityId=intent.getStringExtra("activityId")
        findViewById<View>(R.id.view_bottom)?.visibility = View.GONE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text = "购买记录"
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "VIP会员"
        // Makes the spacer exactly as tall as the status bar, because the translucent bar lets
        // content draw under it.
        val params =
            findViewById<View>(R.id.view_statusbar)?.layoutParams
        params?.height = PhoneManager.getStatusBarHeight(this)
        findViewById<View>(R.id.view_statusbar)?.layoutParams = params
        mShowPoppupManager =ShowPoppupManager()
        // Paired with unregisterEventBus in onDestroy. The registration lets onEventMain receive
        // refresh events.
        registerEventBus()
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)) {
            ActUtil.startSubscriptionRecordAct(this)
        }
        RxUtils.rxClick(findViewById<View>(R.id.dialog_mask)) {
            setDialogView(false)
        }
        // Consumes taps on the mask so the points controls under it cannot be used. changeCoupon
        // shows this mask when fewer than 200 points are valid.
        RxUtils.rxClick(findViewById<View>(R.id.view_mask)) {
            // 拦截遮罩上的点击
        }
        // Shows the cached user right away. A successful getData later overwrites the avatar and
        // name with the server's user.
        if (GlobleData.user != null) {
            ImageForNetUtils.showHeadImageView(
                GlobleData.user?.image,
                GlobleData.user?.isOffical,
                findViewById(R.id.user_head),
                true
            )
            findViewById<TextView>(R.id.tv_name).text = GlobleData.user?.nick
        }
        subscriptionPriceAdapter =
            SubscriptionPriceAdapter(this) {position-> select(position)  }
        findViewById<RecyclerView>(R.id.pricelist)?.layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.pricelist)?.adapter = subscriptionPriceAdapter


    }

    /**
     * Tapping the tier that is already selected returns early, so no duplicate quote is made.
     * Otherwise every tier's isSelect flag is cleared, only the tapped one is set to 1, and a
     * quote is asked for with the maximum points and the best coupon.
     */
    private fun select(position: Int) {
        if(userPrices!=null&&userPrices!!.size>0){
            if(selectPrice==userPrices?.get(position)){
                return
            }
            userPrices?.let {
                for(item in it){
                    item.isSelect=0
                }
            }
            selectPrice=userPrices?.get(position)
            selectPrice?.isSelect=1
            subscriptionPriceAdapter?.notifyDataSetChanged()
            getPrice(1,true)

        }
    }

    /**
     * Asks for the quote in two steps: first the usable coupon count for the tier, then the price.
     * isUseMaxPoint == 1 resets mVaildPoint to -1, so changeCoupon always rebuilds the points
     * section after that quote.
     */
    private fun getPrice(isUseMaxPoint:Int,isNeedMaxCoupon: Boolean){
       val bean=selectPrice?:return
        if(isUseMaxPoint==1){
            mVaildPoint=-1
        }
        getCouponUsableCount(
            this@SubscriptionHomeActivity,
           bean.productStyle,
            bean.productValue,bean.activityId
        ){
            couponCount = it.count
            // The coupon argument is -1 when isNeedMaxCoupon is true or no coupon is held, and the
            // held coupon's id otherwise. getPoint adds the points only while the switch is on.
            getPrice(isNeedMaxCoupon,
                this@SubscriptionHomeActivity,
                false,
                selectPrice!!.productStyle,
                selectPrice!!.productValue,
                eventStyle,
                if (selectCoupon != null&&!isNeedMaxCoupon) selectCoupon!!.id else -1,
                getPoint(),
                isUseMaxPoint,
                selectPrice!!.activityId,
                object :
                    Callback<Get_create_order_price> {
                    // A null quote only shows a toast and leaves the previous figures on screen.
                    override fun call(create_mag_order: Get_create_order_price?) {
                        if(create_mag_order==null){
                            ToastUtil.showToast("获取价格失败！")
                        }else {
                            changeCoupon(create_mag_order)
                        }
                    }
                })
        }
    }

    /**
     * Returns usePoint only when the switch exists and is checked, and 0 in every other case.
     */
    fun getPoint(): Int {
        if(findViewById<Switch>(R.id.use_swith)!=null&&findViewById<Switch>(R.id.use_swith).isChecked){
            return usePoint
        }else{
            return 0
        }
    }

    /**
     * The amount is in cents: 500 is shown as a minus sign before StringUtils.noLastZero(5.0).
     * Zero or a negative value hides both labels.
     */
    fun setOldFriendCutPrice(oldFriendCutPrice:Int){
        if(oldFriendCutPrice>0){
            findViewById<TextView>(R.id.tv_oldFriendCutPrice)?.visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_oldFriendCutPrice2)?.visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_oldFriendCutPrice2)?.text="-"+StringUtils.noLastZero(oldFriendCutPrice/100f)
        }else{
            findViewById<TextView>(R.id.tv_oldFriendCutPrice)?.visibility=View.GONE
            findViewById<TextView>(R.id.tv_oldFriendCutPrice2)?.visibility=View.GONE

        }
    }




    /**
     * Applies a quote to the screen. The coupon the quote returns becomes selectCoupon, so a later
     * doBuy uses it.
     */
    internal fun changeCoupon(create_mag_order: Get_create_order_price) {
        selectCoupon = create_mag_order.couponUser
        mTotalPoint = create_mag_order.point
        setOldFriendCutPrice(create_mag_order.oldFriendCutPrice)
        // The points section is rebuilt only when the valid-point value changes, so a repeat quote
        // does not undo what the user set. Setting isChecked here fires the switch listener from
        // bindListener when the state flips, and that listener asks for another quote with
        // getPrice(0,false).
        if (mVaildPoint != create_mag_order.vaildPoint) {
            mVaildPoint = create_mag_order.vaildPoint
            setPoint(mVaildPoint)
            // Below 200 points the switch is forced off and masked. The hint is blank if the total
            // balance is above 200, and says the minimum is not met otherwise.
            if (mVaildPoint < 200) {
                if (mVaildPoint < 200&&mTotalPoint>200) {
                    findViewById<TextView>(R.id.tv_remind)?.text = ""
                } else {
                    findViewById<TextView>(R.id.tv_remind)?.text = "不足200，不可用"
                }
                findViewById<View>(R.id.view_mask)?.visibility = View.VISIBLE
                findViewById<Switch>(R.id.use_swith)?.isChecked = false
                findViewById<TextView>(R.id.tv_editpoint)?.visibility = View.GONE
            } else {
                findViewById<Switch>(R.id.use_swith)?.isChecked = true
                // Converts points to yuan with integer division at 200 points per yuan: 650 valid
                // points are shown as a 3-yuan deduction.
                findViewById<TextView>(R.id.tv_remind)?.text =
                    "可用" + mVaildPoint + "，抵扣" + mVaildPoint / 200 + "元"
                findViewById<View>(R.id.view_mask)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_editpoint)?.visibility = if (findViewById<Switch>(
                        R.id.use_swith
                    )?.isChecked == true
                )  View.VISIBLE  else  View.GONE
            }
        }

        // Prices arrive in cents: a price of 1990 is passed to noLastZero as 19.9.
        findViewById<TextView>(R.id.tv_total)?.text =
            StringUtils.noLastZero(create_mag_order.productPrice.price / 100f)
        findViewById<TextView>(R.id.tv_preferential)?.text =
            "已减¥" + StringUtils.noLastZero(create_mag_order.cutPrice / 100f)
        // The discount total and its details link show only when the quote applied a coupon or
        // points.
        if (create_mag_order.isCoupon == 0 && create_mag_order.isPoint == 0) {
            findViewById<TextView>(R.id.tv_preferential)?.visibility = View.GONE
            findViewById<SkinTextView>(R.id.tv_preferential_detail)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_preferential)?.visibility = View.VISIBLE
            findViewById<SkinTextView>(R.id.tv_preferential_detail)?.visibility = View.VISIBLE
        }
        // With no coupon deduction the row shows how many coupons can be used. Otherwise it shows
        // the deducted amount and is marked selected for its styling.
        if (create_mag_order.couponPrice == 0) {
            findViewById<TextView>(R.id.tv_coupons)?.text = couponCount.toString() + "张可用"
            findViewById<TextView>(R.id.tv_coupons)?.isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_coupons)?.text =
                "-" + StringUtils.formatPrice(create_mag_order.couponPrice / 100f) + "元"
            findViewById<TextView>(R.id.tv_coupons)?.isSelected = true
        }
    }

    fun setPoint(p: Int) {
        usePoint = p
    }

    /**
     * A system theme change forces the top bar to be recoloured even though isTop has not changed.
     */
    override fun systemChangeSkin(isDark: Boolean) {
        super.systemChangeSkin(isDark)
        setTopBarColor(isTop, true)
    }

    /**
     * Returns early when isTop is unchanged and the call is not from a theme change. Theme changes
     * are applied after a 200 ms post on the top bar rather than at once.
     */
    private fun setTopBarColor(isTop: Boolean?, isSystemChange: Boolean) {
        if (this.isTop == isTop && !isSystemChange) {
            return
        }
        this.isTop = isTop
        if (isSystemChange) {
            findViewById<SkinTopBarView>(R.id.top_bar)?.postDelayed({ this.changeTopBar() }, 200)
        } else {

            changeTopBar()
        }
    }

    /**
     * When isTop is true the top bar is transparent with white text and its title is hidden.
     * Otherwise the colours and the back icon follow PhoneManager.isAppDark.
     */
    private fun changeTopBar() {
        if (isTop == true) {
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.visibility = View.GONE
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.setTextColor(Color.WHITE)
            ViewUtils.setStatusBarTextColor(this, window, false)
            findViewById<View>(R.id.view_statusbar)?.setBackgroundColor(Color.TRANSPARENT)
            findViewById<SkinTopBarView>(R.id.top_bar)?.setBackgroundColor(Color.TRANSPARENT)

            findViewById<SkinImageView>(R.id.back)?.setImageDrawable(resources.getDrawable(R.drawable.black_back_night))

        } else {
            ViewUtils.setStatusBarTextColor(this, window, !PhoneManager.isAppDark())
            findViewById<View>(R.id.view_statusbar)?.setBackgroundColor(
                if (!PhoneManager.isAppDark()) resources.getColor(R.color._whitetonight) else resources.getColor(R.color._whitetonight_night)
            )

            findViewById<SkinTopBarView>(R.id.top_bar)?.setBackgroundColor(
                if (!PhoneManager.isAppDark()) resources.getColor(R.color._whitetonight) else resources.getColor(R.color._whitetonight_night)
            )
            findViewById<SkinImageView>(R.id.back)?.setImageDrawable(
                resources.getDrawable(
                    if (!PhoneManager.isAppDark()) R.drawable.black_back else R.drawable.black_back_night
                )
            )
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.setTextColor(
                resources.getColor(
                    if (!PhoneManager.isAppDark()) R.color._323232todddddd else R.color._323232todddddd_night
                )
            )

            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        }
    }


    /**
     * Runs on the main thread. Tags 100004 and 100001 reload the prices. 100001 also opens the
     * payment-success screen when the payload is an Int, unless a pending-order screen was just
     * opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent) {
        when (data.tag) {
            100004 -> getData()
            100001 -> {
                getData()
                if (data.data is Int && !ActUtil.openWaitPayOrder) {
                    ActUtil.startPaySuccessAct(this, data.data as Int)
                }
            }
            // Takes the coupon chosen on the coupon screen and resets points to 0 and mVaildPoint
            // to -1. It then asks for a quote with maximum points, and because isNeedMaxCoupon is
            // false the chosen coupon's id is sent.
            100019->{
                selectCoupon  = (data.data as Coupon_usable.CouponUserListBean?)
                mVaildPoint=-1
                setPoint(0)
                getPrice(1,false)
            }
            100032->{
                mShowPoppupManager?.getPopPup(this)

            }

        }
    }
    /**
     * Set after the pay button is tapped, so that coming back to this screen asks for a fresh
     * quote exactly once.
     */
    var needGetPrice =false
    override fun onResume() {
        super.onResume()
        // Cleared on every resume. The flag decides whether event 100001 may open the
        // payment-success screen.
        ActUtil.openWaitPayOrder = false
        if(needGetPrice){
            needGetPrice=false
            getPrice(1,true)
        }
        mShowPoppupManager?.onResume(this)

    }

    override fun onPause() {
        super.onPause()
        mShowPoppupManager?.onPause()
    }
    private var mShowPoppupManager: ShowPoppupManager? = null

    override fun reloadData() {
        getData()
    }

    override fun bindListener() {
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back)) { finish() }
        // Opens the discount-detail panel if its mask is hidden, and closes it otherwise.
        RxUtils.rxClick(findViewById<SkinTextView>(R.id.tv_preferential_detail)) { setDialogView(findViewById<View>(R.id.dialog_mask).visibility == View.GONE) }
        RxUtils.rxClick(findViewById<SkinTextView>(R.id.tv_web01)) { ActUtil.startWeb(this, "https://app.example/aweb?id=18", null, null, null, false, true, null) }
        RxUtils.rxClick(findViewById<SkinTextView>(R.id.tv_web02)) { ActUtil.startWeb(this, "https://app.example/aweb?id=14", null, null, null, false, true, null) }
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_web03)) {
            ActUtil.startFeedbackListAct(this)

        }
        // Every toggle asks for a new quote with isUseMaxPoint 0. That keeps mVaildPoint, so
        // changeCoupon leaves the points section alone, and getPoint now reports usePoint or 0.
        findViewById<Switch>(R.id.use_swith)?.let {
            it.setOnCheckedChangeListener(
                { buttonView, isChecked ->
                    findViewById<TextView>(R.id.tv_editpoint)?.visibility =  if(isChecked) View.VISIBLE  else  View.GONE
                    getPrice(0,false)

                })
        }
        // The dialog gets the current, valid and total points. Its result becomes usePoint: 400
        // points read as a 2-yuan deduction before the new quote is asked for.
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_editpoint)) { _ ->
            changePointDialog(
                mActivity, usePoint,mVaildPoint,mTotalPoint,
            ) {
                setPoint(it)
                findViewById<TextView>(R.id.tv_remind)?.text =
                    "可用" + usePoint + "，抵扣" + usePoint / 200 + "元"
                getPrice(0,false)
            }
        }
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_coupons)) {
            // The coupon screen opens only when at least one coupon is usable and a tier is
            // selected. The current coupon id is passed, or 0 when none is held.
            if (couponCount > 0&&selectPrice!=null) {
                ActUtil.startCouponsAct(
                    mActivity, 1,
                    selectPrice!!.productStyle, selectPrice!!.productValue,
                    selectPrice!!.activityId,
                    selectCoupon?.id ?: 0
                )
            }
        }
        // Closes the detail panel, starts the purchase and marks the price for a refresh in
        // onResume.
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_pay)) {
            setDialogView(false)
            doBuy()
            needGetPrice=true
        }

    }

    /**
     * Shows or hides the mask and the detail panel together, and swaps the arrow icon on the
     * details link to match.
     */
    fun setDialogView(isShow:Boolean){
        if(isShow){
            findViewById<View>(R.id.dialog_mask).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_dialog).visibility = View.VISIBLE
            findViewById<SkinTextView>(R.id.tv_preferential_detail)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.subscription_closed, 0);
        }else{
            findViewById<View>(R.id.dialog_mask).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_dialog).visibility = View.GONE
            findViewById<SkinTextView>(R.id.tv_preferential_detail)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.subscription_an, 0);

        }
    }

    /**
     * Stops with a toast until the price info and a tier are loaded. PayUtils is created once and
     * then reused.
     */
    private fun doBuy() {
        if (mData == null||selectPrice==null) {
            ToastUtil.showToast("请求数据中请稍后")
            return
        }
        MobclickAgentUtils.click_subscriptionhome_buy(this)
        if (payUtils == null) {
            payUtils = PayUtils(this)
        }
        if (mData != null) {
            if (payUtils != null) {
                // The order check first reports a type. Type 1 places the order with the current
                // coupon (-1 if none) and getPoint. Type 2 offers to jump to the pending order.
                // Any other value does nothing.
                payUtils?.check_mag_order(false, selectPrice!!.productStyle,selectPrice!!.productValue ,
                    object : Callback<Int> {
                        override fun call(type: Int?) {
                            if (type == 1) {
                                if (payUtils != null) {

                                    payUtils!!.doBuy(
                                        false,
                                        selectPrice!!.productStyle,
                                        selectPrice!!.productValue,
                                        eventStyle,
                                        if (selectCoupon != null) selectCoupon!!.id else -1,
                                        getPoint(),
                                        selectPrice!!.activityId
                                    )
                                }
                            } else if (type == 2) {
                                confirmDialog(
                                    this@SubscriptionHomeActivity,
                                    "当前VIP存在待支付订单",
                                    "取消",
                                    "前往支付"
                                ) { ActUtil.startWaitPayOrderAct(this@SubscriptionHomeActivity) }
                            }
                        }
                    })
            }
        }

    }

    /**
     * Passes every activity result to PayHelpUtils.handlePayResult, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PayHelpUtils.handlePayResult(requestCode, data, this)

    }

    var userPrices: List<Vip_price_info.UserPricesBean>? = null
    /**
     * Returns at once unless UserUtil.isLogin(true, this) passes, and also while the no-network
     * state is shown. Otherwise it shows the loading view and hides the reload view before asking
     * for the price info.
     */
    override fun getData() {
        if (!UserUtil.isLogin(true, this@SubscriptionHomeActivity)) {
            return
        }
        if (isShowNoNet) {
            return
        }
        removeLoadingView(true)
        addLoadingView()
        setReloadViewGone()
        val params = RequestParams()
        params.put("activityIdKeys", activityId)
        HttpUtil.get(
            API.API_GET_vip_price_info,
            params,
            object : CustomerJsonHttpResponseHandler<Vip_price_info>() {

                // Any parse error is swallowed and replaced by a fresh Vip_price_info, so a body
                // that cannot be read still reaches onSuccess as an object.
                override fun parseResponse(
                    responseBody: String?,
                    isFailure: Boolean
                ): Vip_price_info {
                    try {
                        return JSonHelper.DeserializeJsonToObject(
                            Vip_price_info::class.java,
                            responseBody
                        ) as Vip_price_info
                    } catch (e: Exception) {
                    }
                    return Vip_price_info()
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseString: String?,
                    vipPriceInfo: Vip_price_info?
                ) {
                    removeLoadingView(false)
                    // Only status 1 is treated as success, and every other result shows the reload
                    // view. The first tier is marked selected, passed to the adapter and quoted
                    // with maximum points and the best coupon.
                    if (vipPriceInfo != null && vipPriceInfo.status == 1) {
                        findViewById<View>(R.id.activity_mask)?.visibility = View.GONE
                         mData=vipPriceInfo
                        vipPriceInfo.userPrices.get(0).isSelect = 1
                        selectPrice=vipPriceInfo.userPrices.get(0)
                         userPrices =vipPriceInfo.userPrices
                        subscriptionPriceAdapter?.setDatas(userPrices)
                        getPrice(1,true)
                        // A second login check, this time called with false, decides between the
                        // signed-out header and the user's own details.
                        val islog = UserUtil.isLogin(false, this@SubscriptionHomeActivity)
                        if (!islog) {
                            //未登陆
                            findViewById<SkinImageView>(R.id.user_head)?.setImageDrawable(resources?.getDrawable(
                                R.drawable.user_head_default))
                            findViewById<TextView>(R.id.tv_name)?.findViewById<SkinTextView>(R.id.tv_name)?.text = "未登录"
                            findViewById<SkinImageView>(R.id.user_head)?.addUserV(false)
                            findViewById<SkinTextView>(R.id.tv_time)?.text = "登录后可享受VIP权益"
                            findViewById<SkinTextView>(R.id.bt_vip)?.text = "登录"

                        } else {
                            ImageForNetUtils.showHeadImageView(
                                vipPriceInfo.user?.image,
                                GlobleData.user?.isOffical,
                                findViewById(R.id.user_head)
                            )
                            if (vipPriceInfo.isVip == 1) {   //vip
                                var drawableRight = resources.getDrawable(R.drawable.vip)
                                drawableRight.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
                                findViewById<TextView>(R.id.tv_name)?.setCompoundDrawables(null, null, drawableRight, null)
                                // endTime is read as epoch milliseconds and shown in yyyy-MM-dd
                                // format.
                                findViewById<TextView>(R.id.tv_endtime)?.text =
                                    "VIP会员 " + SimpleDateFormat("yyyy-MM-dd")
                                        .format(
                                            Date(vipPriceInfo.subscriptionVip.endTime.toLong())
                                        ) + "到期"
                            } else { //非vip
                                findViewById<TextView>(R.id.tv_endtime)?.text = "开通VIP会员畅享优质内容"
                                findViewById<TextView>(R.id.tv_name)?.setCompoundDrawables(null, null, null, null)
                            }
                            findViewById<TextView>(R.id.tv_name)?.text = vipPriceInfo.user?.nick

                        }
                        // Rebuilds the purchase-notice rows from the shoppingNotice text.
                        addContent(vipPriceInfo.shoppingNotice)
                    } else {
                        setReloadViewVisible(SHOHWRELOAD)
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    throwable: Throwable?,
                    responseString: String?,
                    errorResponse: Vip_price_info?
                ) {
                    removeLoadingView(false)
                    setReloadViewVisible(SHOHWRELOAD)
                }
            },
            this@SubscriptionHomeActivity
        )
    }


    /**
     * Unregisters from the event bus before the base class tears the Activity down.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Remembers the inflated notice rows, so each getData replaces them instead of adding another
     * copy.
     */
    private val noticeViews: MutableList<View> = ArrayList()

    /**
     * Removes the old rows first, so null or empty text leaves no notice at all. The text is split
     * on newlines into one row each: "a\nb" becomes two rows appended to ll_end.
     */
    private fun addContent(intro: String?) {
        noticeViews.forEach { findViewById<LinearLayout>(R.id.ll_end)?.removeView(it) }
        noticeViews.clear()
        if (TextUtils.isEmpty(intro)) {
            return
        }

        //内容
        val list: MutableList<String?> = ArrayList()
        try {
            val split = intro?.split("\n")?.toTypedArray()
            split?.let { list.addAll(listOf(*it)) }
        } catch (e: Exception) {
        }
        if (list.size > 0) {
            for (i in list.indices) {
                val itemView: View? = LayoutInflater.from(this)
                    .inflate(R.layout.item_subsriptionhome_content, null)
                itemView?.findViewById<TextView>(R.id.tv_content)?.text = list[i]
                findViewById<LinearLayout>(R.id.ll_end).addView(itemView)
                itemView?.let { noticeViews.add(it) }
            }
        }
    }

    /**
     * Left empty, so this screen does nothing here. The status-bar space is handled by the spacer
     * and by changeStatusBarColor.
     */
    override fun fitSystemWindow() {

    }

    /**
     * Left empty. The status-bar text colour is set instead in changeTopBar through
     * ViewUtils.setStatusBarTextColor.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {

    }




}
