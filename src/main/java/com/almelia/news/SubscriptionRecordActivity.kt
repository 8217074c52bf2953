/*
 * Shows the user's subscription purchase records as a paged list with pull-to-refresh and
 * load-more. getViews wires the adapter, recycler view and pull handler, then starts the first
 * load. getData sets pageNo, sends the GET request and, in its callbacks, merges items into the
 * datas list that the adapter also holds. A refresh resets pageNo to 0 and a successful first page
 * clears the list; load-more increments pageNo first and steps it back when that page fails.
 */
package com.almelia.news

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.User_subscription_bills
import com.almelia.news.ui.adapter.SubscriptionRecordAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header

class SubscriptionRecordActivity : BaseActivity() {
    var adapter: SubscriptionRecordAdapter? = null
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the adapter shows on the next setDatas.
     */
    var datas: ArrayList<User_subscription_bills.SubscriptionItemsBean>? = null
    /**
     * Zero-based page index; callbacks test for 0 to decide between clearing the list and showing
     * the reload view.
     */
    var pageNo = 0
    var pageSize = 30

    override fun setActivityContentView() {
        setContentView(R.layout.activity_subscriptionrecord)
    }

    /**
     * Ignores the argument and always passes true to the base.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "购买记录"
        adapter = SubscriptionRecordAdapter(this)
        datas = ArrayList()
        adapter?.setDatas(datas)
        // Load-more passes isRefresh false, so pageNo advances before the request.
        adapter?.setOnLoadMoreListener { getData(false, false) }
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            // Whether a pull may start is judged from the recycler view rather than the content
            // view passed in.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean =
                PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)

            override fun onRefreshBegin(frame: PtrFrameLayout) = getData(true, false)
        })
        getData(true, true)
    }

    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0 //刷新请求的是第一页数据
            //是否没有网络
            if (isShowNoNet()) {
                refreshComplete()
                return
            }
        } else {
            // After page 0 has loaded, load-more requests page 1; if that fails, pageNo returns to
            // 0 so the next attempt asks for page 1 again.
            pageNo++ //加载更多第二页开始
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()

        val params = RequestParams()

        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)


        HttpUtil.get(API.API_GET_get_user_subscription_bills, params, object : CustomerJsonHttpResponseHandler<User_subscription_bills>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: User_subscription_bills?) {
                refreshComplete()
                if (response != null && response.status == 1) {
                    if (pageNo == 0) {
                        datas?.clear()
                    }
                    if (response.subscriptionItems != null) {
                        datas?.addAll(response.subscriptionItems)
                        if (response.pageInfo != null) {
                            // Without pageInfo, a full page means more may follow: 30 items with
                            // pageSize 30 keeps load-more on, while 29 ends it.
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, response.subscriptionItems.size >= pageSize)
                        }
                    } else if (pageNo == 0) {
                        adapter?.setDatas(datas, false)
                    }
                    if (datas != null && datas?.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                } else {
                    // A bad status on page 0 shows the reload view; on later pages only the page
                    // counter is rolled back.
                    if (pageNo == 0)
                        setReloadViewVisible(SHOHWRELOAD)
                    else
                        pageNo--
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: User_subscription_bills?) {
                refreshComplete()
                if (pageNo == 0)
                    setReloadViewVisible(SHOHWRELOAD)
                else
                    pageNo--
            }

            // An unparseable body yields a new default instance instead of throwing, and onSuccess
            // then judges it by its status field.
            override fun parseResponse(responseString: String?, isFromCache: Boolean): User_subscription_bills {
                try {
                    return JSonHelper.DeserializeJsonToObject<User_subscription_bills>(User_subscription_bills::class.java, responseString) as User_subscription_bills
                } catch (e: Exception) {
                    return User_subscription_bills()
                }
            }
        }, this)
    }

    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        // The pull header is closed 500 ms later, while the adapter loading flag and loading view
        // are cleared at once.
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    override fun bindListener() {
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back)) { finish() }
    }

    /**
     * Retrying from the reload view restarts from page 0 with the loading view shown.
     */
    override fun reloadData() {
        getData(true, true)
    }
}
