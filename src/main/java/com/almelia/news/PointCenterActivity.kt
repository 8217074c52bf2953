/*
 * Runs the points screen: on start it posts a check-in request, and any successful response then
 * loads the task list and points summary, while a failed check-in shows the reload view instead. A
 * check-in response with status 1 also reveals a success overlay and posts a RefreshEvent. Task
 * rows reach a RecyclerView through PointCenterAdapter, whose single header is an inflated top
 * view showing the point count, info text and a seven-slot check-in streak. Pull-to-refresh and
 * reloadData both restart from checkIn, while onResume re-fetches only the task list once
 * isCheckInComplete is set.
 */
package com.almelia.news

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.RequestParams
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.CheckIn
import com.almelia.news.model.Point_detail
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.PointCenterAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * 积分中心
 */

class PointCenterActivity : BaseActivity(), RxUtils.OnClickInterf {

    /**
     * Holds the same list object as datas, so getData refills that list in place and then calls
     * notifyDataSetChanged.
     */
    var adapter: PointCenterAdapter? = null
    var datas: ArrayList<Point_detail.TaskListBean>? = null

    /**
     * Inflated once in initTopView and handed to the adapter as its header; it stays hidden until
     * a task-list response arrives with status 1.
     */
    var topView: View? = null

    /**
     * 是否执行完签到
     */
    var isCheckInComplete = false

    /**
     * Six day badges, tv_day01 to tv_day06; the seventh slot is an image view that getData sets
     * separately.
     */
    private var days: ArrayList<TextView?>? = null
    /**
     * Seven labels, tv01 to tv07, one per streak day.
     */
    private var daystv: ArrayList<TextView?>? = null

    /**
     * 设置Activity layoutId （子类重写调用）
     */
    override fun setActivityContentView() {

        setContentView(R.layout.activity_pointcenter)
    }

    /**
     * Activity 初始化入口
     */
    override fun getData() {
        // Clicks are routed back to onViewClick because this activity is passed as the click
        // receiver.
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        // The top bar is looked up again for each step; every call is null-safe, so a missing view
        // just skips that step.
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<View>(R.id.view_bottom)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "积分中心"
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.text = "帮助说明"
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.right_text), this)
        RxUtils.rxClick(findViewById<ConstraintLayout>(R.id.constraintLayout_success), this)
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_close), this)

        // The adapter gets the empty backing list before any request, so the screen starts with no
        // task rows.
        adapter = PointCenterAdapter(this)
        datas = ArrayList()
        adapter?.datas = datas
        // Must run before addHeader so that topView is already set when the header's onCreateView
        // returns it.
        initTopView()
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup): View? {
                return topView
            }

            // Left empty because getData writes to topView directly when data arrives.
            override fun onBindView(headerView: View) {

            }
        })

        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        if (findViewById<PtrClassicFrameLayout>(R.id.ptframelayout) != null) {
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
                override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                    // Checks the RecyclerView rather than the passed content, so a pull only
                    // starts when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
                }

                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    // A pull runs the whole check-in chain again, not only the task-list load.
                    checkIn()
                }
            })
        }
        // First load; getData follows from the check-in callback.
        checkIn()
    }

    private fun initTopView() {
        topView = LayoutInflater.from(this).inflate(R.layout.item_pointcenter_top, null)
        // Hidden until getData fills it, so no empty streak is shown.
        topView?.visibility = View.GONE

        days = ArrayList()
        daystv = ArrayList()
        // List order matters: getData compares each index with checkDays, so position 0 must be
        // day one.
        days?.add(topView?.findViewById<TextView>(R.id.tv_day01))
        days?.add(topView?.findViewById<TextView>(R.id.tv_day02))
        days?.add(topView?.findViewById<TextView>(R.id.tv_day03))
        days?.add(topView?.findViewById<TextView>(R.id.tv_day04))
        days?.add(topView?.findViewById<TextView>(R.id.tv_day05))
        days?.add(topView?.findViewById<TextView>(R.id.tv_day06))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv01))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv02))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv03))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv04))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv05))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv06))
        daystv?.add(topView?.findViewById<TextView>(R.id.tv07))
        // The point count and the tv_point label both open the points detail page.
        RxUtils.rxClick(topView?.findViewById<TextView>(R.id.num), this)
        RxUtils.rxClick(topView?.findViewById<TextView>(R.id.tv_point), this)
    }

    override fun onResume() {
        super.onResume()
        if (isCheckInComplete) {//签到执行完成操作之后执行
            // Passes false, so returning to the screen refreshes points without adding the loading
            // view.
            getData(false)
        }
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // isNeedChange is ignored; the base method always receives true.
        var textColor = true
        super.changeStatusBarTextColor(textColor)
    }

    override fun reloadData() {
        super.reloadData()
        // Retrying from the reload view restarts at check-in, which then loads the task list.
        checkIn()
    }

    /**
     * 刷新结束方法
     */
    fun refreshComplete() {

        adapter?.setLoading(false)
        removeLoadingView(false)
        // The loading views are cleared at once, but the pull header finishes 500 ms later.
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    /**
     * 签到接口
     */
    fun checkIn() {

        // With no network, any pull in progress is ended and no request is made; isCheckInComplete
        // keeps its old value.
        if (isShowNoNet()) {
            refreshComplete()
            return
        }

        removeLoadingView(true)
        addLoadingView()
        val params = RequestParams()
        HttpUtil.post(API.API_POST_check_in, params, object : CustomerJsonHttpResponseHandler<CheckIn>() {

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: CheckIn?) {
                if (response != null) {
                    // Any other status still falls through to load the task list; it only skips
                    // the overlay.
                    if (response.status == 1) {
                        showSuccess(response)
                    }
                }
                // Set on every success, so later onResume calls also refresh the task list.
                isCheckInComplete = true
                getData(true)
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: String?, errorModel: CheckIn?) {
                // On failure the flag stays unset and the task list is not requested.
                setReloadViewVisible(SHOHWRELOAD)
                refreshComplete()
            }

            override fun parseResponse(responseString: String?, isFailure: Boolean): CheckIn? {
                var model = CheckIn()
                try {
                    // If deserialization throws, the empty CheckIn built above is returned, so
                    // onSuccess gets a non-null model whose status keeps its default.
                    model = JSonHelper.DeserializeJsonToObject(CheckIn::class.java, responseString)
                } catch (e: Exception) {
                }
                return model
            }
        }, this)
    }

    private fun showSuccess(data: CheckIn) {

        val successView = findViewById<ConstraintLayout>(R.id.constraintLayout_success)
        successView?.visibility = View.VISIBLE

        // Darkens the status bar to match the overlay; closing the overlay restores it in
        // onViewClick.
        changeStatusBarColor(R.color.black_t, Color.parseColor("#b2000000"))
        val tv_successfulpoint = findViewById<TextView>(R.id.tv_successfulpoint)
        if (tv_successfulpoint != null) {
            // For example, an integral of 5 produces "恭喜获得:5积分".
            val string = "恭喜获得:" + data.integral + "积分"
            tv_successfulpoint.text = string
        }
        EventBus.getDefault().post(RefreshEvent(100042))
    }

    /**
     * 获取任务列表信息
     */
    fun getData(isShowDialogTips: Boolean) {

        // The flag only decides whether the loading view is shown; the request itself is the same
        // either way.
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        // With no network, it returns before hiding the reload view or sending any request.
        if (isShowNoNet())
            return
        setReloadViewGone()

        val params = RequestParams()
        HttpUtil.get(API.API_GET_get_point_detail, params, object : CustomerJsonHttpResponseHandler<Point_detail>() {

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Point_detail?) {

                // Called first, so every success path ends the pull and the loading state.
                refreshComplete()

                if (response != null && response.status == 1) {

                    // A null or empty taskList keeps the rows already shown instead of clearing
                    // them.
                    if (response.taskList != null && response.taskList!!.isNotEmpty()) {
                        datas?.clear()
                        datas?.addAll(response.taskList!!)
                        adapter?.notifyDataSetChanged()
                    }

                    topView?.findViewById<TextView>(R.id.num)?.text = response.pointCount.toString()
                    topView?.findViewById<TextView>(R.id.tv_info)?.text = response.info
                    var checkDays = response.checkDays

                    // A checkDays of zero or less leaves all streak views as they are.
                    if (checkDays > 0) {
                        if (days != null && daystv != null) {
                            for (index in (days as MutableList<TextView?>).indices) {
                                // For example, checkDays 3 fills badges 0 to 2 and leaves badges 3
                                // to 5 untouched; any value above 6 fills all six.
                                if (index < response.checkDays) {
                                    (days as MutableList<TextView?>)[index]?.setBackgroundResource(R.drawable.layerlist_pointcenter01)
                                    (days as MutableList<TextView?>)[index]?.setTextColor(resources.getColor(R.color._whitetodddddd))
                                }
                            }

                            for (index in (daystv as MutableList<TextView?>).indices) {
                                // With checkDays 3, labels 0 to 2 read "已签" and are selected, and
                                // labels 3 to 6 are unselected but keep their current text.
                                if (index < response.checkDays) {
                                    (daystv as MutableList<TextView?>)[index]?.text = "已签"
                                    (daystv as MutableList<TextView?>)[index]?.isSelected = true
                                } else {
                                    (daystv as MutableList<TextView?>)[index]?.isSelected = false
                                }
                            }

                            // The seventh slot gets pointcenter02 below seven days and
                            // pointcenter03 at seven or more; for example, 3 gives 02 and 7 gives
                            // 03.
                            topView?.findViewById<SkinImageView>(R.id.tv_day07)?.setBackgroundResource(if (response.checkDays < 7) R.drawable.layerlist_pointcenter02 else R.drawable.layerlist_pointcenter03)

                        }
                    }
                    // Shown whenever the status is 1, even if checkDays is zero or the task list
                    // is empty.
                    topView?.visibility = View.VISIBLE
                } else {
                    refreshComplete()
                    // A status other than 1 shows the reload view, and retrying from it restarts
                    // at checkIn.
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: String?, errorModel: Point_detail?) {
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)
            }

            override fun parseResponse(responseString: String?, isFailure: Boolean): Point_detail? {
                var model = Point_detail()
                try {
                    // Same fallback as in checkIn: a parse error yields an empty Point_detail
                    // instead of null.
                    model = JSonHelper.DeserializeJsonToObject(Point_detail::class.java, responseString)
                } catch (e: Exception) {
                }
                return model
            }
        }, this)
    }

    /**
     * 页面点击事件
     */
    override fun onViewClick(view: View?) {

        // Dispatches by view id; ids not listed here do nothing.
        when (view?.id) {

            R.id.back -> {
                finish()
            }
            R.id.img_close -> {
                val successView = findViewById<ConstraintLayout>(R.id.constraintLayout_success)
                successView?.visibility = View.GONE
                // The no-argument overload puts back the status bar that showSuccess darkened.
                changeStatusBarColor()
            }
            R.id.right_text -> {//帮助说明
                // The help page address is built from API.Host plus a fixed path and query.
                ActUtil.startWeb(this, (API.Host + "v3/api/index/ad_web?id=11"), null, null, null, false, true, null)
            }
            // The point count and the tv_point label share one handler, so both open the same
            // detail page.
            R.id.tv_point, R.id.num -> {//进入详情页面
                ActUtil.startPointDetailsAct(this@PointCenterActivity)
            }
        }
    }
}
