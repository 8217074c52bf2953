/*
 * Shows comments in a load-more list. Each CommentViewHolder receives the item callback, the
 * shared saveComment map, this adapter and a delete callback. By default that delete callback
 * removes the comment from datas and refreshes the whole list.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.CommentListBean
import com.almelia.news.ui.viewholder.CommentViewHolder
import com.almelia.news.util.Callback

class CommentAdapter( context: Context, var itemCallback: Callback<CommentListBean>?, var saveComment: SparseArray<CommentListBean>?) : LoadMoreAdapter<CommentListBean>(context) {
    /**
     * If the bean is not found in datas, remove changes nothing but the list is still redrawn.
     * Every visible row is rebound, not just the removed one.
     */
    var delCallback: Callback<CommentListBean>?= Callback {
        datas.remove(it)
        notifyDataSetChanged()
    }
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return CommentViewHolder(viewGroup,itemCallback,saveComment,this,delCallback)
    }

    /**
     * Lets a caller implement only onGetTarget. The default call forwards to it, so an
     * implementation can be used wherever a Callback<CommentListBean> is expected.
     */
    interface OnGetTarget : Callback<CommentListBean> {
        fun onGetTarget(commentListBean: CommentListBean?)
        override fun call(commentListBean: CommentListBean?) = onGetTarget(commentListBean)
    }
}
