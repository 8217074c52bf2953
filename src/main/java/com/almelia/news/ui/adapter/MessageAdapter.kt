/*
 * Lists notices and picks one holder class for the whole list from messageType, not per row.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Notice_page
import com.almelia.news.ui.viewholder.MessageCommentViewHolder
import com.almelia.news.ui.viewholder.MessageViewHolder
import com.almelia.news.util.Callback

/**
 * 消息列表
 */
class MessageAdapter(context: Context,var replyCallback: Callback<Notice_page.NoticeListBean?>,var messageType:Int?) : LoadMoreAdapter<Notice_page.NoticeListBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        // Null, or any messageType other than 0 or 2, gives MessageCommentViewHolder with the
        // reply callback. Types 0 and 2 give MessageViewHolder, which gets no callback. Example:
        // messageType 1 gives comment rows.
        if (messageType==null||(messageType!=0&&messageType!=2)){
            return MessageCommentViewHolder(viewGroup,this,replyCallback,messageType)
        }
        return MessageViewHolder(viewGroup, this)
    }
}
