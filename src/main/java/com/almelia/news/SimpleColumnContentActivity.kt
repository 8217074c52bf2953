/*
 * Shows a paged list of articles for one column, with a header that is filled from the column
 * details in the first page's response. getViews sets up the adapter, its header and footer,
 * pull-to-refresh and load-more, and then starts the first load. Every route into getData shares
 * pageNo and the datas list. The response callbacks either reset or extend the list, tell the
 * adapter whether more pages exist, or show the reload view. refreshComplete runs on every exit
 * path so the loading indicators always clear.
 */
package com.almelia.news

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.SimpleColumnContent
import com.almelia.news.ui.adapter.SimpleColumnContentAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.ToastUtil
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.android.synthetic.main.activity_simplecolumncontent.*
import org.apache.http.Header

class SimpleColumnContentActivity : BaseActivity(), RxUtils.OnClickInterf {

    /**
     * Sent as the page size on each request. When the response has no pageInfo, it is compared
     * with the number of returned articles to decide whether another page exists.
     */
    var pageSize: Int = 30
    /**
     * Zero-based index of the most recently requested page. getData resets it to 0 on refresh and
     * increments it before sending a load-more request.
     */
    var pageNo: Int = 0
    var linearLayoutManager: LinearLayoutManager? = null
    var adapter: SimpleColumnContentAdapter? = null
    /**
     * Accumulates articles across pages. It is cleared only when a first-page response succeeds.
     */
    var datas: ArrayList<SimpleColumnContent.SimpleColumnArticlesBeanX>? = null
    /**
     * Read from the "key_id" intent extra and sent as the columnId parameter. It defaults to 0
     * when the extra is absent.
     */
    var columnId=0
    /**
     * Inflated once and returned by the header's onCreateView. Because of that, getData can set
     * its text and image directly. It stays hidden until a first page arrives that carries column
     * details.
     */
    var topView: View? = null
    private var shareUtil: ShareUtil? = null
    /**
     * Ignores the argument and always asks for the changed status bar text color.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_simplecolumncontent)
    }

    override fun getViews() {
        super.getViews()
        columnId=intent.getIntExtra("key_id", 0)
        adapter = SimpleColumnContentAdapter(this)
        datas = arrayListOf()
        adapter?.setDatas(datas)
        // Scrolling to the end asks for the next page without the loading overlay.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        // The footer reuses the bottom-line layout but hides both line views. INVISIBLE keeps the
        // space they take up.
        adapter?.addFooter(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View? {
                val view: View? = LayoutInflater.from(mActivity).inflate(R.layout.item_bottom_line, null)
                view?.findViewById<View>(R.id.view1)?.visibility = View.INVISIBLE
                view?.findViewById<View>(R.id.view2)?.visibility = View.INVISIBLE
                return view
            }

            override fun onBindView(headerView: View?) {

            }
        })
        topView = LayoutInflater.from(mActivity).inflate(R.layout.view_simplecolumncontent_topview, null)
        topView?.visibility=View.GONE
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View? {
                return topView
            }

            override fun onBindView(headerView: View?) {

            }
        })
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter
        ptframelayout?.setPtrHandler(object : PtrHandler {
            // Allows a pull only when the list is scrolled to its top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false)
            }
        })
        // First load starts at page 0 and shows the loading view.
        getData(true, true)
    }

    /**
     * The pull-to-refresh header collapses 500 ms after the call, not immediately.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        ptframelayout?.postDelayed({ ptframelayout?.refreshComplete() }, 500)
    }

    /**
     * Starts again from page 0 with the loading view shown.
     */
    override fun reloadData() {
        getData(true, true)
    }
    override fun bindListener() {
        super.bindListener()
        // Back taps are routed through rxClick to onViewClick below.
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
    }
    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
        }
    }
    /**
     * Refresh restarts at page 0; load-more advances pageNo before the request is sent, so the
     * callbacks check the page their own request asked for and requestPage == 0 there always
     * means a first-page response.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0
        } else {
            pageNo++
        }
        val requestPage = pageNo
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        // With no network, a load-more rolls back its increment so the same page is asked for next
        // time. For example, pageNo 2 becomes 3 and then returns to 2.
        if (isShowNoNet) {
            if (!isRefresh) pageNo--
            refreshComplete()
            return
        }
        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        params.put("columnId", columnId)
        HttpUtil.get(API.API_GET_simpleColumnContent, params, object : CustomerJsonHttpResponseHandler<SimpleColumnContent>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: SimpleColumnContent?) {
                refreshComplete()
                if (response != null && response.status == 1) {
                    //有数据成功
                    if (requestPage == 0) {
                        // Clearing here means a refresh replaces the list instead of adding to it.
                        datas?.clear()
                        if (response.simpleColumn != null) {
                            topView?.visibility = View.VISIBLE
                            topView?.findViewById<TextView>(R.id.content)?.text = response.simpleColumn?.content
                            top_bar?.findViewById<TextView>(R.id.title)?.text = response.simpleColumn?.title
                            ImageLoader.getInstance().displayImage(response.simpleColumn?.coverUrl, topView?.findViewById<ImageView>(R.id.cover), NewsApplication.unImageOnLoadingNoDisplayerOptions)
                        }
                    }

                    // The server's nextAble decides whether load-more stays enabled. Without
                    // pageInfo, a short page ends paging. With pageSize 30, 12 articles gives
                    // false and 30 articles gives true, even if the next page turns out to be
                    // empty.
                    if (response.simpleColumnArticles != null) {
                        datas?.addAll(response.simpleColumnArticles)
                        if (response.pageInfo != null) {
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            if (response.simpleColumnArticles.size < pageSize) {
                                adapter?.setDatas(datas, false)
                            } else {
                                adapter?.setDatas(datas, true)
                            }
                        }
                    }
                    // Checked after any append. For example, a refresh returning zero articles
                    // shows the no-data text and a toast.
                    if (datas != null && datas!!.isEmpty()) {
                        tv_nodata?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        tv_nodata?.visibility = View.GONE
                    }
                } else {
                    //成功 但是没有数据  刷新页面 显示出 加载异常view
                    if (requestPage == 0) {
                        // Only a first page that is missing or has a status other than 1 shows the
                        // reload view. Later pages leave the list as it was.
                        setReloadViewVisible(SHOHWRELOAD)
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: SimpleColumnContent?) {
                refreshComplete()
                // If a later page fails, pageNo is rolled back only when no newer request has
                // changed it since. For example, requestPage 3 with pageNo still 3 drops back to
                // 2.
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }

            override fun parseResponse(responseBody: String?, isSuccess: Boolean): SimpleColumnContent? {
                try {
                    // If deserialization throws, an empty SimpleColumnContent is returned instead,
                    // so onSuccess gets a non-null object whose status picks the branch.
                    return JSonHelper.DeserializeJsonToObject(SimpleColumnContent::class.java, responseBody) as SimpleColumnContent
                } catch (e: Exception) {
                    return SimpleColumnContent()
                }
            }
        }, this)
    }
    /**
     * Shows the share icon only when isShare is 1 and hides it otherwise. The first tap creates
     * ShareUtil and later taps reuse it. Each tap loads the share URL, title and intro, and uses a
     * fixed image URL when shareImgUrl is empty.
     */
    private fun setShare(data: SimpleColumnContent) {
        try {
            if (data.isShare == 1) {
                rigth_img?.visibility = View.VISIBLE
                rigth_img?.setImageResource(R.drawable.news_detail_share)//详情的分享图标
                RxUtils.rxClick(rigth_img) {
                    if (shareUtil == null) {
                        shareUtil = ShareUtil(this)
                    }
                    shareUtil?.setShareAndImgUrl(data.shareUrl,
                            if (TextUtils.isEmpty(data.shareImgUrl))
                                "https://assets.example/icon/empty_new.png"
                            else
                                data.shareImgUrl)
                    shareUtil?.setTitle(data.shareTitle)
                    shareUtil?.setIntro(data.shareIntro)
                    shareUtil?.showShareDialog(3, 0, 0, 0)
                }
            } else {
                rigth_img?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }
}
