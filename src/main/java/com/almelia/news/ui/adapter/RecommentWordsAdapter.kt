/*
 * Lists recommended search words. Each row gets a RecommentWordsViewHolder with the constructor's
 * call, which may be null and is passed on as it is.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Recomment_word
import com.almelia.news.ui.viewholder.RecommentWordsViewHolder
import com.almelia.news.util.Callback

/**
 * 搜索推荐词汇
 */
class RecommentWordsAdapter(context: Context, var call: Callback<Recomment_word.SearchRecommentWordsBean>?) : LoadMoreAdapter<Recomment_word.SearchRecommentWordsBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        return RecommentWordsViewHolder(viewGroup,call)
    }
}
