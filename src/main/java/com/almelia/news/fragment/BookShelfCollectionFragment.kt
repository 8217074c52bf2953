/*
 * Hosts a tabbed bookshelf of saved articles: four tab views switch among child
 * MyCollectionFragment instances, which are created lazily, kept in a SparseArray keyed by
 * position and shown or hidden in one child fragment transaction. The host owns the edit flag, the
 * selection SparseArray and the changeData callback, and hands all three to each child when it is
 * created, so host and children work on the same selection object. getViews must run before
 * getData and any click, because it creates those collections. Deleting first tells every child
 * and posts a refresh event, then sends the joined article ids to the server.
 */
package com.almelia.news.fragment

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Favorite_article_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class BookShelfCollectionFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, BookShelfCallBack {

    /**
     * getEditState maps this flag to 1 (editing) or 2, and its value at the moment a child is
     * created is passed to that child.
     */
    var isEdit: Boolean = false
    /**
     * Shared by reference with every child through setDataState; the delete button's opacity and
     * the delete request both read it.
     */
    var selectDatas: SparseArray<Favorite_article_page.FavoritesBean>? = null
    var changeData: Callback<Favorite_article_page.FavoritesBean>? = null

    /**
     * Keyed by the 0-based position passed to showFragment, so keys range over 0..3.
     */
    var fragments: SparseArray<MyCollectionFragment>? = null


    override fun getCache(): Any? {
        return null
    }

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_bookshelfcollection, null)
    }

    override fun getViews(rootView: View?) {
        super.getViews(rootView)
        // Handed to each child; when called, it forwards the item to every created child so the
        // other tabs can update too, then refreshes the delete button.
        changeData = object : Callback<Favorite_article_page.FavoritesBean> {
            override fun call(data: Favorite_article_page.FavoritesBean?) {
                fragments?.takeIf {
                    it.size() > 0
                }?.run {
                    for (i in 0 until size()) {
                        valueAt(i)?.changeData(data)
                    }
                }
                setDelbtn()
            }

        }
        // Until these exist, the safe calls on them elsewhere do nothing, so no child can be shown
        // or selected.
        selectDatas = SparseArray()
        fragments = SparseArray()
    }

    override fun getData() {
        super.getData()
        // Shows position 0 without changing tab indicator visibility.
        showFragment(0)
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tab01_bg), this)
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tab02_bg), this)
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tab03_bg), this)
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tab04_bg), this)
        // All four tabs and the delete button route their clicks to onViewClick.
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_del), this)

    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.tab01_bg -> {
                selectTab(1, true)
            }
            R.id.tab02_bg -> {
                selectTab(2, true)
            }
            R.id.tab03_bg -> {
                selectTab(3, true)
            }
            R.id.tab04_bg -> {
                selectTab(4, true)
            }
            R.id.tv_del -> {
                // The delete button only acts when at least one item is selected; setDelbtn dims
                // it to 0.5 alpha otherwise.
                if (selectDatas != null && selectDatas!!.size() > 0) {
                    delCollenction()

                }
            }
        }

    }

    /**
     * Tabs are numbered from 1 and fragments from 0, so selectTab(3) shows fragment 2. A visible
     * tab0N indicator marks the current tab, and tapping it again returns early without running a
     * transaction.
     */
    private fun selectTab(positon: Int, isGetData: Boolean) {
        if (positon == 1 && mMainView?.findViewById<SkinTextView>(R.id.tab01)?.visibility == View.VISIBLE) return
        if (positon == 2 && mMainView?.findViewById<SkinTextView>(R.id.tab02)?.visibility == View.VISIBLE) return
        if (positon == 3 && mMainView?.findViewById<SkinTextView>(R.id.tab03)?.visibility == View.VISIBLE) return
        if (positon == 4 && mMainView?.findViewById<SkinTextView>(R.id.tab04)?.visibility == View.VISIBLE) return

        if (positon == 1) {
            mMainView?.findViewById<SkinTextView>(R.id.tab01)?.visibility = View.VISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab02)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab03)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab04)?.visibility = View.INVISIBLE
            showFragment(0)
        } else if (positon == 2) {
            mMainView?.findViewById<SkinTextView>(R.id.tab02)?.visibility = View.VISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab01)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab03)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab04)?.visibility = View.INVISIBLE
            showFragment(1)
        } else if (positon == 3) {
            mMainView?.findViewById<SkinTextView>(R.id.tab03)?.visibility = View.VISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab01)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab02)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab04)?.visibility = View.INVISIBLE
            showFragment(2)

        } else if (positon == 4) {
            mMainView?.findViewById<SkinTextView>(R.id.tab04)?.visibility = View.VISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab01)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab02)?.visibility = View.INVISIBLE
            mMainView?.findViewById<SkinTextView>(R.id.tab03)?.visibility = View.INVISIBLE
            showFragment(3)
        }
    }

    private fun showFragment(position: Int) {

        // Maps the position to the value given to initData: 0 gives -1, 1 and 2 keep their value,
        // and anything else gives 3.
        val f_position = when (position) {
            0 -> {
                -1
            }
            1 -> {
                1
            }
            2 -> {
                2
            }
            else -> {
                3
            }
        }
        val transaction = childFragmentManager.beginTransaction()
        // Hides every child whose own position field differs from the requested one; the matching
        // child is left as it is.
        fragments?.takeIf {
            it.size() > 0
        }?.run {
            var i = 0
            while (i < size()) {
                if (valueAt(i) == null || valueAt(i).position != position) {
                    transaction.hide(valueAt(i))
                }
                i++
            }
        }
        // On the first visit to a position the child is built with the shared selection, callback
        // and current edit flag and added to R.id.framlayout; later visits only show it again.
        if (fragments?.get(position) == null) {
            fragments?.put(position, MyCollectionFragment().initData(f_position, position)
                    .setDataState(selectDatas, changeData, isEdit))
            transaction.add(R.id.framlayout, fragments?.get(position)!!)
        } else {
            transaction.show(fragments!![position]!!)
        }
        // Commits even after the host's state has been saved, at the cost that this change may be
        // lost when that state is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Sums the counts of created children only; tabs never opened add nothing.
     */
    override fun getDataSize(): Int {
        var num = 0
        fragments?.takeIf {
            it.size() > 0
        }?.run {
            var i = 0
            while (i < size()) {
                num += valueAt(i).getDataSize()
                i++
            }
        }
        return num
    }

    override fun getEditState(): Int {
        return if (isEdit) 1 else 2
    }

    /**
     * Entering edit mode clears the selection so it starts empty, while leaving edit mode keeps
     * it. Every created child is toggled as well, then the delete button is updated.
     */
    override fun changeEdit() {
        isEdit = !isEdit
        if (isEdit) selectDatas?.clear()
        fragments?.takeIf {
            it.size() > 0
        }?.run {
            var i = 0
            while (i < size()) {
                valueAt(i)?.changeEdit()
                i++
            }
        }
        setDelbtn()
    }

    /**
     * In edit mode the button is visible, fully opaque when something is selected and half
     * transparent otherwise; outside edit mode it is gone.
     */
    fun setDelbtn() {
        if (getEditState() == 1) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_del)?.visibility = View.VISIBLE
            if (selectDatas != null && selectDatas!!.size() > 0)
                mMainView?.findViewById<SkinTextView>(R.id.tv_del)?.alpha = 1f
            else mMainView?.findViewById<SkinTextView>(R.id.tv_del)?.alpha = 0.5f
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_del)?.visibility = View.GONE
        }
    }


    /**
     * 删除收藏
     */
    fun delCollenction() {

        selectDatas?.takeIf {
            it.size() > 0
        }?.run {
            // Joins the selected article ids with commas in SparseArray key order; for example,
            // keys 3 and 8 holding ids 12 and 7 give "12,7".
            val builder = StringBuilder()
            for (i in 0 until size()) {
                if (valueAt(i) != null) {
                    builder.append(valueAt(i).article?.id)
                }
                if (i != size() - 1) {
                    builder.append(",")
                }
            }
            // Children drop the selected items and the refresh event is posted before the request
            // is sent, so the lists update at once; a later failure only shows a toast.
            sendDelSuccess()
            EventBus.getDefault().post(RefreshEvent(100039))//取消收藏
            val params = RequestParams()
            params.put("articleIds", builder.toString())
            // Removes any current loading view before adding a new one for the request.
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.post(API.API_POST_cancel_favorite_article_list, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: BaseModel?) {
                    ToastUtil.showToast("请求失败！")
                    removeLoadingView(false)
                }

                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: BaseModel?) {
                    removeLoadingView(false)
                    // A missing response or any status other than 1 is reported as a failure.
                    if (response == null || response.status != 1) {
                        ToastUtil.showToast("请求失败！")
                    }
                }

                // A body that cannot be parsed yields a new BaseModel instead of throwing, and
                // onSuccess then judges it by its status.
                override fun parseResponse(responseString: String?, isFailure: Boolean): BaseModel {
                    return try {
                        JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString) as BaseModel
                    } catch (e: Exception) {
                        BaseModel()
                    }
                }

            }, context)
        }

    }

    /**
     * Passes the shared selection to every created child's delComplete.
     */
    private fun sendDelSuccess() {
        fragments?.takeIf {
            it.size() > 0
        }?.run {
            var i = 0
            while (i < size()) {
                valueAt(i)?.delComplete(selectDatas)
                i++
            }
        }
    }
}
