/*
 * Shows one magazine's articles as a paged list, with a header holding the magazine's banner and
 * intro. Users can flip the sort order, pull to refresh, pay or subscribe, and add or remove the
 * magazine from the bookshelf. getViews wires the adapter, header, footer and pull-to-refresh
 * handler, then starts getSubtitle for the magazine details and getData for the first page.
 * getData and its callbacks share pageNo and requestCount, so a failed later page rolls pageNo
 * back and only the newest request's reply changes the list. The subtitle reply fills mMagData and
 * isFavorite, which setBookshelf needs; a removal the server accepts then clears the downloaded
 * package in delDown.
 */
package com.almelia.news

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.customview.T
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.BaseModel
import com.almelia.news.model.MagArticleList
import com.almelia.news.model.MagSubtitle
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.MagazineArticleListAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.BookShelfCacheUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.downloadmag.PackageDownloadManager

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_magazinearticle.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * Implements RxUtils.OnClickInterf so bindListener can pass this activity to rxClick, and the back
 * and favorite clicks come back through onViewClick.
 */
class MagazineArticleListActivity : BaseActivity(), RxUtils.OnClickInterf {

    /**
     * The same list instance is cleared, appended to and handed to the adapter again through
     * setDatas after each page.
     */
    var datas: ArrayList<MagArticleList.ArticlesBeanX>? = null
    var adapter: MagazineArticleListAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Zero-based index of the last requested page. A refresh resets it to 0, and load-more
     * increments it before the request is sent.
     */
    var pageNo: Int = 0
    /**
     * Sent as the page size. When a reply has no pageInfo, a page of at least this many articles
     * is taken to mean more pages exist.
     */
    var pageSize: Int = 30
    /**
     * Bumped by every getData call. Callbacks compare it with their captured seq, so replies from
     * older requests are dropped.
     */
    private var requestCount = 0
    var topView: View? = null
    /**
     * false asks for TIME_DESC and shows sort_down; true asks for TIME_ASC and shows sort_up.
     */
    private var sortType = false
    private var shareUtil: ShareUtil? = null
    /**
     * Read from the "key_id" intent extra, 0 when absent, and sent with the subtitle and article
     * requests.
     */
    var magId = 0
    var isFreeMag = 0
    /**
     * -1 until the subtitle reply arrives, then set from the server and later from bookshelf
     * changes. Only 1 counts as on the shelf.
     */
    var isFavorite = -1
    /**
     * Null until a subtitle reply carries mag. setBookshelf, getNameStr, updateMagisFavorite and
     * delDown all read it.
     */
    var mMagData: All_mag_page.MagListBean? = null

    /**
     * Ignores the argument and always passes true to the base implementation.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_magazinearticle)
    }

    override fun getViews() {
        super.getViews()


        magId = intent.getIntExtra("key_id", 0)

        adapter = MagazineArticleListAdapter(this)
        datas = ArrayList()

        adapter?.setDatas(datas)
        // Load-more asks for the next page without the loading overlay.
        adapter?.setOnLoadMoreListener { getData(false, false) }
        // The footer inflates the bottom-line layout with both child views made invisible, so it
        // keeps its space but shows nothing.
        adapter?.addFooter(object : BaseRecyclerViewAdapter.ItemView {

            override fun onCreateView(parent: ViewGroup): View? {
                val layout = LayoutInflater.from(mActivity).inflate(R.layout.item_bottom_line, null)
                layout?.findViewById<View>(R.id.view1)?.visibility = View.INVISIBLE
                layout?.findViewById<View>(R.id.textView3)?.visibility = View.INVISIBLE
                return layout
            }

            override fun onBindView(headerView: View) {

            }
        })
        // Inflated once and returned by the header's onCreateView. It stays GONE until getSubtitle
        // succeeds, and its sort views are forced visible here.
        topView = LayoutInflater.from(mActivity).inflate(R.layout.view_simplecolumncontent_topview, null)
        topView?.visibility = View.GONE
        topView?.findViewById<View>(R.id.view8)?.visibility = View.VISIBLE
        topView?.findViewById<TextView>(R.id.sort_text)?.visibility = View.VISIBLE
        topView?.findViewById<ImageView>(R.id.sort)?.visibility = View.VISIBLE
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onBindView(headerView: View?) {

            }

            override fun onCreateView(parent: ViewGroup?): View? {
                return topView
            }
        })

        linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.adapter = adapter
        // The pull test is handed to PtrDefaultHandler with recyclerView as the content. A pull
        // reloads page 0 without the overlay.
        ptframelayout?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })
        // Both requests start together and complete in any order; the article list does not depend
        // on the subtitle reply.
        getSubtitle()
        getData(true, true)
        RxUtils.rxClick(pay_for_free) {
            MobclickAgentUtils.mobclick_paidmag_vip(this)
            ActUtil.startSubscriptionHomeAct(this)
        }
    }

    /**
     * Fetches the magazine details for magId, then fills the header, the top bar title, the
     * favorite button and the purchase bar from the reply. Failures are ignored, so the header
     * stays hidden and isFavorite stays -1. It also binds the sort toggle.
     */
    private fun getSubtitle() {
        val params = RequestParams()
        params.put("magId", magId)
        HttpUtil.get(API.API_POST_magazine_get_mag, params, object : CustomerJsonHttpResponseHandler<MagSubtitle>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, subtitle: MagSubtitle?) {
                Log.d("TAG", "onSuccess: $responseString")
                topView?.visibility = View.VISIBLE
                // With a missing mag or paidSubject, the safe-call chain sets the text to null.
                topView?.findViewById<TextView>(R.id.textView38)?.text = subtitle?.mag?.paidSubject?.intro

                this@MagazineArticleListActivity.findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = subtitle?.mag?.title
                ImageLoader.getInstance().displayImage(subtitle?.mag?.paidSubject?.bannerUrl, topView?.findViewById<ImageView>(R.id.cover), NewsApplication.unImageOnLoadingNoDisplayerOptions)
                // A response without mag stops here. isFavorite stays -1 until this
                // point, and any value other than 1 is treated as "not on the shelf".
                if (subtitle?.mag == null) return
                isFavorite = subtitle?.mag?.isFavorite!!

                mMagData = subtitle.mag
                showMagisFavorite()

                //是否免费杂志
                isFreeMag = subtitle.mag?.isfree!!

                //用于判断是否全部购买的杂志
                if (subtitle.mag?.isBuyMag == 1 || subtitle.mag?.isfree == 1) {
                    bottom_view.visibility = View.GONE
                } else {
                    val payForMag = findViewById<TextView>(R.id.pay_for_mag);
                    // price is divided by 100 before StringUtils.noLastZero formats it; for
                    // example, 1990 becomes 19.9.
                    payForMag.text = "${StringUtils.noLastZero(subtitle.mag!!.price / 100f)}元 解锁整本"
                    RxUtils.rxClick(payForMag) {
                        MobclickAgentUtils.mobclick_paidmag_pay(mActivity)
                        ActUtil.startBuyMagzineAct(mActivity, subtitle.mag, "KTX_MAG_LIST", null)
                    }
                }
            }

            // A body that fails to parse becomes an empty MagSubtitle, so onSuccess sets the
            // header views and returns at the mag check.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): MagSubtitle {
                return try {
                    JSonHelper.DeserializeJsonToObject(MagSubtitle::class.java, responseString) as MagSubtitle
                } catch (e: Exception) {
                    MagSubtitle()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: MagSubtitle?) {
            }
        }, this)

        // Each toggle flips sortType, swaps the icon and reloads page 0 with the overlay.
        // requestCount makes any reply still pending for the old order be ignored.
        RxUtils.rxClick(topView?.findViewById<ImageView>(R.id.sort)) {
            sortType = !sortType
            topView?.findViewById<ImageView>(R.id.sort)?.setImageResource(if (sortType) R.drawable.sort_up else R.drawable.sort_down)

            getData(true, true)
        }
    }

    /**
     * Ends the adapter's loading state at once, but stops the pull-to-refresh header only after
     * 500 ms.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        ptframelayout?.postDelayed({ ptframelayout?.refreshComplete() }, 500L)
    }

    /**
     * Overrides the base hook by restarting from page 0 with the overlay.
     */
    override fun reloadData() {
        getData(true, true)
    }

    /**
     * Loads a page: a refresh requests page 0, otherwise pageNo + 1. For example, load-more after
     * page 0 asks for page 1, and if that fails pageNo returns to 0, so the next load-more asks
     * for page 1 again.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0
        } else {
            pageNo++
        }
        // requestPage and seq are captured because pageNo and requestCount can change before the
        // reply arrives.
        val requestPage = pageNo
        val seq = ++requestCount

        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        // With no network nothing is sent. Load-more rolls pageNo back, and both loading
        // indicators are stopped.
        if (isShowNoNet()) {
            if (!isRefresh) pageNo--
            adapter?.setLoading(false)
            ptframelayout?.refreshComplete()
            return
        }
        var sort: String = "TIME_DESC"
        if (sortType) {
            sort = "TIME_ASC"
        }

        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        params.put("magId", magId)
        params.put("sort", sort)
        HttpUtil.get(API.API_POST_article_get_article_list_by_mag, params, object : CustomerJsonHttpResponseHandler<MagArticleList>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: MagArticleList?) {
                Log.d("TAG", "onSuccess: $responseString")
                // A reply from a superseded request leaves the list and pageNo untouched.
                if (seq != requestCount) return
                refreshComplete()
                if (response != null && response.status == 1) {
                    // Page 0 replaces the whole list; later pages append.
                    if (requestPage == 0) {
                        datas?.clear()
                    }
                    if (response.articles != null) {
                        datas?.addAll(response.articles)
                        if (response.pageInfo != null) {
                            // pageInfo.nextAble decides whether load-more stays on. Without
                            // pageInfo, 30 articles mean more and 12 mean the end.
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, response.articles.size >= pageSize)
                        }
                    }
                    // An empty list after a successful reply shows the no-data view and a toast.
                    if (datas != null && datas!!.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                } else {
                    // A non-success status on page 0 shows the reload view; on a later page it
                    // rolls pageNo back, so the same page is asked for next time.
                    if (requestPage == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                }
            }

            // A body that fails to parse becomes an empty MagArticleList and then goes through the
            // same status check as any other reply.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): MagArticleList {
                return try {
                    JSonHelper.DeserializeJsonToObject(MagArticleList::class.java, responseString) as MagArticleList
                } catch (e: Exception) {
                    MagArticleList()
                }
            }

            // Network failures get the same handling as a non-success status: stale replies are
            // ignored, page 0 shows reload, and later pages roll back.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: MagArticleList?) {
                if (seq != requestCount) return
                refreshComplete()
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }
        }, this)
    }

    /**
     * Both the back button and the favorite button go to onViewClick through this activity.
     */
    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<SkinTextView>(R.id.tv_favorite), this)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.back -> {
                finish()
            }
            R.id.tv_favorite -> {
                // Nothing happens unless UserUtil.isLogin reports a logged-in user.
                if (!UserUtil.isLogin(true, this@MagazineArticleListActivity)) {
                    return
                }
                // Any value other than 1, including the initial -1, leads to an add.
                if (isFavorite == 1) {
                    setBookshelf(false)
                } else {
                    setBookshelf(true)
                }
            }
        }
    }

    /**
     * Makes the favorite button visible, then sets its label and selected state from isFavorite:
     * "已加入书架" with selected for 1, "加入书架" otherwise.
     */
    internal fun showMagisFavorite() {
        if (findViewById<SkinTextView>(R.id.tv_favorite).visibility != View.VISIBLE) {
            findViewById<SkinTextView>(R.id.tv_favorite).visibility = View.VISIBLE
        }
        if (isFavorite == 1) {
            findViewById<SkinTextView>(R.id.tv_favorite).text = "已加入书架"
            findViewById<SkinTextView>(R.id.tv_favorite).isSelected = true
        } else {
            findViewById<SkinTextView>(R.id.tv_favorite).text = "加入书架"
            findViewById<SkinTextView>(R.id.tv_favorite).isSelected = false
        }
    }

    /**
     * Sends the magazine id as both targetValue and ids, and uses one handler for add and remove.
     * The analytics label is the title followed by an add or remove suffix.
     */
    private fun setBookshelf(isAdd: Boolean) {
        MobclickAgentUtils.mobclick_magdetail_addbookshelf(this@MagazineArticleListActivity, this.getNameStr() + if (isAdd) "(加入)" else "(移出)")
        removeLoadingView(true)
        addLoadingView()
        val params = RequestParams()
        params.put("targetValue", this.mMagData!!.id)
        params.put("ids", this.mMagData!!.id)
        val responseHandler = object : CustomerJsonHttpResponseHandler<BaseModel>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, baseModel: BaseModel?) {
                removeLoadingView(false)
                // On success the order is: cache change, message, isFavorite, local DB, button,
                // EventBus notice, and on removal the package clear.
                if (baseModel != null && baseModel.status == 1) {
                    //加入数据库
                    BookShelfCacheUtil.changeOne(this@MagazineArticleListActivity, this@MagazineArticleListActivity.mMagData!!.magType, this@MagazineArticleListActivity.mMagData!!, isAdd)
                    T.showBlackMessage(this@MagazineArticleListActivity, if (isAdd) "已加入书架" else "已移出书架")
                    this@MagazineArticleListActivity.isFavorite = if (isAdd) 1 else 0
                    this@MagazineArticleListActivity.updateMagisFavorite()
                    this@MagazineArticleListActivity.showMagisFavorite()
                    //发通知
                    EventBus.getDefault().post(RefreshEvent(100050))
                    if (!isAdd) delDown()
                } else {
                    T.showBlackMessage(this@MagazineArticleListActivity, if (isAdd) "加入失败" else "移出失败")
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                removeLoadingView(false)
                T.showBlackMessage(this@MagazineArticleListActivity, if (isAdd) "加入失败" else "移出失败")
            }

            // A body that fails to parse becomes an empty BaseModel, which the status check in
            // onSuccess then judges.
            override fun parseResponse(responseString: String?, isSuccess: Boolean): BaseModel {
                return try {
                    JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString) as BaseModel
                } catch (e: Exception) {
                    BaseModel()
                }

            }
        }
        // Adding posts straight away. Removing first asks for confirmation, and once the server
        // accepts it also clears this magazine's downloaded package. Cancelling only drops the
        // loading view added above.
        if (isAdd) {
            HttpUtil.post(API.API_POST_add_bookshelf, params, responseHandler, this@MagazineArticleListActivity)
        } else {
            KTDialogUtils.confirmcancelDialog(this@MagazineArticleListActivity, "确定要移出书架吗?", "取消", "移出书架", "") { choice ->
                if (choice != null && choice == 1) {
                    HttpUtil.delete(API.API_DEL_remove_bookshelf, params, responseHandler, this@MagazineArticleListActivity)
                } else {
                    removeLoadingView(true)
                }
            }

        }
    }

    /**
     * StringBuilder.append turns a null title or null mMagData into the text "null", so the
     * analytics label is never empty.
     */
    fun getNameStr(): String {
        val name = StringBuilder()
        name.append(this.mMagData?.title)
        return name.toString()
    }

    /**
     * Writes isFavorite for this magazine to the local database. It skips the write when mMagData
     * is null or UserUtil.isLogin(false, ...) reports no login.
     */
    internal fun updateMagisFavorite() {
        if (this.mMagData == null || !UserUtil.isLogin(false, this@MagazineArticleListActivity)) {
            return
        }
        NewsApplication.dbManager.updateMagisFavorite(this.mMagData!!.id, isFavorite)
    }

    /**
     * Tracks the running package clear so a second removal does not start another while it is
     * active.
     */
    var delJob: Job? = null
    private fun delDown() {
        if (delJob != null && delJob!!.isActive && !delJob!!.isCancelled && !delJob!!.isCompleted) {
            return
        }
        removeLoadingView(true)
        addLoadingView()
        // The coroutine runs in lifecycleScope, so it is cancelled with the activity. clearOne
        // runs on the IO dispatcher, and the overlay is removed on the main thread.
        delJob = lifecycleScope.launch(Dispatchers.IO) {
            PackageDownloadManager.getInstance().clearOne(mMagData!!.id)
            withContext(Dispatchers.Main) {
                removeLoadingView(false)
            }
        }
    }


}
