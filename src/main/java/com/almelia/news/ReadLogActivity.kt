/*
 * Shows the user's reading history, grouped by month, in a pull-to-refresh list and lets the user
 * select and delete entries. getData fetches the log and flattens each non-empty group into one
 * list: a group title followed by its entry beans, which the adapter renders. selectData keeps the
 * chosen entries keyed by id, so choices carry over when the list is rebuilt. The adapter callback
 * and setSelectAll both update selectData, and setTvdell redraws the delete and select-all labels
 * from it. Deleting sends the ids of the selected beans, clears each matching MMKV store, then
 * leaves edit mode and reloads.
 */
package com.almelia.news

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Get_mag_read_log_by_month
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.ReadLogAdapter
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
import kotlinx.android.synthetic.main.activity_readlog.*
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReadLogActivity : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils {

    override fun setActivityContentView() {
        setContentView(R.layout.activity_readlog)
    }

    /**
     * Ignores the argument and always passes true to the base implementation.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }


    var adapter: ReadLogAdapter? = null

    /**
     * Mixed list of group titles and LogMagReadsBean items. The same instance is handed to the
     * adapter, so rebuilding it in place changes what the adapter shows once setDatas is called
     * again.
     */
    var datas: ArrayList<Any>? = null
    /**
     * Keyed by bean id, so a second bean with the same id replaces the first.
     */
    var selectData: SparseArray<Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean>? = null
    // 所有的数据数量
    var totalsize: Int = 0

    override fun getViews() {
        super.getViews()

        top_bar?.findViewById<View>(R.id.view_bottom)?.visibility = View.VISIBLE
        top_bar?.findViewById<TextView>(R.id.title)?.text = "阅读记录"
        rl_edit?.visibility = View.GONE
        top_bar?.findViewById<TextView>(R.id.right_text)?.text = "编辑"
        top_bar?.visibility = View.VISIBLE

        // Created before the first getData, so the selection lookups made while parsing the
        // response have a map to read.
        selectData = SparseArray()

        adapter = ReadLogAdapter(this)
        datas = ArrayList<Any>()
        adapter?.setDatas(datas)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        //关闭item刷新时的变化动画
        (recyclerView?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

        //设置下拉刷新
        ptframelayout?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pulling is allowed only when recyclerView (not the content view passed in) is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Passes false so the full loading view is not added; refreshComplete later closes
                // the pull header.
                getData(false)
            }
        })

        // The first load shows the loading view.
        getData(true)

        registerEventBus()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        // Reacts only to tag 100008 when it carries a Boolean, which is passed to changeSkin.
        if (data != null && data.tag == 100008 && data.data is Boolean)
            changeSkin(data.data as Boolean)
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun reloadData() {
        super.reloadData()
        // Retry path from the reload view, again with the loading view shown.
        getData(true)
    }

    override fun bindListener() {
        super.bindListener()

        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<TextView>(R.id.right_text), this)
        RxUtils.rxClick(tv_dell, this)
        RxUtils.rxClick(tv_all, this)
        // The adapter passes each toggled bean after setting its isSelect. The callback mirrors
        // that state into selectData by id and refreshes the labels.
        adapter?.callback = (object : Callback<Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean> {
            override fun call(data: Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean?) {
                data?.run{
                    if (isSelect) {
                        selectData?.put(id, this)
                    } else {
                        selectData?.remove(id)
                    }
                    setTvdell()
                }

            }
        })
    }

    /**
     * Called on success, on failure and when there is no network. Loading state ends at once, but
     * the pull header closes only after 500 ms.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)

        ptframelayout?.postDelayed(Runnable {
            ptframelayout?.refreshComplete()
        }, 500)
    }


    fun getData(isShowDialogTips: Boolean) {
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }

        // Without a network, spinners are stopped and no request is made; datas keeps its previous
        // contents.
        if (isShowNoNet()) {
            refreshComplete()
            return
        }

        setReloadViewGone()
        var params = RequestParams()
        HttpUtil.get(API.API_GET_get_mag_read_log_by_month, params, object : CustomerJsonHttpResponseHandler<Get_mag_read_log_by_month>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Get_mag_read_log_by_month?) {
                refreshComplete()

                // Only status 1 counts as success. Any other status, including the empty model
                // that parseResponse returns on bad JSON, shows the reload view.
                if (response != null && response.status == 1) {
                    top_bar?.findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
                    // The list is rebuilt from scratch and totalsize is reset. selectData is not
                    // cleared, so earlier choices are reapplied below.
                    datas?.clear()
                    totalsize = 0
                    tv_all?.text = "全选"

                    //解析阅读记录数据
                    if (response.logMagReadGroups != null && response.logMagReadGroups.isNotEmpty()) {
                        // A group with null or empty logMagReads is dropped together with its
                        // title. Example: groups A (2 items), B (0) and C (1) give datas [A, a1,
                        // a2, C, c1] and totalsize 3.
                        for (i in 0..response.logMagReadGroups.size - 1) {
                            if (response.logMagReadGroups?.get(i)?.logMagReads != null && response.logMagReadGroups[i].logMagReads.isNotEmpty()) {
                                datas?.add(response.logMagReadGroups[i].title)

                                for (j in 0..response.logMagReadGroups[i].logMagReads.size - 1) {
                                    val logMagReadsBean = response.logMagReadGroups[i].logMagReads[j]
                                    if (logMagReadsBean != null) {

                                        // The first item of each group gets isHasTop false, and
                                        // every later item gets true.
                                        logMagReadsBean.isHasTop = j != 0

                                        //设置当前tab组成单元数据的选择情况
                                        var selectData = selectData?.get(logMagReadsBean.id)
                                        if (selectData != null) {
                                            logMagReadsBean.isSelect = selectData.isSelect
                                        }

                                        //总数量
                                        totalsize++

                                        datas?.add(logMagReadsBean)
                                    }

                                }
                            }
                        }

                    }

                    // The labels are updated from the restored selection before the adapter
                    // receives the new list.
                    setTvdell()

                    adapter?.setDatas(datas)

                    // An empty result shows tv_nodata and a toast.
                    if (datas != null && datas!!.size == 0) {
                        tv_nodata?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        tv_nodata?.visibility = View.GONE
                    }


                } else {
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: Get_mag_read_log_by_month?) {
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)

            }

            // Any parse exception yields a default model, which then goes through the status check
            // in onSuccess.
            override fun parseResponse(rawJsonResponse: String?, isFailure: Boolean): Get_mag_read_log_by_month {
                return try {
                    JSonHelper.DeserializeJsonToObject(Get_mag_read_log_by_month::class.java, rawJsonResponse) as Get_mag_read_log_by_month
                } catch (e: Exception) {
                    Get_mag_read_log_by_month()
                }

            }
        }, this)
    }

    /**
     * With nothing selected, the delete button is dimmed to 0.5 alpha. It stays clickable, but
     * onViewClick returns early.
     */
    private fun setTvdell() {
        if (selectData != null && selectData!!.size() == 0) {
            tv_dell?.alpha = 0.5f
        } else {
            tv_dell?.alpha = 1f
        }

        // "All selected" means the selection count equals totalsize, which counts items only, not
        // titles. With no items, the label stays 全选.
        if (selectData != null && totalsize > 0 && selectData!!.size() == totalsize) {
            tv_all?.text = "取消全选"
        } else {
            tv_all?.text = "全选"
        }
        tv_dell?.text = "删除"
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.back -> {
                finish()
            }
            R.id.right_text -> changeEdit()
            R.id.tv_dell -> {

                // With no selection, no confirmation dialog is shown.
                if (selectData != null && selectData!!.size() == 0) {
                    return
                }

                // dell is passed as the lambda to run from the confirmation dialog.
                confirmDialog(this, "确定删除已选阅读记录"){
                    dell()
                }

            }
            R.id.tv_all -> {
                //全选或者取消全选
                if ("全选" == tv_all?.text.toString()) {
                    setSelectAll(true)
                    tv_all?.text = "取消全选"
                } else {
                    setSelectAll(false)
                    tv_all?.text = "全选"
                }
            }
        }
    }

    /**
     * The adapter flips its edit flag first, and the bar is derived from the new value. Editing
     * shows rl_edit, sets the right button to 取消 and sets the title to 编辑.
     */
    private fun changeEdit() {
        adapter?.setEdit()
        // 根据状态 设置按钮显示
        rl_edit?.visibility = if (adapter != null && adapter!!.isEdit) View.VISIBLE else View.GONE
        top_bar?.findViewById<TextView>(R.id.right_text)?.text = if (adapter != null && !adapter!!.isEdit) "编辑" else "取消"
        top_bar?.findViewById<TextView>(R.id.title)?.text = if (adapter != null && !adapter!!.isEdit) "阅读记录" else "编辑"
    }

    //数据删除
    private fun dell() {
        // Ids are collected by walking datas, so they come from the beans whose isSelect is set in
        // the current list, not from selectData.
        if (datas != null && datas!!.size > 0) {
            var ids = StringBuilder()
            for (i in 0..datas!!.size - 1) {
                var logMagReadsBean = datas?.get(i)
                if (logMagReadsBean is Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean) {
                    if (logMagReadsBean.isSelect) {
                        // The ids are comma-joined. Selected ids 5 and 9 give "5,9" once the
                        // trailing comma is removed below.
                        ids.append(logMagReadsBean.id).append(",")
                        //清空相关期刊的阅读记录
                        try {
                            // Opens the MMKV instance whose id is the bean's magId as a string.
                            // Exceptions are swallowed so the remaining ids are still collected.
                            val mmkv = MMKV.mmkvWithID((datas?.get(i) as Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean).magId.toString())
                            mmkv?.clearAll()
                        } catch (e: Exception) {
                        }
                    }


                }
            }
            if (!ids.isEmpty() && ids.endsWith(",")) {
                ids?.deleteCharAt(ids.length - 1)
            }

            //无数据
            if (ids.isEmpty()) {
                return
            }

            // The MMKV stores have already been cleared at this point, whatever the delete request
            // returns.
            removeLoadingView(true)
            addLoadingView()
            setReloadViewGone()
            var params = RequestParams()
            params.put("logMagReadIds", ids)
            HttpUtil.delete(API.API_DELETE_delete_article_read, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: BaseModel?) {
                    removeLoadingView(false)
                    //成功
                    if (response != null && response.status == 1) {
                        ToastUtil.showToast("删除成功")

                        //清空参数并更新界面
                        selectData?.clear()
                        setTvdell()
                        tv_all?.text = "全选"

                        changeEdit()

                        getData(true)

                    } else {
                        ToastUtil.showToast("删除失败")
                    }
                }

                // On failure the selection and edit mode are left unchanged, so the user can
                // retry.
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                    ToastUtil.showToast("删除失败")
                    removeLoadingView(false)
                }

                override fun parseResponse(rawJsonResponse: String?, isFailure: Boolean): BaseModel {
                    return try {
                        JSonHelper.DeserializeJsonToObject(Get_mag_read_log_by_month::class.java, rawJsonResponse) as BaseModel
                    } catch (e: Exception) {
                        BaseModel()
                    }

                }
            }, this)
        }
    }

    // 全选 设置数据 选择状态
    private fun setSelectAll(isSelect: Boolean) {
        // True marks every bean and adds it to selectData. False unmarks every bean and empties
        // selectData after the loop. notifyDataSetChanged redraws all rows because the flags were
        // changed in place. With an empty list, nothing here runs.
        if (datas != null && datas!!.size > 0) {
            for (i in 0..datas!!.size - 1) {
                var logMagReadsBean = datas?.get(i)
                if (logMagReadsBean is Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean) {
                    logMagReadsBean.isSelect = isSelect

                    //设置当前tab组成单元数据的选择情况
                    if (isSelect && selectData != null) {
                        selectData?.put(logMagReadsBean.id, logMagReadsBean)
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
