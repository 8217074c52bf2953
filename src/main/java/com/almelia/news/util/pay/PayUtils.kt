/*
 * Runs the client side of buying a product order and paying for it against the server. The
 * purchase flow goes doBuy, then a price quote through getPrice, then a pay-channel dialog, then
 * createMagorder. When the server reports a zero amount, createMagorder settles the order with
 * postBalanceBuyMag; otherwise it calls rechargeOrder, which passes the recharge data to the
 * channel helper in OtherPayInfoUtils. webBuy and waitPayOrderPay start from an existing order id
 * and go straight to rechargeOrder. Every request shows the activity's loading view, and each path
 * ends in setOrderStatus, which hides that view and shows a toast on failure.
 */
package com.almelia.news.util.pay

import android.app.Dialog
import android.text.TextUtils
import android.widget.Toast
import com.loopj.android.http.RequestParams
import com.almelia.news.BaseActivity
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Check_mag_order
import com.almelia.news.model.Create_mag_order
import com.almelia.news.model.Get_create_order_price
import com.almelia.news.model.Recharge_order
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * mActivity may be null, so every UI call goes through a safe call. Pay type codes carried through
 * the class are 1, 2 and 3 for the dialog's three buttons and 4 for the dialog's callback.
 */
class PayUtils(val mActivity: BaseActivity?) : PayHelpUtils {


    /**
     * Holds the most recent pay dialog so that its click handlers can dismiss it. Each of webBuy,
     * doBuy and waitPayOrderPay overwrites it.
     */
    var payDialog: Dialog? = null



    /**
     * 校验是否存在订单
     * @param isBuyYear
     * @param productStyle
     * @param productValue
     */
    fun check_mag_order(isBuyYear: Boolean, productStyle: String, productValue: Int, callBack: Callback<Int>?) {
        // When the user is not logged in, this returns without ever invoking callBack, so callers
        // get no result at all.
        if (!UserUtil.isLogin(true, mActivity)) {
            return
        }

        val params = RequestParams()
        params.put("productStyle", productStyle)
        // Year purchases always send 0, whatever productValue was. For example, isBuyYear=true
        // with productValue=12 sends productValue=0.
        if (isBuyYear) {
            params.put("productValue", 0)
        } else {
            params.put("productValue", productValue)
        }
        // Removes any existing loading view before adding a new one, so overlapping calls do not
        // stack loading views.
        mActivity?.removeLoadingView(true);
        mActivity?.addLoadingView()
        HttpUtil.get(API.API_GET_check_mag_order, params, object : CustomerJsonHttpResponseHandler<Check_mag_order>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Check_mag_order?) {
                if (response != null && response.status == 1) {//成功
                    // Calls back 2 when an order already exists and 1 when none exists. Only the 2
                    // branch removes the loading view here; on the 1 path it stays up for whatever
                    // step the caller runs next.
                    if (response.productOrderList != null && response.productOrderList.size > 0)
                    {
                        callBack?.call(2)
                        mActivity?.removeLoadingView(false)
                    }
                    else {
                        callBack?.call(1)
                    }
                } else {//失败
                    // Covers both a non-1 status and a null response. The server's msg is shown if
                    // there is one, and the default failure text otherwise.
                    setOrderStatus(false, response?.msg)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: Check_mag_order?) {
                setOrderStatus(false)
            }

            // Swallows deserialization errors and returns an empty model instead. onSuccess
            // therefore receives a non-null object, and its status decides the branch.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): Check_mag_order {
                try {
                    return JSonHelper.DeserializeJsonToObject(Check_mag_order::class.java, responseString)
                } catch (e: Exception) {
                }
                return Check_mag_order()
            }
        }, mActivity)
    }


    /**
     * Pays an existing order with no price shown in the dialog. Passing -1 as oldAmount means that
     * if rechargeOrder ever reaches its fallback branch, no failure toast is shown.
     */
    fun webBuy(orderId: Int) {
        payDialog = DialogUtil.createChoosePayDialog(mActivity, null, RxUtils.OnClickInterf { view ->
            when (view?.id) {
                R.id.zhifubao_pay -> {
                    payDialog?.dismiss()
                    rechargeOrder(orderId, 1, -1)
                }
                R.id.wx_pay -> {
                    payDialog?.dismiss()
                    rechargeOrder(orderId, 2, -1)
                }
                R.id.huawei_pay -> {
                    payDialog?.dismiss()
                    rechargeOrder(orderId, 3, -1)
                }
            }
        }, Callback<Int> { id ->
            when (id) {
                4 -> {
                    rechargeOrder(orderId, 4, -1)
                }
            }
        })
    }


    /**
     * 创建订单并支付
     * @param isBuyYear
     * @param productStyle
     * @param productValue
     */
    fun doBuy(isBuyYear: Boolean, productStyle: String, productValue: Int, eventStyle: String, couponUserId: Int, point: Int, activityId: Int) {
        if (!UserUtil.isLogin(true, mActivity)) {
            return
        }

        MobclickAgentUtils.mobclick_buymag_buybtn(mActivity, isBuyYear)
        // getPrice delivers the quote through this callback, and a null quote is treated as
        // failure. The price is in hundredths, so 1990 is displayed as "¥" + formatPrice(19.9).
        getPrice(false, mActivity, isBuyYear, productStyle, productValue, eventStyle, couponUserId, point, 0, activityId, object : Callback<Get_create_order_price> {
            override fun call(obj: Get_create_order_price?) {
                if (obj == null) {
                    setOrderStatus(false)
                } else {
                    // A zero quote skips the dialog and creates the order with payType 0. If the
                    // server then also reports amount 0, the order is paid from the balance. If
                    // the server reports a non-zero amount, rechargeOrder gets payType 0 with
                    // oldAmount 0 and shows the price-change failure toast.
                    if (obj!!.productPrice.price == 0) {
                        createMagorder(isBuyYear, productStyle, productValue, eventStyle, couponUserId, 0, obj!!.productPrice.price, point, activityId)
                    } else {
                        payDialog = DialogUtil.createChoosePayDialog(mActivity, "¥" + StringUtils.formatPrice((obj?.productPrice?.price!! / 100.0f)),
                                RxUtils.OnClickInterf { view ->
                                    when (view?.id) {
                                        R.id.zhifubao_pay -> {
                                            payDialog?.dismiss()
                                            // The quoted price is passed as oldAmount so later
                                            // steps can tell when the server's amount differs from
                                            // what the user saw.
                                            createMagorder(isBuyYear, productStyle, productValue, eventStyle, couponUserId, 1, obj!!.productPrice.price, point, activityId)
                                        }
                                        R.id.wx_pay -> {
                                            payDialog?.dismiss()
                                            createMagorder(isBuyYear, productStyle, productValue, eventStyle, couponUserId, 2, obj!!.productPrice.price, point, activityId)
                                        }
                                        R.id.huawei_pay -> {
                                            payDialog?.dismiss()
                                            createMagorder(isBuyYear, productStyle, productValue, eventStyle, couponUserId, 3, obj!!.productPrice.price, point, activityId)
                                            // Shown right after the order request starts, and
                                            // before the Huawei payment is launched.
                                            Toast.makeText(NewsApplication.instance,"完成支付后请跳转回到示例App，避免订单状态异常",Toast.LENGTH_LONG).show()
                                        }
                                    }
                                },
                                Callback<Int> { id ->
                                    when (id) {
                                        4 -> {
                                            createMagorder(isBuyYear, productStyle, productValue, eventStyle, couponUserId, 4, obj!!.productPrice.price, point, activityId)
                                        }
                                    }
                                })
                    }
                }
            }

        })
    }

    /**
     * oldAmount is the price the client quoted. It is only forwarded to postBalanceBuyMag or
     * rechargeOrder to pick the message shown; the request itself never sends it.
     */
    fun createMagorder(isBuyYear: Boolean, productStyle: String, productValue: Int, eventStyle: String, couponUserId: Int, payType: Int, oldAmount: Int?, point: Int, activityId: Int) {
        if (!UserUtil.isLogin(true, mActivity)) {
            return
        }

        mActivity?.removeLoadingView(true)
        mActivity?.addLoadingView()
        val params = RequestParams()
        // -1 means no coupon, so the couponUserId parameter is left out of the request entirely.
        if (couponUserId != -1) {
            params.put("couponUserId", couponUserId)
        }
        params.put("activityId", activityId)
        params.put("eventStyle", eventStyle)
        params.put("point", point)
        params.put("productStyle", productStyle)
        if (isBuyYear) {
            params.put("productValue", 0)
        } else {
            params.put("productValue", productValue)
        }
        HttpUtil.post(API.API_POST_create_mag_order, params, object : CustomerJsonHttpResponseHandler<Create_mag_order>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Create_mag_order?) {
                // The server's own amount decides the route, not the quote. A 0 amount is settled
                // from the wallet balance, and anything else goes through a recharge with the
                // chosen payType.
                if (response != null && response.status == 1 && response!!.productOrder != null) {//成功
                    if (null != response!!.productOrder && 0 == response!!.productOrder.amount) {//已经完成支付
                        postBalanceBuyMag(response!!.productOrder.id, oldAmount)
                    } else {
                        rechargeOrder(response!!.productOrder.id, payType, oldAmount)
                    }
                } else {//失败
                    setOrderStatus(false, response?.msg)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: Create_mag_order?) {
                setOrderStatus(false)
            }

            override fun parseResponse(responseString: String?, isSuccess: Boolean): Create_mag_order {
                try {
                    return JSonHelper.DeserializeJsonToObject(Create_mag_order::class.java, responseString)
                } catch (e: Exception) {
                }
                return Create_mag_order()
            }
        }, mActivity)
    }


    /**
     * On success, first hides the loading view and stores the recharge id in
     * GlobleData.PAY_RechargeOrderID, where other code can read it after the external payment
     * returns. Only then does it dispatch on payType.
     */
    fun rechargeOrder(orderId: Int, payType: Int, oldAmount: Int?) {
        val params = RequestParams()
        params.put("orderId", orderId)
        params.put("walletStyle", "ANDROID_WALLET")
        params.put("rechargeStyle", "PAY_ORDER")
        HttpUtil.post(API.API_POST_recharge_order, params, object : CustomerJsonHttpResponseHandler<Recharge_order>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, data: Recharge_order?) {
                if (data != null && data?.status == 1) {//成功
                    setOrderStatus(true)
                    GlobleData.PAY_RechargeOrderID = data.rechargeOrder.id
                    // When PhoneManager reports a vivo market build, types 1 and 2 both go to
                    // payVivo, which receives the type so it can tell them apart.
                    when (payType) {
                        1 -> {
                            if (PhoneManager.checkIsVIVOMarket()) {
                                //vivo支付
                                OtherPayInfoUtils.payVivo(mActivity, data, 1)
                            } else {
                                //支付宝支付
                                OtherPayInfoUtils.payAli(mActivity, data)
                            }
                        }
                        2 -> {
                            if (PhoneManager.checkIsVIVOMarket()) {
                                //vivo支付
                                OtherPayInfoUtils.payVivo(mActivity, data, 2)
                            } else {
                                //微信支付
                                OtherPayInfoUtils.payWx(mActivity, data)
                            }
                        }
                        4 ->
                            //OPPO支付
                            OtherPayInfoUtils.payOPPO(mActivity, data)
                        3 -> {//Huawei支付
                            // The Huawei helper is given the amount as a string, the out-trade
                            // number, and the Huawei notify URL from the response.
                            OtherPayInfoUtils.payHuawei(mActivity,data.rechargeOrder.amount.toString() ,data.rechargeOrder.outTradeNo,data.notifyUrl.hwPayNotifyUrl)
                        }
                        else -> {
                            // Reached for any payType outside 1–4, such as 0 from a zero-price
                            // purchase. A negative oldAmount stays silent, 0 gives the
                            // price-change message, and null or a positive value gives the default
                            // failure toast. setOrderStatus(true) has already run above, so this
                            // call hides the loading view a second time.
                            if (null != oldAmount && oldAmount!! < 0) {

                            } else {
                                if (null != oldAmount && oldAmount!! == 0) {
                                    setOrderStatus(false, "价格变动支付失败，请稍后重试")
                                } else
                                    setOrderStatus(false)
                            }
                        }
                    }
                } else {//失败
                    setOrderStatus(false, data?.msg)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: Recharge_order?) {
                setOrderStatus(false)
            }

            override fun parseResponse(responseString: String?, isSuccess: Boolean): Recharge_order {
                try {
                    return JSonHelper.DeserializeJsonToObject(Recharge_order::class.java, responseString)
                } catch (e: Exception) {
                }
                return Recharge_order()
            }
        }, mActivity)
    }

    /**
     * 余额支付订单
     * @param orderId
     * @param oldAmount
     */
    private fun postBalanceBuyMag(orderId: Int, oldAmount: Int?) {
        val params = RequestParams()
        params.put("walletStyle", "ANDROID_WALLET")
        params.put("orderId", orderId)

        HttpUtil.post(API.API_GET_post_balance_buy_mag, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, data: BaseModel?) {
                if (data != null && data?.status == 1) {//成功
                    setOrderStatus(true)
                    if (null != oldAmount && oldAmount!! > 0) {
                        ToastUtil.showToast("价格下降了哦,支付0元")
                    } else {
                        ToastUtil.showToast("支付成功")
                    }
                    // Notifies EventBus subscribers after a balance payment succeeds. The two
                    // constructor values are passed through unchanged.
                    EventBus.getDefault().post(RefreshEvent(100001, -1000))
                } else {//失败
                    // The server message is appended after a fixed "payment failed" prefix.
                    val errorMsg = "支付失败," + data?.msg
                    setOrderStatus(false, errorMsg)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                setOrderStatus(false)
            }

            override fun parseResponse(responseString: String?, isSuccess: Boolean): BaseModel {
                try {
                    return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                } catch (e: Exception) {
                }
                return BaseModel()
            }
        }, mActivity)
    }


    /**
     * Both branches hide the loading view. On failure, a null or empty str falls back to
     * "获取订单失败！"; on success nothing is shown.
     */
    fun setOrderStatus(isSuccess: Boolean, str: String?) {
        if (isSuccess) {
            mActivity?.removeLoadingView(false)
        } else {
            mActivity?.removeLoadingView(false)
            if (TextUtils.isEmpty(str)) {
                ToastUtil.showToast("获取订单失败！")
            } else {
                ToastUtil.showToast(str)
            }
        }
    }

    /**
     * Shorthand that always uses the default failure text.
     */
    fun setOrderStatus(isSuccess: Boolean) {
        setOrderStatus(isSuccess, null)
    }


    /**
     * Pays an order that is already waiting for payment, using the amount the caller supplies in
     * hundredths. The same amount is also passed as oldAmount, so in rechargeOrder's fallback
     * branch a positive amount gives the default failure toast.
     */
    fun waitPayOrderPay(orderid: Int, amount: Int) {

        if (amount == 0) {
            // With oldAmount 0, postBalanceBuyMag takes the plain "支付成功" branch on success.
            postBalanceBuyMag(orderid, amount)
        } else
            payDialog = DialogUtil.createChoosePayDialog(mActivity, "¥" + StringUtils.formatPrice((amount / 100.0f)),
                    RxUtils.OnClickInterf { view ->
                        when (view?.id) {
                            R.id.zhifubao_pay -> {
                                // Unlike doBuy and webBuy, this starts the request before
                                // dismissing the dialog. Both happen in the same click handler.
                                rechargeOrder(orderid, 1, amount)
                                payDialog?.dismiss()
                            }
                            R.id.wx_pay -> {
                                rechargeOrder(orderid, 2, amount)
                                payDialog?.dismiss()
                            }
                            R.id.huawei_pay -> {
                                rechargeOrder(orderid, 3, amount)
                                payDialog?.dismiss()
                            }
                        }
                    },
                    Callback<Int> { id ->
                        when (id) {
                            4 -> {
                                rechargeOrder(orderid, 4, amount)
                            }
                        }
                    })
    }


    /**
     * Only forwards to OtherPayInfoUtils.onDestroyWx. Nothing in this class calls it, so the owner
     * of the PayUtils instance has to.
     */
    fun onDestroy() {
        OtherPayInfoUtils.onDestroyWx()
    }

}
