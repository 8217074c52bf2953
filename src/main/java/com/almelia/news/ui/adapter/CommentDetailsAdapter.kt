/*
 * Shows comment details in a load-more list. Each CommentDetailViewHolder gets the item callback,
 * the shared saveComment map and delCallback, but not the adapter itself.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.CommentListBean
import com.almelia.news.ui.viewholder.CommentDetailViewHolder
import com.almelia.news.util.Callback

class CommentDetailsAdapter(context: Context, var itemCallback: Callback<CommentListBean>?, var saveComment: SparseArray<CommentListBean>?) : LoadMoreAdapter<CommentListBean>(context) {
    /**
     * By default a delete drops the bean from datas and calls notifyDataSetChanged, rebinding all
     * visible rows instead of animating a single removal.
     */
    var delCallback: Callback<CommentListBean>?= Callback {
        datas.remove(it)
        notifyDataSetChanged()
    }
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return CommentDetailViewHolder(viewGroup,itemCallback,saveComment,delCallback)
    }
}
