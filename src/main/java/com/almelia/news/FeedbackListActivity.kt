/*
 * Fetches a list of feedback questions with a GET request and shows them in a vertical
 * RecyclerView through FeedbackListAdapter. getViews creates the adapter and attaches it before
 * data arrives, and the response callbacks pass the parsed questionsList into it. Both a failed
 * request and a status other than 1 show the reload view, and reloadData calls getData again. The
 * top bar's right text and the feedback button open the my-feedback and feedback screens.
 */
package com.almelia.news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Feedbackquestionlist
import com.almelia.news.ui.adapter.FeedbackListAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import org.apache.http.Header

class FeedbackListActivity : BaseActivity() {
    /**
     * Assigned in getViews. Callbacks reach it only through safe calls, so results are dropped
     * while it is null.
     */
    var adapter: FeedbackListAdapter? = null

    override fun setActivityContentView() {
        setContentView(R.layout.activity_feedbacklist)
    }


    override fun getViews() {
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "意见反馈"
        findViewById<View>(R.id.view_bottom)?.visibility = View.VISIBLE
        // The right-hand text of the top bar is hidden by default in other screens' usage, so it
        // is made visible here before its click is bound.
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text = "我的反馈"
        adapter = FeedbackListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun getData() {
        super.getData()
        removeLoadingView(true)
        addLoadingView()
        setReloadViewGone()
        // The request is sent with an empty parameter set.
        val params = RequestParams()
        HttpUtil.get(API.API_GET_feedbackquestionlist, params, object : CustomerJsonHttpResponseHandler<Feedbackquestionlist>() {
            override fun parseResponse(response: String?, isFailure: Boolean): Feedbackquestionlist? {
                try {
                    // Any exception, including a failed cast, returns an empty
                    // Feedbackquestionlist, so onSuccess receives a non-null model.
                    return JSonHelper.DeserializeJsonToObject(Feedbackquestionlist::class.java, response) as Feedbackquestionlist
                } catch (e: Exception) {
                    return Feedbackquestionlist()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: Feedbackquestionlist?) {
                // refreshComplete runs first on both paths, so the adapter's loading state and the
                // loading view are cleared before the reload view is shown.
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, model: Feedbackquestionlist?) {
                refreshComplete()
                if (model != null && model.status == 1) {
                    // With status 1 but a null questionsList, the adapter keeps its old data and
                    // no reload view is shown.
                    model.questionsList?.let { adapter?.setDatas(it) }
                }else{
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }


        }, this)
    }

    override fun reloadData() {
        super.reloadData()
        // Each reload issues a fresh request, which again resets the loading and reload views.
        getData()
    }

    private fun refreshComplete() {
        // Clears the adapter's loading state as well as the page loading view, so both stay in
        // step after every response.
        adapter?.setLoading(false)
        removeLoadingView(false)


    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun bindListener() {
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById(R.id.back)) { finish() }
        RxUtils.rxClick(findViewById(R.id.tv_feedback)) { ActUtil.startFeedbackAct(this@FeedbackListActivity) }
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById(R.id.right_text)) { ActUtil.startMyFeedbackAct(this) }
    }

}
