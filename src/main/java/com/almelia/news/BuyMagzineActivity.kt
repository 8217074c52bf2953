/*
 * Checkout screen for buying one magazine issue: it reads the issue from the launching intent,
 * shows its cover, title and original price, then asks the server for the usable coupon count, and
 * that reply triggers a price request whose result fills in the coupon discount, the points row
 * and the final price. Coupon and point choices live in selectCoupon, usePoint, mVaildPoint and
 * mTotalPoint; a coupon change or a count reload resets them so the next price reply seeds the
 * points row again. Buying first checks for an existing order, then pays or offers the pending
 * order. Payment results come back through onActivityResult and the EventBus handler registered in
 * bindListener.
 */
package com.almelia.news

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.Coupon_usable
import com.almelia.news.model.Get_create_order_price
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShowPoppupManager
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.pay.PayHelpUtils
import com.almelia.news.util.pay.PayUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import skin.support.content.res.SkinCompatResources

class BuyMagzineActivity : BaseActivity(), RxUtils.OnClickInterf, PayHelpUtils, KTDialogUtils {

    /**
     * Issue being bought, taken from the "data" extra; when it is null, initData shows a toast and
     * finishes the activity.
     */
    private var mData: All_mag_page.MagListBean? = null

    var usePoint = 0
    var mTotalPoint = 0
    /**
     * -1 means the next price reply must seed the usable points and rebuild the points row; it is
     * set back to -1 whenever the coupon or coupon count changes.
     */
    var mVaildPoint = -1
    /**
     * Filled by getCouponUsableCount; the coupon row only opens the picker when this is above
     * zero.
     */
    var couponCount = 0
    var selectCoupon: Coupon_usable.CouponUserListBean? = null
    private var eventStyle: String? = null
    private var selectType: String? = null
    private var payUtils: PayUtils? = null
    private var mShowPoppupManager: ShowPoppupManager? = null
    /**
     * Sent with every price, coupon and order call; initData derives it from magType, or sets
     * MAG_PDF for that entry style.
     */
    var productStyle = "MAG"
    /**
     * 子类决定是否更改状态栏文字颜色
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the passed flag and always asks the base class for the change.
        super.changeStatusBarTextColor(true)
    }

    /**
     * 子类决定状态栏颜色
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        // Picks one status bar colour pair for the default skin and another for any other skin.
        if (SkinCompatResources.getInstance().isDefaultSkin) {
            super.changeStatusBarColor(R.color._f2f2f2, -855310)
        } else {
            super.changeStatusBarColor(R.color._f2f2f2to151515_night, -14869219)
        }
    }


    override fun setActivityContentView() {
        setContentView(R.layout.activity_buymagzine)
    }


    fun setPoint(p:Int){
        usePoint = p
    }
    /**
     * Stored points only count while the switch is on, so usePoint 600 with the switch off sends 0
     * to the server.
     */
    fun getPoint():Int{
        return if ( findViewById<Switch?>(R.id.use_swith)?.isChecked == true) usePoint else 0
    }

    override fun getViews() {
        mShowPoppupManager = ShowPoppupManager()
        findViewById<SkinTopBarView?>(R.id.top_bar)?.setBackgroundColor(resources.getColor(com.almelia.news.R.color.transparent))
        findViewById<SkinTopBarView?>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text =
            "结算台"

        findViewById<View?>(R.id.view_bottom)?.visibility = View.INVISIBLE
        initData()
        // Runs after initData, passing this activity to PayHelpUtils to query owned purchases.
        PayHelpUtils.huaweiObtainOwnedPurchases(this)
    }

    private fun initData() {
        // The safe cast yields null for a missing extra or one of another type; that case is
        // handled just below.
        mData = intent?.getSerializableExtra("data") as? All_mag_page.MagListBean
        eventStyle = intent.getStringExtra("eventStyle")
        selectType = intent.getStringExtra("KEY_Type")
        if (mData == null) {
            ToastUtil.showToast("数据错误！")
            finish()
            return
        }
        // magType 2 gives MAG_HAOWAI, 3 gives MAG_TEJI, anything else MAG; the MAG_PDF entry below
        // overrides this.
        productStyle = if (mData?.magType == 2) "MAG_HAOWAI"
        else if (mData?.magType == 3) "MAG_TEJI"
        else "MAG"
        selectCoupon = null
        usePoint = 0
        mTotalPoint = 0
        mVaildPoint = -1
        // A missing or empty style becomes "NOMAL", because getPrice and doBuy need a non-null
        // eventStyle.
        if (eventStyle.isNullOrEmpty()) {
            eventStyle = "NOMAL"
        }
        // For the PDF entry the product style and event style are both replaced and the preview
        // label is hidden; tapping the cover then does nothing.
        if (eventStyle == "MAG_PDF") {
            productStyle = "MAG_PDF"
            eventStyle = "KTX_MAG_LIST"
            findViewById<TextView>(R.id.preview).visibility = View.GONE
        }

        // Price is held in hundredths, so 1250 is shown as the formatted value of 12.5.
        findViewById<SkinTextView?>(R.id.tv_originalprice)?.text =
            "¥" + StringUtils.formatPrice(
                mData!!.price / 100f
            )
        // Any exception while filling the header is swallowed, leaving whatever was already set.
        try {
            findViewById<SkinImageView>(R.id.img_cover).setImageDrawable(
                resources.getDrawable(
                    R.drawable.item_default
                )
            )
            // The default drawable is set first so the cover shows it until the image loads.
            ImageLoader.getInstance().displayImage(
                mData?.coverUrl,
                findViewById<ImageView>(R.id.img_cover), NewsApplication.unImageOnLoadingNoDisplayerOptions
            )
            // Types 3 and 4 show their own title with bottom padding and hide the second line;
            // other types build a name plus release date and an issue number.
            if (mData != null && mData!!.magType == 3) {
                findViewById<TextView?>(R.id.tv_title)?.text = mData?.title
                findViewById<TextView?>(R.id.tv_title)?.setPadding(
                    0,
                    0,
                    0,
                    resources.getDimension(R.dimen.dp_16).toInt()
                )
                findViewById<TextView?>(R.id.tv_title02)?.visibility = View.GONE
            } else if (mData != null && mData!!.magType == 4) {
                findViewById<TextView?>(R.id.tv_title)?.text = mData?.title
                findViewById<TextView?>(R.id.tv_title)?.setPadding(
                    0,
                    0,
                    0,
                    resources.getDimension(R.dimen.dp_16).toInt()
                )
                findViewById<TextView?>(R.id.tv_title02)?.visibility = View.GONE
            } else {
                // For magType 2 this gives "《V课》" followed by releaseDate, read as epoch
                // milliseconds and formatted as yyyy.MM.dd.
                findViewById<TextView?>(R.id.tv_title)?.text = StringBuilder().apply {
                    append(if (mData?.magType == 2) "《V课》" else "《看天下》")
                    append(
                        SimpleDateFormat("yyyy.MM.dd").format(
                            Date(
                                (mData?.releaseDate)!!.toLong()
                            )
                        )
                    )
                }
                findViewById<TextView?>(R.id.tv_title02)?.text =
                    Html.fromHtml("总第" + StringUtils.noLastZero(mData?.vol) + "期")
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag that the payment-success branch checks before opening the success
        // screen.
        ActUtil.openWaitPayOrder = false
        mShowPoppupManager?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        mShowPoppupManager?.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        when (data?.tag) {
            //支付成功
            100001 -> {
                // The success screen opens only when the payload is an Int and the flag is false;
                // the activity finishes either way.
                if (data!!.data is Int && !ActUtil.openWaitPayOrder) {
                    ActUtil.startPaySuccessAct(this, data.data as Int)
                }
                finish()
            }
            //选中了优惠券
            100019 -> {
                // A newly chosen coupon resets the points sentinel and usePoint, so the reply
                // re-seeds points for that coupon.
                selectCoupon = data?.data as Coupon_usable.CouponUserListBean?
                mVaildPoint = -1
                setPoint(0)
                getPrice(true, false)
            }
            // Reloads the coupon count, which in turn requests a fresh price.
            100004 -> getData()

        }
    }

    /**
     * When isChange is false the switch flag is sent as 0; with no coupon the id -1 is sent. A
     * null reply shows a toast and leaves the screen as it was.
     */
    fun getPrice(isChange: Boolean, isNeedMaxCoupon: Boolean) {
        getPrice(
            isNeedMaxCoupon,
            this,
            false,
            productStyle,
            mData!!.id,
            eventStyle!!,
            selectCoupon?.id ?: -1,
            getPoint(),
            if (isChange) if (findViewById<Switch?>(R.id.use_swith)?.isChecked == true) 1 else 0 else 0,
            0
        ) { create_mag_order ->
            if (create_mag_order == null) {
                ToastUtil.showToast("获取价格失败！")
                return@getPrice
            } else {
                changeCoupon(create_mag_order)
            }
        }
    }

    private fun changeCoupon(create_mag_order: Get_create_order_price) {
        // The server's reply replaces the local coupon choice, including a coupon it picked itself
        // when the maximum was requested.
        selectCoupon = create_mag_order.couponUser
        mTotalPoint = create_mag_order.point
        //初始化积分情况
        if (mVaildPoint == -1) {
            mVaildPoint = create_mag_order.vaildPoint
            setPoint(mVaildPoint)
            // 200 points make one yuan with integer division, so 650 shows "可用650，抵扣3元".
            if (mVaildPoint >= 200) {
                findViewById<TextView?>(R.id.tv_remind)?.text =
                    "可用" + mVaildPoint + "，抵扣" + (mVaildPoint / 200) + "元"
                findViewById<View?>(R.id.view_mask)?.visibility = View.GONE
                findViewById<TextView?>(R.id.tv_editpoint)?.visibility =
                    if (findViewById<Switch?>(R.id.use_swith)?.isChecked == true) View.VISIBLE else View.GONE
            } else {
                //积分
                if (mVaildPoint < 200 && mTotalPoint > 200) {
                    findViewById<TextView?>(R.id.tv_remind)?.text = ""
                } else {
                    findViewById<TextView?>(R.id.tv_remind)?.text = "不足200，不可用"
                }
                findViewById<View?>(R.id.view_mask)?.visibility = View.VISIBLE
                findViewById<Switch?>(R.id.use_swith)?.isChecked = false
                findViewById<TextView?>(R.id.tv_editpoint)?.visibility = View.GONE
            }
        }
        findViewById<TextView?>(R.id.tv_price)?.text =
            "¥" + StringUtils.formatPrice(create_mag_order.productPrice.price / 100f)
        // A zero couponPrice means no discount applied, so the count is shown; otherwise the
        // discount is shown and the row is marked selected.
        if (create_mag_order.couponPrice == 0) {
            findViewById<TextView?>(R.id.tv_coupons)?.text = couponCount.toString() + "张可用"
            findViewById<TextView?>(R.id.tv_coupons)?.isSelected = false
        } else {
            findViewById<TextView?>(R.id.tv_coupons)?.text =
                "-" + StringUtils.formatPrice(create_mag_order.couponPrice / 100f) + "元"
            findViewById<TextView?>(R.id.tv_coupons)?.isSelected = true
        }

    }


    override fun onDestroy() {
        // EventBus registration from bindListener is undone here, and any PayUtils created by
        // doBuy is cleaned up.
        unregisterEventBus()
        payUtils?.onDestroy()
        super.onDestroy()
    }

    override fun bindListener() {
        registerEventBus()
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<TextView?>(R.id.tv_coupons), this)
        // Toggling shows or hides the edit link and reprices; getPoint now sends either usePoint
        // or 0.
        findViewById<Switch?>(R.id.use_swith)?.setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView?>(R.id.tv_editpoint)?.visibility = if (isChecked) View.VISIBLE else View.GONE
            getPrice(false, false)
        }
        // The dialog gets the current, usable and total points; the chosen value is stored, the
        // text follows the same 200-per-yuan rule, and the price is refreshed.
        RxUtils.rxClick(findViewById<TextView?>(R.id.tv_editpoint)) {
            changePointDialog(
                mActivity,
                usePoint,
                mVaildPoint,
                mTotalPoint
            ) { point ->
                usePoint = point
                findViewById<TextView?>(R.id.tv_remind)?.text =
                    "可用" + usePoint + "，抵扣" + (usePoint / 200) + "元"
                getPrice(false, false)
            }
        }
        // onViewClick has no branch for the mask, so a click on it does nothing there.
        RxUtils.rxClick(findViewById<View>(R.id.view_mask), this)
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_cover), this)
        RxUtils.rxClick(findViewById<TextView?>(R.id.tv_buy), this)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.tv_coupons -> {
                // The picker gets the current coupon id, or 0 when none is selected.
                if (couponCount > 0) {
                    ActUtil.startCouponsAct(
                        mActivity,
                        1,
                        productStyle,
                        mData!!.id,
                        0,
                        selectCoupon?.id ?: 0
                    )
                }
            }
            R.id.back -> {
                finish()
            }
            //点击封面也可以预览杂志
            R.id.img_cover -> {
                // The PDF style does nothing, type 4 opens the article list, and all others open
                // the issue details.
                if (productStyle == "MAG_PDF") {
                } else if (mData != null && mData!!.magType == 4) {
                    ActUtil.startMagazineArticleListAct(this, mData!!.id)
                } else {
                    ActUtil.startMagzineDetailsAct(this, mData, null, true, eventStyle, false)
                }

            }

            R.id.tv_buy -> {
                doBuy()
            }
        }
    }

    /**
     * PayUtils is created once and reused. A check result of 1 logs the purchase and places the
     * order with the same coupon and points used for pricing; 2 offers the pending-orders screen;
     * null or other values do nothing.
     */
    private fun doBuy() {
        if (eventStyle == null) return
        if (payUtils == null) {
            payUtils = PayUtils(this)
        }
        if (mData == null || payUtils == null) return
        payUtils!!.check_mag_order(
            false,
            productStyle,
            mData!!.id,
            object : Callback<Int> {
                override fun call(data: Int?) {
                    if (data != null && data == 1) {
                        MobclickAgentUtils.mobclick_buymags_tobuy(
                            this@BuyMagzineActivity,
                            productStyle,
                            selectCoupon != null
                        )
                        payUtils?.doBuy(false, productStyle, mData!!.id, eventStyle!!, selectCoupon?.id ?: -1,getPoint(),0)
                    } else if (data != null && data == 2) {
                        //支付订单
                        confirmDialog(this@BuyMagzineActivity, "该期杂志存在待支付订单", "取消", "前往支付") {
                            ActUtil.startWaitPayOrderAct(this@BuyMagzineActivity)
                        }
                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded so the pay helper can pick out its own requests.
        PayHelpUtils.handlePayResult(requestCode, data, this)
    }


    /**
     * Without network it stops after hiding the reload view. The coupon is cleared so the server
     * can choose one; an exception while starting the count request falls back to a direct price
     * request.
     */
    override fun getData() {
        setReloadViewGone()
        if (isShowNoNet())return
        try {
            selectCoupon = null
            getCouponUsableCount(productStyle, mData!!.id)

        } catch (e: Exception) {
            getPrice(true, false)
        }
    }

    /**
     * In the normal flow this reply sends the first price request, asking for the maximum coupon
     * after resetting the points state.
     */
    fun getCouponUsableCount(productStyle: String, productValue: Int) {
        getCouponUsableCount(this, productStyle, productValue,0) {
            couponCount = it.count
            findViewById<TextView?>(R.id.tv_coupons)?.text = couponCount.toString() + "张可用"
            findViewById<TextView?>(R.id.tv_coupons)?.isSelected = false
            mVaildPoint = -1
            setPoint(0)
            getPrice(true, true)
        }
    }



    /**
     * Retrying repeats the whole coupon-count and price sequence.
     */
    override fun reloadData() {
        getData()
    }

}
