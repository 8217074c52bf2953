/*
 * Lists favorite articles and keeps searchStr and the isEdit flag beside the list. Each row is a
 * MyCollectionViewHolder built with this adapter.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Favorite_article_page
import com.almelia.news.ui.viewholder.MyCollectionViewHolder
import com.almelia.news.util.Callback

/**
 * 我的收藏
 */
class MyCollectionAdapter(context: Context?, var callback: Callback<Favorite_article_page.FavoritesBean>?) : LoadMoreAdapter<Favorite_article_page.FavoritesBean>(context) {
    var searchStr:String?=null
    var isEdit = false
    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        return MyCollectionViewHolder(viewGroup, this)
    }

    /**
     * Flips isEdit and then redraws every row, so rows already bound show the new mode. Assigning
     * isEdit directly skips that redraw.
     */
    fun setEditStatus(edit: Boolean) {
        isEdit = edit
        notifyDataSetChanged()
    }

    /**
     * Lets a caller implement only onItemSelect: call drops null data and forwards the rest.
     */
    interface OnItemSelectInterf : Callback<Favorite_article_page.FavoritesBean> {
        fun onItemSelect(data: Favorite_article_page.FavoritesBean)
        override fun call(data: Favorite_article_page.FavoritesBean?) { if (data != null) onItemSelect(data) }
    }
}
