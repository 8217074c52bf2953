/*
 * Shows the payment result and confirms the recharge order with the server when an order id is
 * given. getViews reads the id and wires the back and complete buttons. getData either marks
 * success at once for a negative id or requests the order, polling every 1.5 seconds until it is
 * confirmed. stopGetData cancels the request in flight and any pending poll, and runs before each
 * new fetch and on destroy, so only one poll chain is active. A confirmed order is kept so that
 * finish can choose which main-screen tab to open.
 */
package com.almelia.news

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import com.loopj.android.http.RequestHandle
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.RechargeOrder
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShowPoppupManager
import com.almelia.news.util.ToastUtil

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class PaySuccessActivity : BaseActivity() {


    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    /**
     * Set only when the order is confirmed; while it is null, finish opens no other screen.
     */
    var mdata :RechargeOrder? = null
    var handler: Handler ?= null
    /**
     * Decides whether the complete button closes the screen or retries.
     */
    var isSuccess = false
    var mRequestHandle : RequestHandle?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate; finish uses the same animation pair.
        overridePendingTransition(R.anim.alpha_0to1, R.anim.alpha_1to0)
        super.onCreate(savedInstanceState)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_paysuccess)
    }

    private var rechargeOrderId: Int = 0
    private var mShowPoppupManager: ShowPoppupManager? = null

    override fun getViews() {
        // A missing extra gives -1, which getData treats as immediate success.
        rechargeOrderId = intent.getIntExtra("key_id", -1)
        handler = Handler()
        mShowPoppupManager = ShowPoppupManager()
        mShowPoppupManager?.getPopPup(this)

        findViewById<SkinImageView>(R.id.back)?.visibility = View.VISIBLE
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back)) {
            finish()
        }

       RxUtils.rxClick(findViewById<TextView>(R.id.tv_complete)) {
           // The retry path clears the previous request and delayed poll before fetching, so two
           // poll chains never overlap.
           if(isSuccess) {
               MobclickAgentUtils.mobclick_paysuccess_complete(this)
               finish()
           }else{
               stopGetData()

               getData()
            }
        }

    }

    override fun getData() {
        super.getData()
        // Any negative id, including the -1 default, skips the network and posts the same
        // RefreshEvent(100032) as a confirmed order; -1000 is already covered by the second test.
        if (-1000 == rechargeOrderId || rechargeOrderId < 0) {
            findViewById<TextView>(R.id.tv_complete)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_content)?.text = "支付成功"
            findViewById<TextView>(R.id.tv_complete)?.text = "完成"
            isSuccess = true
            EventBus.getDefault().post(RefreshEvent(100032))

            return
        }
        // When isShowNoNet returns true, nothing is requested and the labels are left unchanged.
        if (isShowNoNet()) {
            return
        }
        val params = RequestParams()
        params.put("rechargeOrderId", rechargeOrderId)
        setReloadViewGone()
        removeLoadingView(true)
        addLoadingView()
        // The handle is kept so stopGetData can cancel this request.
        mRequestHandle=  HttpUtil.get(API.API_GET_recharge_order, params, object : CustomerJsonHttpResponseHandler<RechargeOrder>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, result: RechargeOrder?) {

                removeLoadingView(false)
                findViewById<TextView>(R.id.tv_complete)?.visibility = View.VISIBLE
                // Runs before the branch below, because the else branch posts a new poll that this
                // call would otherwise remove.
                stopGetData()

                // Success needs both the outer status and the nested order status to equal 1. If
                // the outer status is 1 but the order status is 0, the retry label appears and
                // getData runs again 1.5 seconds later, repeating until success, a failure or
                // stopGetData.
                if (result?.status == 1 && result?.rechargeOrder != null && result.rechargeOrder.status==1) {
                    // 请求操作成功
                    mdata = result
                    findViewById<TextView>(R.id.tv_content)?.text = "支付成功"
                    findViewById<TextView>(R.id.tv_complete)?.text = "完成"
                    isSuccess = true
                    EventBus.getDefault().post(RefreshEvent(100032))

                } else {
                    // Order not confirmed yet: poll again shortly
                    findViewById<TextView>(R.id.tv_content)?.text = "支付成功，同步服务器数据中..."
                    findViewById<TextView>(R.id.tv_complete)?.text = "重试"
                    handler?.postDelayed({ getData() }, 1500)
                }
            }

            // A failure schedules no poll, so the user must press retry; the HTTP status code is
            // appended to the message.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, rawJsonData: String?, errorResponse: RechargeOrder?) {
                removeLoadingView(false)
                ToastUtil.showToast(resources.getString(R.string.no_net))
                findViewById<TextView>(R.id.tv_complete)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content)?.text = "支付成功，同步服务器数据失败" + statusCode
                findViewById<TextView>(R.id.tv_complete)?.text = "重试"
                stopGetData()



            }

            protected override fun parseResponse(rawJsonData: String?, isFailure: Boolean): RechargeOrder {
                try {
                    // Malformed JSON yields a default-constructed order instead of an exception,
                    // so the status checks in onSuccess pick the branch.
                    return JSonHelper.DeserializeJsonToObject(RechargeOrder::class.java!!, rawJsonData) as RechargeOrder
                } catch (e: Exception) {
                    return RechargeOrder()
                }

            }
        },this@PaySuccessActivity)
    }

    /**
     * The two steps are guarded separately, so a failed cancel still clears the handler. Passing
     * null removes every pending callback, including the poll.
     */
    fun stopGetData(){
        try {
            mRequestHandle?.cancel(true)
        } catch (e: Exception) {
        }

        try {
            handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    override fun reloadData() {
        super.reloadData()
        stopGetData()
        getData()
    }

    override fun finish() {

        // Product types 1, 9 and 7 open the bookshelf tab with "OpenPurchased", and 13 opens the
        // VIP tab. Other types, or no confirmed order, just close this screen.
        if (mdata?.productorder?.productType == 1 ||
                mdata?.productorder?.productType == 9 ||
                mdata?.productorder?.productType == 7 ) {
            ActUtil.startMainWithPostion(this, ActUtil.Main_BookShelf, "OpenPurchased")
        } else if (mdata?.productorder?.productType == 13) {
            ActUtil.startMainWithPostion(this, ActUtil.Main_Vip, null)
        }
        super.finish()
        overridePendingTransition(R.anim.alpha_0to1, R.anim.alpha_1to0)
    }


    override fun onResume() {
        super.onResume()
        mShowPoppupManager?.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        mShowPoppupManager?.onPause()

    }

    override fun onDestroy() {
        try {
            stopGetData()
            // After this, handler?.postDelayed is skipped, so no new poll can be scheduled.
            handler = null
        } catch (e: Exception) {
        }

        super.onDestroy()

    }
}
