/*
 * Shows a pull-to-refresh article list whose title and request type come from an integer intent
 * extra. getViews sets up the views, adapter, footer and refresh handler, then loads once. Each
 * pull refresh calls getRecommendData again. Both the success and failure callbacks end in
 * refreshComplete, which removes the loading view, stops the pull animation and clears the
 * adapter's loading flag. parseResponse turns any deserialization exception into an empty
 * HotRecommendResult.
 */
package com.almelia.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.customview.skin.PtrClassicFrameLayout
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.HotRecommendResult
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.HotRecommendAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class HotRecommendActivity : BaseActivity() {

    private var hotType = 0
    private var hotAdapter:HotRecommendAdapter?=null

    override fun setActivityContentView() {
        setContentView(R.layout.activity_hot_recommend_layout)
    }

    /**
     * The argument is ignored, so the base class is always asked to change the status bar text
     * color.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        // A missing extra defaults to 0, which selects the first title here and type "2" in the
        // request.
        hotType = intent.getIntExtra("KEY_Type",0)
        val topView=findViewById<SkinTopBarView>(R.id.top_bar)
        topView?.setTitle(if (hotType==0) "限时免费" else "热门文章")
        findViewById<View>(R.id.view_bottom)?.setVisibility(View.INVISIBLE)
        RxUtils.rxClick (findViewById<SkinImageView>(R.id.back)){finish()}
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager= LinearLayoutManager(mActivity)
        hotAdapter= HotRecommendAdapter(mActivity, if (hotType==0) "限时免费" else "热门文章",false)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter=hotAdapter
        // Pulling down starts a new request through getRecommendData, the same path as the first
        // load.
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object :PtrHandler{
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getRecommendData()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Checks whether the RecyclerView itself can be pulled down, not the content view
                // passed in, so a refresh starts only when the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,findViewById<RecyclerView>(R.id.recyclerView),header)
            }
        })
        // Inflated once with no parent, and onCreateView hands back this same instance on every
        // call.
        val bottomView=LayoutInflater.from(mActivity).inflate(R.layout.item_bottom_line,null)
        hotAdapter?.addFooter(object :BaseRecyclerViewAdapter.ItemView{
            override fun onCreateView(parent: ViewGroup): View {
                return bottomView
            }

            override fun onBindView(headerView: View) {

            }
        })
        // This is the first load. The event is posted right after the request starts, without
        // waiting for its result.
        getRecommendData()
        EventBus.getDefault().post(RefreshEvent(100038))
    }

    private fun getRecommendData() {
        // With no data connection this ends any pull refresh through refreshComplete and returns
        // before the loading view is added.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            refreshComplete()
            return
        }
        addLoadingView()
        setReloadViewGone()
        val  params= RequestParams()
        // For example, hotType 0 sends type "2" and any other value sends type "1".
        if (hotType==0) params.add("type","2") else params.add("type","1")
        HttpUtil.get(API.API_HOT_Recommend, params, object :CustomerJsonHttpResponseHandler<HotRecommendResult>(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, content: String?, response: HotRecommendResult?) {
                setReloadViewGone()
                refreshComplete()
                // If response or its articleFeatureds is null, null is passed on to setDatas.
                hotAdapter?.setDatas(response?.articleFeatureds)
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, content: String?, response: HotRecommendResult?) {
                setReloadViewGone()
                refreshComplete()
            }

            // Any exception while deserializing, such as from malformed content, yields a new
            // empty result instead of propagating.
            override fun parseResponse(content: String?, isFailure: Boolean): HotRecommendResult {
                try {
                    return JSonHelper.DeserializeJsonToObject(HotRecommendResult::class.java,content)

                }catch (e:Exception){
                    return HotRecommendResult()
                }
            }
        }, mActivity)
    }

    fun refreshComplete() {
        removeLoadingView(false)
        // The pull header closes 500 ms later. The layout is looked up again when the delayed call
        // runs.
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()},500)
        // Cleared here so both the success and failure paths reset the adapter's loading state.
        hotAdapter?.isLoading=false
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so every finish of this screen plays the closing animations.
        this.overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim)
    }

}
