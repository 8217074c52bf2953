/*
 * Screen for turning the user's reading time into points. getData fetches the current month's
 * reading seconds, the points that can be claimed and the remaining seconds. It stores them in
 * three fields, fills the labels, and shows either tv_enter or tv_enter2 depending on whether any
 * points are available. Tapping tv_enter asks for confirmation, and postTime then sends the
 * exchange request. A success calls getData again so the figures refresh. A failed or rejected
 * fetch shows the reload view, whose reloadData runs getData once more.
 */
package com.almelia.news

import android.view.View
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Current_read_and_point
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import kotlinx.android.synthetic.main.activity_readtimeredeem.*
import org.apache.http.Header

class ReadTimeRedeemActivity : BaseActivity(), KTDialogUtils {
    /**
     * The argument is ignored, and true is always passed to the base class.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_readtimeredeem)
    }

    override fun getViews() {
        // The ?. calls skip any view that is not found, so a layout without these children just
        // keeps its defaults.
        top_bar?.findViewById<View>(R.id.view_bottom)?.visibility = View.GONE
        top_bar?.findViewById<TextView>(R.id.title)?.text = "时长兑换积分"
    }

    override fun bindListener() {
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back)) {
            finish()
        }
        RxUtils.rxClick(tv_enter) {
            // This uses the value from the last successful getData. While it is still 0
            // (initially, or before the fetch returns), taps do nothing, which matches the button
            // being hidden in that case.
            if (exchangePoint > 0) {
                confirmDialog(this, "确定兑换") {
                    postTime()
                }

            }
        }
        RxUtils.rxClick(tv_go) {
            ActUtil.startPointCenterAct(this)
        }
    }

    /**
     * The request carries no parameters, so the amount exchanged is not chosen on this side. The
     * client only learns the result through the status.
     */
    private fun postTime() {
        MobclickAgentUtils.mobclick_readTimeredeem_exchange(this)
        val params = RequestParams()
        HttpUtil.post(API.API_POST_exchange_read_to_point, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
            // A body that cannot be deserialized becomes a default BaseModel rather than null. The
            // default then takes the failure branch in onSuccess unless its status happens to be
            // 1.
            override fun parseResponse(responseString: String?, fromCache: Boolean): BaseModel? {
                return try {
                    JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString) as BaseModel
                } catch (e: Exception) {
                    BaseModel()
                }

            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, result: BaseModel?) {
                removeLoadingView(false)
                // Only status 1 counts as success, even on an HTTP success. A success refetches
                // the figures so the new balance and button state appear.
                if (result?.status==1) {
                    ToastUtil.showToast("兑换成功")
                    getData()
                } else {
                    ToastUtil.showToast("兑换失败")
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, result: BaseModel?) {
                removeLoadingView(false)
                ToastUtil.showToast("兑换失败")
            }
        }, this)

    }

    /**
     * These are cached from the last successful fetch and start at 0. Nothing here resets them
     * when a later fetch fails.
     */
    var currentMonthSecond:Int=0
    var exchangePoint:Int=0
    var exchangeSecond:Int=0
    override fun reloadData() {
        super.reloadData()
        getData()
    }

    override fun getData() {
        super.getData()
        // When the base class flags no network, the method returns before any loading view or
        // request is created.
        if (isShowNoNet) return
        // Any earlier loading view is cleared before a new one is added, and the reload view is
        // hidden, so repeated calls do not stack indicators.
        removeLoadingView(true)
        addLoadingView()
        setReloadViewGone()
        val params = RequestParams()
        HttpUtil.get(API.API_GET_current_read_and_point, params, object : CustomerJsonHttpResponseHandler<Current_read_and_point>() {
            override fun parseResponse(responseString: String?, fromCache: Boolean): Current_read_and_point? {
                return try {
                    JSonHelper.DeserializeJsonToObject(Current_read_and_point::class.java, responseString) as Current_read_and_point
                } catch (e: Exception) {
                    Current_read_and_point()
                }

            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, result: Current_read_and_point?) {
                removeLoadingView(false)
                // A non-1 status is treated like a network failure and offers the reload view. The
                // old field values stay as they were.
                if (result?.status==1) {
                    currentMonthSecond = result.currentMonthSecond
                    exchangePoint = result.exchangePoint
                    exchangeSecond = result.exchangeSecond
                    tv_currentMonthSecond?.text = StringUtils.formatReadDurHM(currentMonthSecond)
                    tv_exchangeSecond?.text = "剩余" + StringUtils.formatReadDur(exchangeSecond.toFloat(), true)
                    tv_exchangePoint?.text = "${exchangePoint}积分"
                    // For example, exchangePoint 0 shows tv_enter2 and hides tv_enter. INVISIBLE
                    // keeps both views' space, so the layout does not shift when they swap.
                    if (exchangePoint<=0){
                        tv_enter2?.visibility=View.VISIBLE
                        tv_enter?.visibility=View.INVISIBLE

                    }else{
                        tv_enter2?.visibility=View.INVISIBLE
                        tv_enter?.visibility=View.VISIBLE
                    }
                } else {
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, result: Current_read_and_point?) {
                // reloadData is the way back from here: it calls getData again.
                removeLoadingView(false)
                setReloadViewVisible(SHOHWRELOAD)
            }
        },this)
    }

}
