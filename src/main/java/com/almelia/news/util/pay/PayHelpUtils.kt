/*
 * Runs the app's payment helpers: it asks the app's server for coupon counts and order prices, and
 * it handles Huawei in-app purchase results. The methods are default bodies in an interface, and
 * the companion object implements that interface so callers can invoke them on the type name. Both
 * handlePayResult and huaweiObtainOwnedPurchases pass purchase data to huaweiPayNotify, which
 * reports it to the server and then consumes each purchase the server confirms. The Huawei paths
 * do nothing unless PhoneManager.checkIsHuaWeiMarket() is true. The two server lookups show a
 * loading view on the given BaseActivity, and their callbacks remove it.
 */
package com.almelia.news.util.pay

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.loopj.android.http.RequestParams
import com.almelia.news.BaseActivity
import com.almelia.news.NewsApplication
import com.almelia.news.common.API
import com.almelia.news.model.Coupon_usable_count
import com.almelia.news.model.Get_create_order_price
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.AppUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

interface PayHelpUtils {

    /**
     * 获取优惠券信息
     */
    fun getCouponUsableCount(mActivity: BaseActivity?, productStyle:String,productValue:Int,activityId:Int, callback: Callback<Coupon_usable_count>?) {
        // When the login check fails, the method returns before any request is made, so the
        // callback is never called.
        if(!UserUtil.isLogin(true,mActivity)){
            return
        }
        val params = RequestParams()
        params.put("productStyle", productStyle)
        params.put("productValue", productValue)
        params.put("activityId", activityId)
        // Loading state is reset before the request starts. Both response callbacks later call
        // removeLoadingView(false).
        mActivity?.removeLoadingView(true)
        mActivity?.addLoadingView()
        mActivity?.setReloadViewGone()
        HttpUtil.get(API.API_GET_get_coupon_usable_count, params, object : CustomerJsonHttpResponseHandler<Coupon_usable_count>() {
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, data: Coupon_usable_count?) {
                mActivity?.removeLoadingView(false)
                ToastUtil.showToast("网络请求失败!")
            }
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, data: Coupon_usable_count?) {
                mActivity?.removeLoadingView(false)
                try {
                    // The callback runs only when the response parsed and status is 1. Any other
                    // result shows the failure toast, and the caller is never called back.
                    // Exceptions thrown by the callback are swallowed by the catch below.
                    if (data != null) {
                        if (data.status == 1) {
                            callback?.call(data)
                            return
                        }
                    }
                    ToastUtil.showToast("网络请求失败!")
                } catch (e: Exception) {
                }
            }
            // If deserializing throws, an empty Coupon_usable_count is returned instead. onSuccess
            // then checks it like any other response.
            override fun parseResponse(responseBody: String, isSyncRequest: Boolean): Coupon_usable_count? {
                var responseData: Coupon_usable_count? = Coupon_usable_count()
                try {
                    responseData = JSonHelper.DeserializeJsonToObject(Coupon_usable_count::class.java, responseBody)
                } catch (e: Exception) {
                }
                return responseData
            }
        }, mActivity)
    }

    /**
     * 获取价格
     */
     fun getPrice(isNeedMaxCoupon:Boolean,mActivity: BaseActivity?,isBuyYear:Boolean,productStyle:String,productValue:Int,eventStyle:String,couponUserId:Int,point:Int,isUseMaxPoint:Int,activityId:Int,callback: Callback<Get_create_order_price>?) {
        mActivity?.removeLoadingView(true)
        mActivity?.addLoadingView()
        val params = RequestParams()
        // A couponUserId of -1 leaves the couponUserId parameter out of the request entirely.
        if (couponUserId != -1) {
            params.put("couponUserId", couponUserId)
        }
        params.put("isUseMaxPoint", isUseMaxPoint)
        // Both branches put the same value, so point is sent whatever isUseMaxPoint is.
        if (isUseMaxPoint == 1) {
            params.put("point", point)
        } else {
            params.put("point", point)
        }
        params.put("eventStyle", eventStyle)
        params.put("activityId", activityId)
        params.put("productStyle", productStyle)
         // A yearly purchase sends productValue 0 instead of the given productValue.
         if(isBuyYear){
             params.put("productValue", 0)
         }else{
             params.put("productValue", productValue)
         }
         // The two coupon flags are always opposite. isNeedMaxCoupon=true sends couponChoose=0 and
         // isUseMaxCoupon=1, and false sends 1 and 0.
         if (isNeedMaxCoupon) {
             params.put("couponChoose", 0)
             params.put("isUseMaxCoupon", 1)
         } else {
             params.put("couponChoose", 1)
             params.put("isUseMaxCoupon", 0)
         }
        if (isBuyYear) {
            params.put("productValue", 0)
        }
        HttpUtil.get(API.API_get_get_create_order_price, params, object : CustomerJsonHttpResponseHandler<Get_create_order_price>() {
            // Unlike getCouponUsableCount, a failure is reported by calling the callback with
            // null, so callers must handle null.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, data: Get_create_order_price?) {
                mActivity?.removeLoadingView(false)
                callback?.call(null)
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, create_mag_order: Get_create_order_price?) {
                mActivity?.removeLoadingView(false)
                // A price counts only when status is 1 and productPrice is present. Every other
                // response, including the empty fallback from parseResponse, gives the callback
                // null.
                if (create_mag_order?.status == 1 && create_mag_order.productPrice != null) {
                    callback?.call(create_mag_order)
                } else {
                    callback?.call(null)
                }

            }

            // A deserialization error falls back to a new empty Get_create_order_price.
            override fun parseResponse(responseBody: String, isSyncRequest: Boolean): Get_create_order_price {
                var responseData: Get_create_order_price = Get_create_order_price()
                try {
                    responseData = JSonHelper.DeserializeJsonToObject(Get_create_order_price::class.java, responseBody)
                } catch (e: Exception) {
                }
                return responseData
            }
        }, mActivity)
    }


    fun handlePayResult(requestCode: Int, data: Intent?, activity: Activity?) {
        if(!PhoneManager.checkIsHuaWeiMarket()){
            return
        }
        // Only requestCode 3002 is handled, and every other code is ignored.
        if (3002 == requestCode) {
            // This parses the purchase result from the Intent returned by the Huawei pay screen. A
            // null result shows the failure toast.
            var payResultInfo: PurchaseResultInfo? = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data)
            if (null != payResultInfo) {
                when (payResultInfo.returnCode) {
                    // On returnCode 0, the purchase data and its signature are sent to the server
                    // with isPayNow=true. That lets huaweiPayNotify post the refresh event.
                    0 -> {
                        ToastUtil.showToast("支付成功")
                        this.huaweiPayNotify(true,activity, HWResult(payResultInfo.inAppPurchaseData, payResultInfo.inAppDataSignature))
                    }
                    // Only 60000 shows the cancel toast. 60001 to 60006 and every other nonzero
                    // code show the failure toast.
                    60000, 60001, 60002, 60003, 60004, 60005, 60006 -> {
                        if (payResultInfo.returnCode == 60000) {
                            ToastUtil.showToast("取消支付")
                        } else {
                            ToastUtil.showToast("支付失败")
                        }
                    }
                    else -> {
                        ToastUtil.showToast("支付失败")
                    }
                }
                // The return code and error message are logged for every parsed result, whatever
                // the outcome.
                Log.e("sssssssssss", "iapRtnCode：" + payResultInfo.returnCode + "--" + payResultInfo.errMsg)
            } else {
                Log.e("sssssssssss", "iap failed")
                ToastUtil.showToast("支付失败")
            }
        }
    }

    /**
     * 扫描购买记录
     */
    fun huaweiObtainOwnedPurchases(activity: Activity?) {
        try {
            if(!PhoneManager.checkIsHuaWeiMarket()){
                return
            }
            val req = OwnedPurchasesReq()
            req.priceType = 0
            val task = Iap.getIapClient(activity).obtainOwnedPurchases(req)
            // Only a success listener is attached, so a failed query is silently ignored.
            // Synchronous exceptions are caught by the outer try.
            task.addOnSuccessListener { result ->
                if (result != null) {
                    //获取用户持有的消耗型商品在支付系统的支付记录
                    if (result.inAppPurchaseDataList != null && result.inAppPurchaseDataList.size > 0) {
                        // A non-empty list is reported with isPayNow=false, so no refresh event is
                        // posted for purchases found this way.
                        huaweiPayNotify(false,activity, HWResult(result))
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * 通知服务器
     */
    fun huaweiPayNotify(isPayNow:Boolean,activity: Activity?, hWResult: HWResult) {
        // Everything, including building the request, is wrapped so that an exception is only
        // logged.
        try {
            Log.e("sssss", "huaweiPayNotify =$hWResult")
            val params = RequestParams()
            // The whole HWResult is serialized to JSON as huaweiMsg, with the channel name and app
            // version sent alongside.
            params.put("huaweiMsg", JSonHelper.SerializeToJson(hWResult))
            params.put("channel", NewsApplication.channelName)
            params.put("ver", AppUtil.getVersion(activity))
            HttpUtil.post(API.API_POST_huawei_pay_notify, params, object : CustomerJsonHttpResponseHandler<HWPayNotify>() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, data: HWPayNotify?) {
                    // Nothing happens unless the server returns status 1 and at least one entry in
                    // successInAppPurchase.
                    if (data != null && data.status == 1 && data.successInAppPurchase != null && data.successInAppPurchase.size > 0) {//购买成功
                      try{
                          if(isPayNow){
                              // Only for a payment just made, this posts refresh event 100001
                              // carrying the integer after the first underscore of the first
                              // productId. For example, "abc_30" gives 30. The inner try keeps a
                              // malformed id from blocking consumption below.
                              EventBus.getDefault().post(RefreshEvent(100001,data.successInAppPurchase[0].productId.split("_").get(1).toInt()))
                          }
                      }catch (e: Exception){
                      }
                        // One request object is reused for every confirmed purchase, with its
                        // token replaced each time.
                        val req = ConsumeOwnedPurchaseReq()
                        val iapClient = Iap.getIapClient(activity)
                        for (bean in data.successInAppPurchase) {
                            try {
                                req.purchaseToken = bean.purchaseToken
                                if (!TextUtils.isEmpty(bean.developerChallenge)) {
                                    req.developerChallenge = bean.developerChallenge
                                }
                                // The consume task's result is not observed. Each item has its own
                                // try, so one failure does not stop the rest.
                                iapClient.consumeOwnedPurchase(req)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                // A failed notify is only logged, and no purchase is consumed.
                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, data: HWPayNotify?) {
                    Log.e("sssssssss", "pay_notify onFailure")
                }
                // A deserialization error falls back to an empty HWPayNotify. The status check in
                // onSuccess then applies to it.
                override fun parseResponse(responseBody: String, isSyncRequest: Boolean): HWPayNotify {
                    var responseData: HWPayNotify = HWPayNotify()
                    try {
                        Log.e("sssssssss", "pay_notify = " + responseBody)
                        responseData = JSonHelper.DeserializeJsonToObject(HWPayNotify::class.java, responseBody)
                    } catch (e: Exception) {
                    }
                    return responseData
                }
            }, activity)
        } catch (e: Exception) {
            Log.e("Tag", e.toString())
        }
    }

    /**
     * The companion implements the interface, so PayHelpUtils.getPrice(...) and the other methods
     * can be called without an instance.
     */
    companion object : PayHelpUtils
}
