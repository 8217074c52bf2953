/*
 * Shows a paged list of friends in one of two modes chosen by type, with pull-to-refresh and
 * load-more. getData first builds the RecyclerView and adapter, then reloadData fetches page 0
 * through getFriendsListData, whose callbacks append results to the shared list handed to the
 * adapter. A refresh swaps in a new list object, and success callbacks from requests made before
 * the swap are ignored by comparing list identity.
 */
package com.almelia.news.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.almelia.news.R
import com.almelia.news.model.BaseModel
import com.almelia.news.model.FriendItemResult
import com.almelia.news.ui.adapter.FriendAdapter
import com.almelia.news.util.APIHelper

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class FriendsListFragment : AddLoadingViewFragment() {

    private var type: Int = 0//0已邀请  1记录

    private var adapter: FriendAdapter? = null
    private var list: ArrayList<Any>? = null
    private var pageNo: Int = 0


    override fun getCache(): Any? {
        return null
    }

    override fun getRootView(layoutInflater: LayoutInflater?): View? {
        return layoutInflater?.inflate(R.layout.fragment_friendslist, null)
    }

    override fun getData() {
        super.getData()
        initRecycler()
        reloadData()
    }

    /**
     * Returns the fragment for chaining; it must be set before getData, since initRecycler passes
     * type to the adapter when creating it.
     */
    fun setType(type: Int): FriendsListFragment {
        this.type = type
        return this
    }

    override fun reloadData() {
        super.reloadData()
        setReloadViewGone()
        getFriendsListData(true, true)
    }


    private fun initRecycler() {
        adapter = FriendAdapter(mActivity).setType(type)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(mActivity)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }

    /**
     * adapter is null until initRecycler runs, so the load-more listener is attached only when
     * this runs after it.
     */
    override fun bindListener() {
        super.bindListener()
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getFriendsListData(true, false)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }
        })
        adapter?.setOnLoadMoreListener {
            getFriendsListData(false, false)
        }
    }

    /**
     * Page size is fixed at 30. isFirst starts a new list at page 0; pageNo advances only on
     * success, so a failed load-more asks for the same page again.
     */
    private fun getFriendsListData(isFirst: Boolean, isShowTips: Boolean) {
        if (isFirst) {
            list = ArrayList()
            pageNo = 0
        }
        if (isShowNoNet()) {
            return
        }

        // The reload view shown here stays visible until a successful reply hides it or a failure
        // sets it again.
        if (isShowTips) {
            setReloadViewVisible(SHOHWRELOAD)
        }
        val requestList = list
        APIHelper.getFriendsListData(mActivity, type, pageNo, 30, object : APIHelper.APIResultListener {
            override fun onSuccess(result: Any?) {
                // A refresh replaced list after this request started, so this stale page is
                // dropped.
                if (requestList !== list) {
                    return
                }
                refreshComplete()
                setReloadViewGone()
                mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                removeLoadingView(false)
                if (result !=null){
                    val friendListResult = result as FriendItemResult
                    // Type 0 reads invites and type 1 reads records; null or empty lists, or any
                    // other type, add nothing but still advance pageNo.
                    if (type == 0 && friendListResult.invites != null && friendListResult.invites!!.size > 0) {
                        list?.addAll(friendListResult.invites!!)
                    } else if (type == 1 && friendListResult.records != null && friendListResult.records!!.size > 0) {
                        list?.addAll(friendListResult.records!!)
                    }
                    pageNo++
                    var pageInfo: BaseModel.PageInfoBean? = null
                    pageInfo = friendListResult.pageInfo
                    // A missing pageInfo or nextAble counts as no further pages.
                    adapter?.setDatas(list, pageInfo?.nextAble ?:false)
                    mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = if (list != null && list!!.size == 0) View.VISIBLE else View.GONE
                }

            }

            override fun onSuccess(value: Any?, pageNumber: Int) {}
            override fun onFailure(error: Throwable?) {
                refreshComplete()
                // Only a failed first load shows the reload view; a failed later page just stops
                // loading and keeps the current list.
                if (isFirst) {
                    removeLoadingView(true)
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    removeLoadingView(false)
                    setReloadViewGone()
                }
            }
        })
    }

    override fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        removeLoadingView(false)
        // The pull header closes 500 ms after loading stops.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }
}
