/*
 * Shows a paged, pull-to-refresh list of ask-editor entries under an inflated header view.
 * getViews wires the adapter, header, RecyclerView and pull handler, then loads page 0 with a
 * loading view. getData keeps pageNo in step with the requests: a refresh resets it to 0 and
 * load-more increments it. A request that is not sent or that fails rolls pageNo back. Results are
 * written into datas, the same list the adapter holds, and page 0 clears that list first. The
 * response also supplies the header image, and the header's info link and the top-bar buttons lead
 * to other screens through onViewClick.
 */
package com.almelia.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Get_ask_editors
import com.almelia.news.ui.adapter.AskEditorialOfficeAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header

class AskEditorActivity : BaseActivity(), RxUtils.OnClickInterf,
        KTDialogUtils {
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_askeditorialoffice)
    }

    var adapter: AskEditorialOfficeAdapter? = null
    /**
     * This is the list object handed to the adapter in getViews. getData mutates it in place and
     * then calls setDatas again.
     */
    var datas: ArrayList<Get_ask_editors.AskEditorsBean>? = null
    var topView: View? = null
    /**
     * Zero-based index of the last page requested. It is not necessarily the last page received,
     * because failed requests roll it back.
     */
    var pageNo = 0
    /**
     * Sent as pageSize on every request. It is also the fallback threshold for deciding whether
     * more pages exist.
     */
    var pageSize = 30

    override fun getViews() {
        super.getViews()
        findViewById<SkinTopBarView>(R.id.top_bar)?.apply {
            findViewById<TextView>(R.id.title)?.apply {
                text = "我爱问编辑"
            }
        }
        findViewById<SkinTopBarView>(R.id.top_bar)?.apply {
            findViewById<TextView>(R.id.right_text)?.apply {
                // The right-hand top-bar text is resized only when it already has layout params.
                layoutParams?.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
        adapter = AskEditorialOfficeAdapter(this@AskEditorActivity, 1)
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View? {
                // Kept in a field so onSuccess can load the response image into this header's
                // img_pic. The field is set only once the adapter creates the header.
                topView = LayoutInflater.from(this@AskEditorActivity).inflate(R.layout.topview_askeditor, null)
                RxUtils.rxClick(topView?.findViewById(R.id.tv_click), this@AskEditorActivity)
                return topView
            }

            override fun onBindView(headerView: View?) {
            }
        })
        datas = ArrayList()
        adapter?.setDatas(datas)
        // Load-more asks for the next page without the loading view.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this@AskEditorActivity)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.apply {
            setPtrHandler(object : PtrHandler {
                // A pull starts a refresh only when the list cannot scroll further up, using the
                // library's default check on the RecyclerView.
                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, this@AskEditorActivity.findViewById<RecyclerView>(R.id.recyclerView), header)
                }

                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    getData(true, false)
                }
            })
        }
        getData(true, true)
    }

    /**
     * 处理下拉刷新数据
     */
    fun refreshComplete() {
        // Clears the adapter's loading flag and the loading view at once. The pull header is
        // finished 500 ms later.
        adapter?.setLoading(false)
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    /**
     * Reload from the reload view fetches page 0 again without the loading view.
     */
    override fun reloadData() {
        getData(true, false)
    }

    /**
     * @param isRefresh true 刷新第一页，false 加载下一页
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // After pages 0 and 1 have loaded, pageNo is 1, so load-more requests page 2 and a refresh
        // requests page 0.
        if (isRefresh) {
            pageNo = 0
        } else {
            pageNo++
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()

        if (isShowNoNet()) {
            // No request is sent, so a load-more undoes its increment and the next attempt asks
            // for the same page again.
            if (!isRefresh) {
                pageNo--
            }
            refreshComplete()
            return
        }
        // Captured so the callbacks know which page they answer, even if pageNo moves before the
        // response arrives.
        val requestPage = pageNo
        val params = RequestParams()
        params.put("pageNo", requestPage)
        params.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_ask_editors, params, object : CustomerJsonHttpResponseHandler<Get_ask_editors>() {
            override fun parseResponse(response: String?, isFromCache: Boolean): Get_ask_editors {
                return try {
                    JSonHelper.DeserializeJsonToObject(Get_ask_editors::class.java, response) as Get_ask_editors
                } catch (e: Exception) {
                    Get_ask_editors()
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?, bean: Get_ask_editors?) {
                refreshComplete()
                if (bean == null || bean.status != 1) {
                    // A bad answer for page 0 shows the reload view. For a later page, pageNo is
                    // rolled back only if no newer request has moved it. For example, if page 2
                    // fails while pageNo is still 2, pageNo returns to 1.
                    if (requestPage == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else if (pageNo == requestPage) {
                        pageNo--
                    }
                } else {
                    if (requestPage == 0) {
                        datas?.clear()
                    }
                    if (bean.askEditors != null) {
                        datas?.addAll(bean.askEditors)
                        if (bean.pageInfo != null) {
                            // The server's nextAble flag decides whether more pages exist when
                            // pageInfo is present. Otherwise a full page means more. With pageSize
                            // 30, 30 entries keep load-more on and 12 turn it off.
                            adapter?.setDatas(datas, bean.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, bean.askEditors.size >= pageSize)
                        }
                    }
                    ImageLoader.getInstance().displayImage(bean.imgUrl, topView?.findViewById<ImageView>(R.id.img_pic), NewsApplication.unImageOnLoadingNoDisplayerOptions)
                    // The empty check runs after the merge, so page 0 with no entries, including a
                    // null askEditors after the clear, shows the no-data layout and a toast.
                    if (datas?.size == 0){
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, response: String?, bean: Get_ask_editors?) {
                refreshComplete()
                // Same rollback as the bad-status case in onSuccess: page 0 shows the reload view,
                // and later pages undo the increment only if pageNo still matches.
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }
        }, this)
    }

    override fun bindListener() {
        val topBarView = findViewById<SkinTopBarView>(R.id.top_bar)
        val ivBack = topBarView?.findViewById<SkinImageView>(R.id.back)
        RxUtils.rxClick(ivBack, this)
        val ivAdd = findViewById<SkinImageView>(R.id.tv_add)
        RxUtils.rxClick(ivAdd, this)
        val tvMine = findViewById<SkinTextView>(R.id.tv_mineask)
        RxUtils.rxClick(tvMine, this)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.tv_mineask -> {
                // The user's entries open only when UserUtil.isLogin(true, ...) returns true, and
                // only then is the event recorded.
                if (UserUtil.isLogin(true, this@AskEditorActivity)) {
                    MobclickAgentUtils.mobclick_askeditormine(this@AskEditorActivity)
                    ActUtil.startAskEditorMineAct(this@AskEditorActivity)
                }
            }
            R.id.tv_click -> {
                // This tap comes from the header's tv_click, registered when the adapter created
                // the header.
                webDialog(this, "我爱问编辑", 2)
            }
            R.id.tv_add -> {
                ActUtil.startAskEditorAskAct(this)
                MobclickAgentUtils.mobclick_main_askeditor_ask(this@AskEditorActivity)
            }
        }
    }
}
