/*
 * Shows a paged list of notes for a date range, with date pickers for both ends of the range and
 * an edit mode that deletes several notes at once. getViews sets the default range, builds the
 * adapter with its footer and load-more hook, and wires the scroll and pull-to-refresh handlers.
 * onResume calls getData, which requests one page at a time, appends it to datas and advances
 * pageNo. selectData is a SparseArray keyed by lineId and is shared by the adapter callback,
 * select-all, deletion and the labels that setTvdell updates. bindListener sets the callback on an
 * adapter that getViews creates, so that callback only takes effect if getViews has already run.
 */
package com.almelia.news

import android.app.DatePickerDialog
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.loopj.android.http.RequestParams
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.LineDetail
import com.almelia.news.model.LineNoteListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.LineNoteAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_line_note_list.*
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LineNoteListActivity : BaseActivity(), RxUtils.OnClickInterf {

    /**
     * Ignores the argument and always passes true to the base implementation.
     */
    protected override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_line_note_list)
    }

    /**
     * Zero-based page index sent with each request. A refresh resets it to 0, and every onSuccess
     * increments it, including responses whose status isn't 1.
     */
    var pageNo: Int = 0
    /**
     * Kept from the adapter's footer factory so getData can hide it when the list is empty; null
     * until the adapter creates the footer.
     */
    var footerView: View? = null
    override fun getViews() {
        super.getViews()
        top_bar?.findViewById<View>(R.id.view_bottom)?.visibility = View.VISIBLE
        val title = top_bar?.findViewById<TextView>(R.id.title)
        title?.text = "笔记"
        findViewById<LinearLayout>(R.id.rl_edit)?.visibility = View.GONE
        val right = top_bar?.findViewById<TextView>(R.id.right_text)
        right?.text = "编辑"
        top_bar?.visibility = View.VISIBLE
        // Default range: the end is today at 23:59:59 and the start is 30 days earlier at
        // 00:00:00. Opening on 15 March in a non-leap year gives a start of 13 February.
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so 1 is added for display.
        val monthval = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)
        findViewById<TextView>(R.id.right_time).text = "${year}年${monthval}月${day}日"
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        endTime = calendar.timeInMillis
        // The same calendar is moved back, and the date fields are read again so left_time shows
        // the start day rather than today.
        calendar.add(Calendar.DATE, -30)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val date = calendar.get(Calendar.DATE)
        startTime = calendar.timeInMillis
        findViewById<TextView>(R.id.left_time).text = "${year}年${month}月${date}日"
        selectData = SparseArray()
        adapter = LineNoteAdapter(this)
        // The adapter is given this same list instance, so getData's appends and clears change
        // what the adapter holds.
        datas = ArrayList()
        adapter?.datas = datas
        adapter?.addFooter(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup?): View? {
                // Both divider views in the footer are made invisible, which keeps their space in
                // the layout.
                footerView = LayoutInflater.from(mActivity).inflate(R.layout.item_bottom_line, null)
                footerView?.findViewById<View>(R.id.view1)?.visibility = View.INVISIBLE
                footerView?.findViewById<View>(R.id.view2)?.visibility = View.INVISIBLE
                return footerView
            }

            override fun onBindView(headerView: View?) {
            }
        })
        // Load-more appends the next page without the loading overlay and without resetting
        // pageNo.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        (recyclerView?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        // Scrolling down past the threshold slides topView up by a full screen height, and
        // scrolling back up past it slides topView back.
        recyclerView?.addOnScrollListener(object : HidingScrollListener() {
            override fun onHide() {
                topView.animate().translationY(-resources.displayMetrics.heightPixels.toFloat()).setDuration(800).start()
            }

            override fun onShow() {
                showDatePicker()
            }
        })
        ptframelayout?.setPtrHandler(object : PtrHandler {
            // Pull-to-refresh can only start when recyclerView is already at its top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(false, true)
            }
        })
        // Paired with unregisterEventBus in onDestroy, so onEventMain only receives events while
        // the activity exists.
        registerEventBus()
    }

    /**
     * Only animates topView back to zero translation. It is also called after every successful
     * load, so the bar comes back after a refresh.
     */
    fun showDatePicker() {
        topView.animate().translationY(0f).setDuration(800).start()
    }

    var adapter: LineNoteAdapter? = null
    var datas: ArrayList<Any>? = null
    var startTime: Long = 0
    var endTime: Long = 0
    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.right_text), this)
        RxUtils.rxClick(findViewById<SkinTextView>(R.id.tv_dell), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_all), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.left_time), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.right_time), this)
        // The adapter reports each toggled item, and selectData mirrors the checked ones by
        // lineId. Toggling the same note twice adds its entry and then removes it.
        adapter?.callback = (object : Callback<LineDetail> {
            override fun call(data: LineDetail?) {
                data?.let {
                    if (it.isSelect) {
                        selectData?.put(it.lineId, it)
                    } else {
                        selectData?.remove(it.lineId)
                    }
                    setTvdell()
                }
            }

        })
    }

    /**
     * Reloads from page 0 with the loading overlay each time the activity comes back to the
     * foreground, so the list is replaced rather than extended.
     */
    override fun onResume() {
        super.onResume()
        getData(true, true)
    }

    /**
     * With nothing selected, the delete label is dimmed to half alpha. Otherwise it shows the
     * count, so three selections read "删除(3)". The select-all label offers "取消全选" whenever the
     * selection size equals totalsize, which includes an empty list with nothing selected (0 ==
     * 0).
     */
    private fun setTvdell() {
        if (selectData?.size() == 0) {
            findViewById<SkinTextView>(R.id.tv_dell)?.alpha = 0.5f
            findViewById<SkinTextView>(R.id.tv_dell)?.text = "删除"
        } else {
            findViewById<SkinTextView>(R.id.tv_dell)?.alpha = 1f
            findViewById<SkinTextView>(R.id.tv_dell)?.text = "删除(${selectData?.size()})"
        }
        if (selectData?.size() == totalsize) {
            findViewById<TextView>(R.id.tv_all)?.text = "取消全选"
        } else {
            findViewById<TextView>(R.id.tv_all)?.text = "全选"
        }
    }

    /**
     * Receives the clicks registered through RxUtils.rxClick in bindListener.
     */
    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.back -> finish()
            R.id.right_text -> changeEdit()
            R.id.tv_dell -> {
                // With no selection, nothing happens and no dialog opens.
                if (selectData?.size() == 0) {
                    return
                }
                KTDialogUtils.confirmDialog(this, "确定删除已选笔记") { dell() }
            }
            // The label text is the toggle state: reading "全选" means select everything, and any
            // other text means clear everything.
            R.id.tv_all -> if ("全选" == findViewById<TextView>(R.id.tv_all)?.text.toString()) {
                setSelectAll(true)
                findViewById<TextView>(R.id.tv_all)?.text = "取消全选"
            } else {
                setSelectAll(false)
                findViewById<TextView>(R.id.tv_all)?.text = "全选"
            }
            R.id.left_time -> {
                // The picker opens on the current startTime. The chosen day becomes that day's
                // 00:00:00, and the list reloads from page 0.
                val mycal = Calendar.getInstance()
                mycal.timeInMillis = startTime
                val dialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(p0: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        findViewById<TextView>(R.id.left_time).text = "${year}年${month + 1}月${dayOfMonth}日"
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        calendar.set(Calendar.DATE, dayOfMonth)
                        calendar.set(Calendar.HOUR_OF_DAY, 0)
                        calendar.set(Calendar.MINUTE, 0)
                        calendar.set(Calendar.SECOND, 0)
                        startTime = calendar.timeInMillis
                        // Clearing first means the refresh restores no earlier selection, because
                        // the check in getData only copies isSelect for ids still in selectData.
                        selectData?.clear()
                        getData(false, true)
                    }
                }, mycal.get(Calendar.YEAR), mycal.get(Calendar.MONTH), mycal.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }

            R.id.right_time -> {
                val mycal = Calendar.getInstance()
                // The picker opens on the current endTime. The chosen day is stored as 23:59:59,
                // so the whole day falls inside the range.
                mycal.timeInMillis = endTime
                val dialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(p0: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        findViewById<TextView>(R.id.right_time).text = "${year}年${month + 1}月${dayOfMonth}日"
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, month)
                        calendar.set(Calendar.DATE, dayOfMonth)
                        calendar.set(Calendar.HOUR_OF_DAY, 23)
                        calendar.set(Calendar.MINUTE, 59)
                        calendar.set(Calendar.SECOND, 59)
                        endTime = calendar.timeInMillis
                        selectData?.clear()
                        getData(false, true)
                    }
                }, mycal.get(Calendar.YEAR), mycal.get(Calendar.MONTH), mycal.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }
        }
    }

    /**
     * Counts non-null notes loaded since the last refresh; setTvdell compares it with the
     * selection size.
     */
    var totalsize: Int = 0
    var selectData: SparseArray<LineDetail>? = null
    /**
     * isShowDialogTips shows the full loading view, and isRefresh restarts at page 0 and replaces
     * datas. The page size is fixed at 10.
     */
    fun getData(isShowDialogTips: Boolean, isRefresh: Boolean) {
        if (isRefresh) {
            pageNo = 0
        }
        if (isShowDialogTips) {
            removeLoadingView(true);
            addLoadingView();
        }
        // With no network, this stops the refresh indicators and returns without a request. If the
        // call was a refresh, pageNo has already been reset to 0.
        if (isShowNoNet()) {
            refreshComplete()
            return
        }
        setReloadViewGone();
        val params = RequestParams()
        params.put("beginTime", startTime)
        params.put("endTime", endTime)
        params.put("pageNo", pageNo)
        params.put("pageSize", 10)
        HttpUtil.get(API.API_GET_line_find_all_note_line, params, object : CustomerJsonHttpResponseHandler<LineNoteListBean>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, bean: LineNoteListBean?) {
                refreshComplete()
                showDatePicker()
                // A bean with any other status skips only this block. The adapter still gets the
                // unchanged datas, the empty check still runs and pageNo still advances.
                if (bean != null && bean.status == 1) {
                    top_bar?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
                    if (isRefresh) {
                        datas?.clear()
                    }
                    // totalsize counts the non-null notes of every page loaded since the last
                    // refresh.
                    if (isRefresh) {
                        totalsize = 0
                    }
                    findViewById<TextView>(R.id.tv_all)?.text = "全选"
                    if (bean.lineNoteList != null && bean.lineNoteList.size > 0) {
                        for ((index, data) in bean.lineNoteList.withIndex()) {
                            if (data != null) {
                                if (isRefresh) {
                                    // On a refresh, the page's first item gets isHasTop false and
                                    // every other item gets true. Appended pages set it true for
                                    // every item, so only the list's very first row has it false.
                                    data.isHasTop = index != 0
                                } else {
                                    data.isHasTop = true
                                }

                                // A re-fetched note whose lineId is still in selectData takes that
                                // entry's isSelect value.
                                if (selectData?.get(data.lineId) != null) {
                                    data.isSelect = selectData?.get(data.lineId)!!.isSelect
                                }
                                totalsize++
                                datas?.add(data)
                            }
                        }
                    }
                }
                setTvdell()
                // The second argument tells the adapter whether more pages exist; a missing
                // pageInfo counts as no more pages.
                adapter?.setDatas(datas, bean?.pageInfo != null && bean.pageInfo.nextAble)
                // If the list is still empty after the update, tv_nodata and a toast are shown and
                // the footer is hidden.
                if (datas?.size == 0) {
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                    footerView?.visibility = View.GONE

                    ToastUtil.showToast(resources.getString(R.string.no_data))
                } else {
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    footerView?.visibility = View.VISIBLE
                }
                // The next load-more then asks for the page after the one just received.
                pageNo++
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorBean: LineNoteListBean?) {
                refreshComplete()
                // pageNo is left unchanged here, so a retry fetches the same page again.
                setReloadViewVisible(SHOHWRELOAD);
            }

            // Any exception while deserializing yields an empty LineNoteListBean instead of
            // propagating.
            override fun parseResponse(content: String?, isFailure: Boolean): LineNoteListBean {
                try {
                    return JSonHelper.DeserializeJsonToObject(LineNoteListBean::class.java, content) as LineNoteListBean
                } catch (e: Exception) {
                    return LineNoteListBean()
                }

            }

        }, this)
    }

    /**
     * Clearing adapter.isLoading lets load-more fire again. The pull-to-refresh header is closed
     * 500 ms later through postDelayed.
     */
    fun refreshComplete() {
        adapter?.isLoading = false
        removeLoadingView(false);
        ptframelayout?.postDelayed({
            ptframelayout?.refreshComplete()
        }, 500)
    }

    /**
     * setEdit toggles the adapter's edit mode. The bottom edit bar, right_text ("编辑"/"取消") and the
     * title ("笔记"/"编辑") all follow the new isEdit value.
     */
    private fun changeEdit() {
        adapter?.setEdit()
        findViewById<LinearLayout>(R.id.rl_edit)?.visibility = if (adapter?.isEdit == true) View.VISIBLE else View.GONE
        top_bar?.findViewById<TextView>(R.id.right_text)?.text = if (adapter?.isEdit == false) "编辑" else "取消"
        top_bar?.findViewById<TextView>(R.id.title)?.text = if (adapter?.isEdit == false) "笔记" else "编辑"
    }

    /**
     * Builds the ids from datas, not from selectData: every LineDetail with isSelect true is
     * included. Ids 4, 9 and 12 become "4,9,12".
     */
    private fun dell() {
        datas?.let {
            if (it.size > 0) {
                var sb: StringBuilder = StringBuilder()
                for ((index, data) in it.withIndex()) {
                    if (data is LineDetail) {
                        if (data.isSelect) {
                            sb.append(data.lineId).append(",")
                        }
                    }
                }
                // Removes the trailing comma. An empty builder means nothing is selected, and no
                // request is sent.
                if (sb.isNotEmpty() && sb.endsWith(","))
                    sb = sb.deleteCharAt(sb.length - 1)
                if (sb.isNotEmpty()) {
                    removeLoadingView(true);
                    addLoadingView();
                    setReloadViewGone();
                    val params = RequestParams()
                    params.put("ids", sb)
                    HttpUtil.delete(API.API_DELETE_line_del_line, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, bean: BaseModel?) {
                            removeLoadingView(false);
                            // On success, the selection is cleared, changeEdit flips edit mode
                            // once, and the list reloads from page 0 with the overlay. Any other
                            // status only shows a toast and leaves the selection as it was.
                            if (bean?.status == 1) {
                                ToastUtil.showToast("删除成功")
                                selectData?.clear()
                                setTvdell()
                                findViewById<TextView>(R.id.tv_all)?.text = "全选"
                                changeEdit()
                                getData(true, true)
                            } else {
                                ToastUtil.showToast("删除失败")
                            }

                        }

                        override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorBean: BaseModel?) {
                            ToastUtil.showToast("删除失败")
                            removeLoadingView(false);
                        }

                        override fun parseResponse(content: String?, isFailure: Boolean): BaseModel {
                            return try {
                                JSonHelper.DeserializeJsonToObject(BaseModel::class.java, content) as BaseModel
                            } catch (e: Exception) {
                                BaseModel()
                            }

                        }

                    }, this)
                }
            }
        }
    }

    /**
     * Sets isSelect on every loaded LineDetail. Selecting adds each one to selectData, and
     * clearing empties selectData entirely. With an empty list, nothing changes, not even the
     * labels.
     */
    private fun setSelectAll(isSelect: Boolean) {
        datas?.let {
            if (it.size > 0) {
                for ((index, data) in it.withIndex()) {
                    if (data is LineDetail) {
                        data.isSelect = isSelect
                        if (isSelect) {
                            selectData?.put(data.lineId, data)
                        }
                    }
                }
                if (!isSelect) {
                    selectData?.clear()
                }
                setTvdell()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        data?.let {
            // Only events with tag 100008 whose data is a Boolean reach changeSkin; all other
            // events are ignored.
            if (it.tag == 100008 && it.data is Boolean) {
                changeSkin(it.data as Boolean)
            }
        }

    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    abstract inner class HidingScrollListener : RecyclerView.OnScrollListener() {
        // 滑动多少就开始隐藏布局
        val HIDE_THRESHOLD = 20
        /**
         * Positive values build toward hiding and negative values toward showing; the counter is
         * reset to 0 after each switch.
         */
        var scrolledDistance = 0
        private var controlsVisible = true

        /**
         * The threshold is checked before dy is added, so a switch happens on the call after the
         * total passes 20. While visible, scrolls of dy 15 and then 10 reach 25, and the next
         * onScrolled call hides the controls.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
                onHide()
                controlsVisible = false
                scrolledDistance = 0

            } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                onShow()
                controlsVisible = true
                scrolledDistance = 0
            }
            // dy is only accumulated while moving toward the next switch: down while visible, up
            // while hidden. Scrolling the other way leaves the total unchanged.
            if (controlsVisible && dy > 0 || !controlsVisible && dy < 0) {
                scrolledDistance += dy
            }
        }

        abstract fun onHide()

        abstract fun onShow()
    }
}
