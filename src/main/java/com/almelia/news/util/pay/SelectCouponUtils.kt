/*
 * Runs a coupon-and-points checkout for one product. It can first check for an existing order,
 * then fetches the usable coupon count, then requests a discounted price. If the price reply
 * allows neither a coupon nor points, it pays at once; otherwise it builds one coupon dialog and
 * refreshes it on each later reply. Coupon picks arrive as EventBus events and point changes come
 * from the dialog callback, and both trigger a new price request. Registration happens on
 * construction and is undone in onDestroy, which the dialog's dismiss listener calls.
 */
package com.almelia.news.util.pay

import android.content.DialogInterface
import android.view.View
import com.almelia.news.BaseActivity
import com.almelia.news.R
import com.almelia.news.dialog.SubscriptionHomeCouponDialog
import com.almelia.news.model.Coupon_usable
import com.almelia.news.model.Get_create_order_price
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectCouponUtils(
    var productStyle: String,
    var productValue: Int,
    var isBuyYear: Boolean,
    var eventStyle: String,
    var mActivity: BaseActivity?,
    var mUsePoint: Int,
    var activityId: Int
) : KTDialogUtils, RxUtils.OnClickInterf, PayHelpUtils {
    /**
     * Created lazily on the first price reply that allows a coupon or points, and never reset
     * here, so later replies reuse the same dialog.
     */
    var couponDialog: SubscriptionHomeCouponDialog? = null
    /**
     * Sent as id -1 when null for pricing and buying, but as 0 when opening the coupon list; each
     * price reply overwrites it.
     */
    var selectCoupon: Coupon_usable.CouponUserListBean? = null
    /**
     * Opening the coupon list is allowed only when this is above zero.
     */
    var couponCount: Int = 0
    private var payUtils: PayUtils? = null

    /**
     * 获取可用优惠券数量，需要时先检查订单
     */
    fun getCouponUsableCount(isNeedCheck: Boolean) {
        if (isNeedCheck) {
            // A result of 1 re-enters this method without the check; 2 asks whether to go to
            // pending orders; any other value does nothing.
            checkMagOrder {
                if (it == 1) {
                    getCouponUsableCount(false)
                } else if (it == 2) {
                    confirmDialog(mActivity, "该期杂志存在待支付订单", "取消", "前往支付") {
                        ActUtil.startWaitPayOrderAct(mActivity)
                    }
                }
            }
        } else {
            getCouponUsableCount(mActivity, productStyle, productValue, activityId) {
                // The count is stored before pricing, so the dialog built from this reply can show
                // it; pricing asks for the max coupon and sends flag 0.
                couponCount = it.count
                getPrice(isChange = false, isNeedMaxCoupon = true)
            }
        }
    }

    init {
        // The guard avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun onDestroy() {
        EventBus.getDefault().unregister(this)
        payUtils?.onDestroy()
    }


    /**
     * 检查订单，1可以支付，2有待支付订单
     */
    fun checkMagOrder(callBack: Callback<Int>) {
        getPayUtil()?.check_mag_order(isBuyYear, productStyle, productValue, callBack)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent) {
        // Only this tag carries a coupon pick; a null payload clears the selection, and the
        // request then sends -1.
        if (data.tag == 100019) {
            selectCoupon = data.data as Coupon_usable.CouponUserListBean?
            mUsePoint = 0
            couponDialog?.mVaildPoint = -1
            getPrice(true, false)
        }
    }

    /**
     * 获取优惠后的价格
     */
    fun getPrice(isChange: Boolean, isNeedMaxCoupon: Boolean) {
        getPrice(
            isNeedMaxCoupon,
            mActivity,
            isBuyYear,
            productStyle,
            productValue,
            eventStyle,
            selectCoupon?.id ?: -1,
            mUsePoint,
            if (isChange) {
                // A checked dialog sends 1 and an unchecked one sends 0; a missing dialog also
                // gives 0.
                if (couponDialog?.getCheck() == true) 1 else 0
            } else {
                0
            },
            activityId,
            object : Callback<Get_create_order_price> {
                override fun call(create_mag_order: Get_create_order_price?) {
                    if (create_mag_order == null) {
                        ToastUtil.showToast("获取价格失败！")
                    } else {
                        // With neither discount possible, points are cleared and the purchase
                        // starts without showing the dialog.
                        if (create_mag_order.isCoupon == 0 && create_mag_order.isPoint == 0) {
                            mUsePoint = 0
                            doPay()
                        } else {
                            if (couponDialog == null) {
                                couponDialog = subscriptionHomeCouponDialog(
                                    mActivity,
                                    create_mag_order.vaildPoint,
                                    create_mag_order.point,
                                    this@SelectCouponUtils
                                ) {
                                    // A point choice from the dialog is stored and the price is
                                    // requested again, without the check flag or the max coupon.
                                    mUsePoint = it
                                    getPrice(false, false)
                                }
                                couponDialog?.setOnDismissListener(
                                    DialogInterface.OnDismissListener {
                                        // Dismissing unregisters from events and destroys the pay
                                        // helper, so later coupon events are ignored.
                                        onDestroy();
                                    })
                            }
                            // The reply's coupon replaces the local pick, so the next price
                            // request and doPay use it.
                            selectCoupon = create_mag_order.couponUser
                            couponDialog?.setOldFriendCutPrice(create_mag_order.oldFriendCutPrice)
                            couponDialog?.changeCoupon(couponCount, create_mag_order)
                            couponDialog?.setCouponAndPoint(
                                create_mag_order.isCoupon,
                                create_mag_order.isPoint
                            )
                        }
                    }

                }
            }

        )
    }

    fun dismiss() {
        couponDialog?.dismiss();
    }

    private fun getPayUtil(): PayUtils? {
        if (payUtils == null) {
            payUtils = PayUtils(mActivity)
        }
        return payUtils
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.tv_pay -> {
                doPay()
            }
            R.id.tv_coupons -> {
                // A user who is not logged in closes the dialog; with zero coupons the click does
                // nothing.
                if (!UserUtil.isLogin(true, mActivity)) {
                    dismiss()
                } else {
                    if (couponCount > 0) {
                        ActUtil.startCouponsAct(
                            mActivity,
                            1,
                            productStyle,
                            productValue,
                            activityId,
                            selectCoupon?.id ?: 0
                        )
                    }
                }
            }
        }
    }

    private fun doPay() {
        // Logs whether a coupon is applied before buying with the current coupon id and points.
        MobclickAgentUtils.click_couponDialog_tobuy(mActivity, productStyle, selectCoupon != null)
        getPayUtil()?.doBuy(
            isBuyYear,
            productStyle,
            productValue,
            eventStyle,
            selectCoupon?.id ?: -1,
            mUsePoint,
            activityId
        )
        // Dismissing also triggers onDestroy through the listener when the dialog exists.
        dismiss()
    }


}
