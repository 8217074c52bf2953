/*
 * Shows how many ask-editor cards the user holds and decides whether the use-card button can be
 * tapped. getData requests the count from both getViews and onResume. The count then sets the
 * "x<n>" label and the visibility of the use and un-use views. Taps on the back icon and the
 * use-card button arrive through onViewClick.
 */
package com.almelia.news

import android.util.Log
import android.view.View
import android.widget.TextView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.AskCardCountBean
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils

import org.apache.http.Header

class AskCardActivity : BaseActivity(), RxUtils.OnClickInterf {

    /**
     * Ignores isNeedChange and always passes true to the base implementation.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_ask_card)
        val topBarView = findViewById<SkinTopBarView>(R.id.top_bar)
        val tvTitle: TextView? = topBarView?.findViewById(R.id.title)
        tvTitle?.apply {
            text = "编辑必答卡"
        }
    }

    override fun getViews() {
        val ivBack = findViewById<SkinImageView>(R.id.back)
        // rxClick with this as the callback routes the tap to onViewClick, which switches on the
        // view id.
        RxUtils.rxClick(ivBack, this)
        val tvUseCard = findViewById<TextView>(R.id.use_card)
        RxUtils.rxClick(tvUseCard, this)
        getData()
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    /**
     * Sends no parameters, and its only output is the card label and the two button views below.
     */
    override fun getData() {
        val params = RequestParams()
        HttpUtil.get(API.API_GET_ask_editor_get_ask_editor_card_count, params, object : CustomerJsonHttpResponseHandler<AskCardCountBean>() {
            override fun parseResponse(response: String?, isFromCache: Boolean): AskCardCountBean {
                return try {
                    JSonHelper.DeserializeJsonToObject(AskCardCountBean::class.java, response) as AskCardCountBean
                } catch (e: Exception) {
                    // A body that cannot be parsed becomes an empty bean instead of an error, so
                    // onSuccess still runs with default fields.
                    AskCardCountBean()
                }

            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: AskCardCountBean?) {
                Log.d("++++", "onSuccess: $response")
                // A count of 2, for example, shows "x2".
                findViewById<TextView>(R.id.tv_card_num).text = "x${bean?.askEditorCardCount}"
                // A positive count shows use_card and hides un_use_card. With 0 cards and
                // GlobleData.level 3, un_use_card is shown instead. With 0 cards and level 7, only
                // use_card is hidden and un_use_card keeps its current visibility.
                if (bean?.askEditorCardCount!! > 0) {
                    findViewById<TextView>(R.id.use_card).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.un_use_card).visibility = View.GONE
                } else {
                    if (GlobleData.level < 5) {
                        findViewById<TextView>(R.id.use_card).visibility = View.GONE
                        findViewById<TextView>(R.id.un_use_card).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.use_card).visibility = View.GONE
                    }
                }
            }

            // Failure leaves the label and buttons as they were.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: AskCardCountBean?) {

            }

        }, this)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.use_card -> {
                // This call passes true, while the add button in AskEditorActivity opens the same
                // screen with no second argument.
                ActUtil.startAskEditorAskAct(this, true)
            }
        }
    }
}
