/*
 * Lists ask-the-editors entries with load-more paging, passing the adapter's viewType and its
 * current delCallback to every row holder it creates.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Get_ask_editors
import com.almelia.news.ui.viewholder.AskEditorialOfficeViewholder
import com.almelia.news.util.Callback

class AskEditorialOfficeAdapter(context: Context?, var viewType: Int) : LoadMoreAdapter<Get_ask_editors.AskEditorsBean>(context) {
    /**
     * This is read only when a holder is created, so set it before rows are built; holders made
     * earlier keep the value they got.
     */
    var delCallback: Callback<Get_ask_editors.AskEditorsBean>?=null
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return AskEditorialOfficeViewholder(viewGroup,viewType, delCallback)
    }
}
