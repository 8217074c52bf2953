/*
 * Shows the user's liked articles in a paged RecyclerView with pull-to-refresh, load-more and an
 * edit mode in which rows can be selected and deleted in one request. getData(isRefresh,
 * isShowDialogTips) drives every load: a refresh resets pageNo to 0 and rebuilds datas, while
 * load-more increments pageNo and appends, and a failed later page rolls pageNo back. Selection
 * lives in selectDatas, keyed by article id; both the adapter's select callback and each fetched
 * page consult it, so selected rows keep their flag across reloads. A successful delete clears the
 * selection, reloads from page 0 and posts a RefreshEvent, and EventBus registration made in
 * getViews is undone in onDestroy.
 */
package com.almelia.news.fragment

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.loopj.android.http.RequestHandle
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Favorite_article_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.MyCollectionAdapter
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.util.ArrayList

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 我的喜欢文章
 */
class LikeArticleFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf ,BookShelfCallBack{

    /**
     * List of loaded rows, created in getViews and handed to the adapter through setDatas after
     * each page; onSuccess clears it only when pageNo is 0.
     */
    var datas: ArrayList<Favorite_article_page.FavoritesBean>? = null
    /**
     * Sent with every list request, and also used as the fallback test for whether another page
     * exists when the response has no pageInfo.
     */
    var pageSize = 30
    /**
     * Zero-based page index; the response handlers test pageNo == 0 to choose between replacing
     * the list or showing the reload view, and appending or rolling back.
     */
    var pageNo: Int = 0
    var position: Int = 0

    /**
     * Holds only the latest list request so cancelHttp can cancel it before the next one; the
     * delete request is not stored here.
     */
    var requestHandle: RequestHandle? = null
    var isEdit = false
    var adapter: MyCollectionAdapter? = null
    /**
     * 选中的条目,key为文章id
     */
    var selectDatas: SparseArray<Favorite_article_page.FavoritesBean>? = null

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_likearticle, null)
    }


    /**
     * 获取adapter里面的数据个数
     */
    override fun getDataSize(): Int {
        if (null != datas)
            return datas!!.size
        else
            return 0
    }

    override fun getCache(): Any? {
        return null
    }


    /**
     * 获取编辑的状态下
     * @return 1 编辑模式 2 非编辑模式
     */
    override fun getEditState(): Int {
        if (isEdit)
            return 1
        else
            return 2
    }

    /**
     * 执行编辑动作
     */
    override fun changeEdit() {
        // Entering edit mode clears every selection flag and selectDatas; leaving edit mode keeps
        // them as they are.
        isEdit = !isEdit
        if (isEdit) {
            // 首先将所有的选中置为 未选中
            setDataUnSelect()
            selectDatas?.clear()
        }
        adapter?.setEditStatus(isEdit)
        // 设置删除按钮
        setDelbtn()
    }

    /**
     * 设置删除按钮的状态
     */
    fun setDelbtn() {
        // In edit mode the button is shown at full opacity with at least one selection and at 0.5
        // with none; it stays clickable, so onViewClick checks the count itself.
        if (getEditState() == 1) {
            val tv_del = mMainView?.findViewById<SkinTextView>(R.id.tv_del)
            tv_del?.visibility = View.VISIBLE
            // 设置透明度
            if (null != selectDatas && selectDatas!!.size() > 0) {
                val tv_del = mMainView?.findViewById<SkinTextView>(R.id.tv_del)
                tv_del?.setAlpha(1.0f)
            } else {
                val tv_del = mMainView?.findViewById<SkinTextView>(R.id.tv_del)
                tv_del?.setAlpha(0.5f)
            }
        } else {
            val tv_del = mMainView?.findViewById<SkinTextView>(R.id.tv_del)
            tv_del?.visibility = View.GONE
        }
    }

    /**
     * 删除选中的条目
     */
    fun delCollenction() {
        if (null != selectDatas && selectDatas!!.size() > 0) {
            val builder = StringBuilder()
            // Joins the selected article ids with commas, for example ids 12 and 40 give "12,40",
            // posted as articleIds.
            for (i in 0..selectDatas!!.size() - 1) {
                if (selectDatas?.valueAt(i) != null) {
                    builder.append(selectDatas?.valueAt(i)?.article?.id)
                }
                if (i != selectDatas!!.size() - 1) {
                    builder.append(",")
                }
            }
            val params = RequestParams()
            params.put("articleIds", builder.toString())
            // The same remove-then-add order as in getData, so at most one loading view is on
            // screen.
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.post(API.API_POST_cancel_like_list, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                @Throws(Exception::class)
                override fun parseResponse(responseString: String, isFromCache: Boolean): BaseModel {
                    // A body that fails to parse becomes a default BaseModel instead of an
                    // exception, and onSuccess then treats it as a failure unless its status is 1.
                    return try {
                        JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                    } catch (e: Exception) {
                        BaseModel()
                    }

                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, responseString: String?, errorResponse: BaseModel?) {
                    ToastUtil.showToast("请求失败！")
                    removeLoadingView(false)
                }

                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String, response: BaseModel?) {
                    removeLoadingView(false)
                    // Status 1 means the server accepted the delete; the loaded pages are not
                    // edited locally but fetched again from page 0 without the loading dialog.
                    if (null != response && response.status == 1) {
                        // 删除成功，执行刷新动作
                        selectDatas?.clear()
                        setDelbtn()
                        getData(true,false)
                        // 发送刷新通知
                        EventBus.getDefault().post(RefreshEvent(100039))
                    } else {
                        ToastUtil.showToast("请求失败！")
                    }
                }
            }, context)
        }
    }

    /**
     * 将所有的未选中
     */
    fun setDataUnSelect() {
        // Clears only the row flags; the caller clears selectDatas separately.
        if (null != datas && datas!!.size > 0) {
            for (temp in datas!!) {
                temp.isSelected = 0
            }
        }
    }


    /**
     * 改变观察者模式的数据
     */
    fun changeData(data: Favorite_article_page.FavoritesBean?) {
        // Finds a row with the same article id and copies its isSelected, redrawing the whole
        // adapter only when the flag actually changed.
        if (null != datas && datas!!.size > 0 && data != null) {
            for (temp in datas!!) {
                if (temp.article?.id == data.article?.id) {
                    // 如果id相同
                    if (temp.isSelected != data.isSelected) {
                        temp.isSelected = data.isSelected
                        adapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }

    override fun getViews(rootView: View?) {
        datas = ArrayList<Favorite_article_page.FavoritesBean>()
        selectDatas = SparseArray<Favorite_article_page.FavoritesBean>()
        adapter = MyCollectionAdapter(context, object : MyCollectionAdapter.OnItemSelectInterf {
            // Flag 1 adds the row to selectDatas under its article id, any other value removes it;
            // rows without an article id are ignored entirely.
            override fun onItemSelect(data: Favorite_article_page.FavoritesBean) {
                // 添加或者移除选中之后，观察者模式改变数组
                val id = data.article?.id
                if (id != null) {
                    if (data.isSelected == 1) {
                        selectDatas?.put(id, data)
                    } else {
                        selectDatas?.remove(id)
                    }
                    changeData(data)
                    // 设置删除按钮的状态
                    setDelbtn()
                }
            }
        })
        // The adapter starts in the fragment's current edit state; changeEdit keeps them in step
        // afterwards.
        adapter?.isEdit = isEdit
        adapter?.setDatas(datas)

        // Load-more asks for the next page without the loading dialog.
        adapter?.setOnLoadMoreListener {
            getData(false,false)
        }
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        // 设置无刷新
        (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        // Pull-down refresh reloads page 0 without the loading dialog.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true,false)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pulling is allowed only when the RecyclerView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

        })

        // Paired with unregisterEventBus in onDestroy.
        registerEventBus()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Resets the adapter's loading flag and loading view at once, but collapses the pull header
     * only after 500 ms.
     */
    override fun refreshComplete() {
        super.refreshComplete()
        adapter?.setLoading(false)
        removeLoadingView(false)
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed(Runnable {
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    /**
     * Reacts only to tag 100003: a hidden fragment ignores it, a visible one reloads with the
     * dialog, otherwise isNeedRefresh defers the reload to onResume. A null event throws at the !!
     * and the empty catch swallows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            if (data?.tag!! == 100003) {
                if (!this.isHidden()) {
                    if (this.isVisible()) {
                        getData()
                    } else {
                        isNeedRefresh = true
                    }
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Runs the refresh deferred by onEventMain once the fragment resumes, clearing the flag first
     * so it happens once.
     */
    override fun onResume() {
        super.onResume()
        if (isNeedRefresh) {
            isNeedRefresh = false
            // 执行刷新操作
            getData(true,false)
        }
    }

    /**
     * Used by reloadData and by onEventMain; always a refresh from page 0 with the loading dialog.
     */
    override fun getData() {
        super.getData()
        getData(true,true)
    }

    /**
     * isRefresh picks page 0 or the next page; isShowDialogTips adds the loading view. With no
     * network a refresh returns before any request, having already reset pageNo.
     */
    fun getData(isRefresh: Boolean,isShowDialogTips:Boolean) {
        if (isRefresh) {
            pageNo = 0
            // 如果没有网络展示无网络界面
            if (isShowNoNet()) {
                return
            }
        } else {
            // The page is advanced before the request and undone on failure.
            pageNo++
        }
        if(isShowDialogTips){
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        // Cancels the previous list request so only one is in flight at a time.
        cancelHttp()
        requestHandle = HttpUtil.get(API.API_GET_like_article_page, params, object : CustomerJsonHttpResponseHandler<Favorite_article_page>() {
            @Throws(Exception::class)
            override fun parseResponse(responseString: String, isFromCache: Boolean): Favorite_article_page {
                return try {
                    JSonHelper.DeserializeJsonToObject(Favorite_article_page::class.java, responseString)
                } catch (e: Exception) {
                    Favorite_article_page()
                }

            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, responseString: String?, errorResponse: Favorite_article_page?) {
                try {
                    refreshComplete()
                    // First-page failure shows the reload view; a later page steps pageNo back, so
                    // if page 2 fails pageNo returns to 1 and the next load-more asks for 2 again.
                    if (pageNo == 0)
                        setReloadViewVisible(SHOHWRELOAD)
                    else
                        pageNo--
                } catch (e: Exception) {

                }

            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String, response: Favorite_article_page?) {
                try {
                    refreshComplete()
                    if (null != response && response.status == 1) {
                        if (pageNo == 0) {
                            datas?.clear()
                        }
                        if (null != response.likeList) {
                            // Each fetched row takes its selection from selectDatas by article id,
                            // so selections made before a reload stay marked.
                            if (response.likeList.size > 0) {
                                for (temp in response.likeList) {
                                    val id = temp.article!!.id
                                    if (null != selectDatas?.get(temp.article!!.id)) {
                                        temp.isSelected = 1
                                    } else {
                                        temp.isSelected = 0
                                    }
                                    datas?.add(temp)
                                }
                            }
                            // More pages are signalled by pageInfo.nextAble when present;
                            // otherwise by favorites having at least pageSize entries, so 30
                            // entries with pageSize 30 allows another load-more.
                            val pageInfo = response.pageInfo
                            if (pageInfo != null) {
                                adapter?.setDatas(datas, pageInfo.nextAble)
                            } else
                                adapter?.setDatas(datas, response.favorites.size >= pageSize)
                        }
                        // The empty-state view follows the list size after every successful page.
                        if (datas?.size == 0) {
                            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        } else {
                            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                        }
                        postBookShelfHelpRefrsh()
                    } else {
                        // A response whose status is not 1 is handled like a network failure.
                        if (pageNo == 0)
                            setReloadViewVisible(SHOHWRELOAD)
                        else
                            pageNo--
                    }
                } catch (e: Exception) {

                }

            }

        }, context)
    }


    /***
     * 取消网络请求
     */
    fun cancelHttp() {
        // Errors while cancelling are ignored.
        try {
            if (null != requestHandle)
                requestHandle!!.cancel(true)
        } catch (e: Exception) {

        }

    }

    override fun bindListener() {
        super.bindListener()
        // Clicks on the delete button go through RxUtils.rxClick and arrive in onViewClick.
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_del), this)

    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            // Does nothing with no selection, matching the dimmed button from setDelbtn.
            R.id.tv_del ->
                //点击删除按钮,删除收藏的文章
                if (null != selectDatas && selectDatas!!.size() > 0) {
                    delCollenction()
                }
        }
    }

    /**
     * The reload view reloads page 0 with the loading dialog.
     */
    override fun reloadData() {
        getData()
    }


}
