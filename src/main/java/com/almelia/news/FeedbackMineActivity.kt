/*
 * Shows the user's own feedback entries in a list with pull-to-refresh and paging, and lets the
 * user switch to an edit mode to select and delete entries. getMyFeedBackData appends each page to
 * the activity's list and hands that list to the adapter. Selection, edit mode and deletion then
 * change the same list in place. Per-row state lives on each FeedBackItem (isSelected,
 * isDeleteStatus), while selectCount keeps a running count, so changeSelectTips must follow every
 * change to it to keep the delete and select-all labels in step. Deletion sends the selected ids
 * and removes rows locally only when the server answers with status 1.
 */
package com.almelia.news

import android.app.Dialog
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.tencent.mmkv.MMKV
import com.almelia.news.model.BaseModel
import com.almelia.news.model.FeedBackItem
import com.almelia.news.model.FeedBackResult
import com.almelia.news.ui.adapter.FeedBackAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.Callback
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import kotlinx.android.synthetic.main.activity_my_feedback_layout.*

/**
 * 意见反馈列表
 */
class FeedbackMineActivity : BaseActivity(), RxUtils.OnClickInterf, Callback<FeedBackItem>, KTDialogUtils {
    private var adapter: FeedBackAdapter? = null
    // Stays null until the first load, is replaced on every load with lastId 0, and is the same
    // instance passed to the adapter.
    private var list: ArrayList<FeedBackItem>? = null
    // Comes from the last page's nextAble; an emptied list shows the no-data view only when this
    // is false.
    private var isHaveNext = false
    private var isDeleteStatus = false
    // Kept up to date by each change rather than recounted, so every path that selects, deselects
    // or removes items adjusts it.
    private var selectCount = 0
    private var isSellectAll = false
    // Built on the first delete tap and kept for later taps.
    private var deleteTipsDialog: Dialog? = null
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Passes true whatever the argument is.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_my_feedback_layout)
    }

    override fun reloadData() {
        setReloadViewGone()
        getMyFeedBackData(0)
    }

    override fun getViews() {
        top_bar?.setTitle("我的反馈")?.setLeftIconClickLisener(this)
        RxUtils.rxClick(right_text, this)
        right_text.text = "编辑"
        initRecycler()
        getMyFeedBackData(0)
    }

    private fun initRecycler() {
        adapter = FeedBackAdapter(mActivity, this)
        recyclerView?.layoutManager = LinearLayoutManager(mActivity)
        recyclerView?.adapter = adapter
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(tv_edit_all, this)
        RxUtils.rxClick(tv_edit_delete, this)
        ptframelayout.setPtrHandler(object : PtrDefaultHandler() {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getMyFeedBackData(0)
            }
        })
        adapter?.setOnLoadMoreListener {
            // The id of the last loaded item is the cursor for the next page; an empty list gives
            // 0, which makes this a fresh first-page load.
            var lastId = 0
            if (list != null && list!!.size > 0) {
                lastId = list!![list!!.size - 1].id
            }
            getMyFeedBackData(lastId)
        }
    }


    private fun getMyFeedBackData(lastId: Int) {
        if (isShowNoNet()) {
            return
        }
        // Zero means a first-page load or pull-to-refresh, so the list is rebuilt and the
        // selection count cleared. This happens after the network check, so with no network the
        // list and the rows the adapter shows stay as they were.
        if (lastId == 0) {
            list = ArrayList()
            selectCount = 0
            changeSelectTips()
        }
        addLoadingView()
        // Asks for up to 100 entries after lastId.
        APIHelper.getFeedbackListData(mActivity, lastId, 100, object : APIHelper.APIResultListener {
            override fun onSuccess(value: Any) {
                val kv = MMKV.defaultMMKV()
                // Stores 0 under this key on every successful load.
                kv.encode("feadback_count", 0)
                refreshComplete()
                setReloadViewGone()
                recyclerView.visibility = View.VISIBLE
                removeLoadingView(false)
                val str = value as FeedBackResult
                list?.addAll(str.feedbackList)
                // Newly added items take the current edit mode, so a page loaded while editing
                // shows selectable rows.
                changeItemEditStatus()
                // A missing pageInfo counts as no further pages.
                isHaveNext = str.pageInfo?.nextAble ?: false
                adapter?.setDatas(list, isHaveNext)
                val no_result = findViewById<RelativeLayout>(R.id.rl_nodata)
                no_result?.visibility = if (list?.size == 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(throwable: Throwable?) {
                refreshComplete()
                // A failed first page swaps the content for the reload view; a failed later page
                // only stops the loading indicator and keeps the rows already shown.
                if (lastId == 0) {
                    removeLoadingView(true)
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    removeLoadingView(false)
                    setReloadViewGone()
                }
            }

            override fun onSuccess(value: Any, pageNumber: Int) {
            }
        })
    }

    private fun deleteFeedBackData() {
        addLoadingView()
        // The id string has a trailing comma, e.g. selected ids 3 and 7 give "3,7,".
        APIHelper.deleteFeedbackData(mActivity, getDelectItems(), object : APIHelper.APIResultListener {
            override fun onSuccess(value: Any) {
                setReloadViewGone()
                removeLoadingView(false)
                val data = value as BaseModel
                if (data.status == 1) {
                    if (list != null && list!!.size > 0) {
                        // Walks from the end so that removing index i does not shift the indexes
                        // still to be visited; each removal lowers selectCount by one and notifies
                        // that position.
                        for (i in list!!.size - 1 downTo 0) {
                            if (list!![i].isSelected) {
                                list!!.remove(list!![i])
                                selectCount--
                                adapter?.notifyItemRemoved(i)
                            }
                        }
                        changeSelectTips()
                    }
                    // With more pages still on the server, an empty local list does not show the
                    // no-data view.
                    if (!isHaveNext && (list == null || list!!.size == 0)) {
                        selectCount = 0
                        rl_nodata?.visibility = View.VISIBLE
                    }
                    // Toggles edit mode; coming from edit mode it turns it off and clears all
                    // selections.
                    editClick()
                }
            }

            override fun onFailure(throwable: Throwable?) {
                removeLoadingView(false)
                ToastUtil.showToast("删除失败，请稍后重试～")
            }

            override fun onSuccess(value: Any, pageNumber: Int) {
            }
        })
    }

    private fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        // The pull-to-refresh header collapses 500 ms later, not at once.
        ptframelayout.postDelayed({ ptframelayout.refreshComplete() }, 500)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            com.shuyu.gsyvideoplayer.lib.R.id.back -> finish()
            R.id.right_text -> editClick()
            R.id.tv_edit_delete -> {
                // With nothing selected, a toast is shown and no dialog opens.
                if(selectCount == 0){
                    ToastUtil.showToast("请选择要删除的反馈信息～")
                    return
                }
                if (deleteTipsDialog == null) {
                    // The first tap only builds the dialog through confirmDialog, with
                    // deleteFeedBackData as its action; later taps call show on the kept instance.
                    deleteTipsDialog = confirmDialog(this, "删除选中反馈") {
                        deleteFeedBackData()
                    }
                } else {
                    deleteTipsDialog!!.show()
                }

            }
            R.id.tv_edit_all -> {
                // Flips the flag and applies it to every loaded item.
                isSellectAll = !isSellectAll
                changeAllSelectStatus(isSellectAll)
            }
        }
    }

    private fun editClick() {
        if (isDeleteStatus) {
            right_text.text = "编辑"
            isDeleteStatus = false
            changeAllSelectStatus(false)
        } else {
            // Edit mode cannot be entered with an empty list, so the bottom bar never appears over
            // nothing.
            if (list == null || list!!.size == 0) {
                ToastUtil.showToast("暂无数据～")
                return
            }
            isDeleteStatus = true
            right_text.text = "取消"
        }
        // INVISIBLE rather than GONE, so the bar keeps its layout space when hidden.
        view_edit_bottom?.visibility = if (isDeleteStatus) View.VISIBLE else View.INVISIBLE
        ll_edit_bottom?.visibility = if (isDeleteStatus) View.VISIBLE else View.INVISIBLE
        changeItemEditStatus()
        adapter?.notifyDataSetChanged()
    }

    private fun getDelectItems(): String {
        val ids = StringBuffer()
        if (list != null && list!!.size > 0) {
            for (bean in list!!) {
                if (bean.isSelected) {
                    ids.append(bean.id)
                    ids.append(",")
                }
            }
        }
        return ids.toString()
    }

    private fun changeItemEditStatus() {
        if (list != null && list!!.size > 0) {
            for (bean in list!!) {
                bean.isDeleteStatus = isDeleteStatus
            }
        }
    }

    private fun changeAllSelectStatus(isSellectAll: Boolean) {
        if (list != null && list!!.size > 0) {
            for (bean in list!!) {
                bean.isSelected = isSellectAll
            }
        }
        adapter?.notifyDataSetChanged()
        // Select-all sets the count to the full list size, e.g. 5 loaded items give "删除(5)" and
        // the label 取消全选.
        selectCount = if (isSellectAll) list?.size ?: 0 else 0
        changeSelectTips()
    }

    private fun changeSelectTips() {
        tv_edit_delete?.text = if (selectCount == 0) "删除" else "删除($selectCount)"
        // Only an exact match between selectCount and the list size counts as all selected, e.g. 3
        // of 3 gives 取消全选 while 2 of 3 gives 全选; an empty list always gives 全选. This also resets
        // isSellectAll so the next tv_edit_all tap flips from the right state.
        if (list != null && list!!.size != 0 && selectCount == list!!.size) {
            tv_edit_all?.text = "取消全选"
            this.isSellectAll = true
        } else {
            tv_edit_all?.text = "全选"
            this.isSellectAll = false
        }
    }

    override fun call(type: FeedBackItem?) {
        // Row taps from the adapter do nothing outside edit mode; inside it they toggle the item
        // and move selectCount by one in the matching direction.
        if (type != null && type.isDeleteStatus) {
            type.isSelected = !type.isSelected
            if (type.isSelected) {
                selectCount++
            } else {
                selectCount--
            }
            changeSelectTips()
            adapter?.notifyDataSetChanged()
        }
    }
}
