/*
 * Shows a magazine's articles as a load-more directory list, handing each BookDirectoryViewHolder
 * the Int callback the adapter holds at that moment.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.ui.viewholder.BookDirectoryViewHolder
import com.almelia.news.util.Callback

class BookDirectoryAdapter(context: Context, var callback: Callback<Int>?) : LoadMoreAdapter<Mag_column_detail.ColumnListBean.ArticlesBean>(context) {

    /**
     * callback is a var, so holders created after it changes get the new value and earlier ones
     * keep the old one.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return BookDirectoryViewHolder(viewGroup, callback)
    }
}
