/*
 * Shows a mixed list in which String entries become header rows and MagListBean entries become
 * magazine cards. getItemType and getCustomerSpanSize classify each position the same way.
 * OncreateViewHolder then builds the holder for that type and records every magazine card holder
 * in progressCall.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.All_mag_page
import com.almelia.news.ui.viewholder.DownloadFinishStringHolder
import com.almelia.news.ui.viewholder.HomeMagzineViewholder
import com.almelia.news.util.Callback

//下载完成界面适配器
class DownloadFinishAdapter(context: Context?) : LoadMoreAdapter<Any>(context), EditAndCallbackAdapter {

    //编辑状态
    override var isEdit: Boolean = false
    //回调接口
    override var callback: Callback<All_mag_page.MagListBean>? = null

    //下载进度监听
    override var progressCall: ArrayList<HomeMagzineViewholder>? = null

    init {
        progressCall = ArrayList()
    }

    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        return when (viewType) {
            1//String类型
            -> {
                DownloadFinishStringHolder(viewGroup!!)
            }
            2->{
                // The card gets 5 and this adapter. progressCall grows with each card created, and
                // nothing here removes entries.
                val holder = HomeMagzineViewholder(viewGroup!!, 5, this)
                progressCall?.add(holder)
                holder
            }

            else -> {
                DownloadFinishStringHolder(viewGroup!!)
            }
        }
    }

    override fun getItemType(position: Int): Int {
        return try {
            // A position at or past datas.size becomes the Int 0, which falls to else. With 3
            // items, position 3 gives type 1.
            val any = if (position < datas.size) datas[position] else 0
            when (any) {
                is String -> 1
                is All_mag_page.MagListBean -> 2
                else -> 1
            }
        } catch (e: Exception) {

            // Any exception also maps to the String row type.
            1
        }
    }

    override fun getCustomerSpanSize(position: Int): Int {
        return try {
            // Strings and unknown entries take span 2, twice a magazine card's span of 1. An
            // out-of-range position becomes 0 and so also gets 2.
            val any = if (position < datas.size) datas[position] else 0
            when (any) {
                is String -> 2
                is All_mag_page.MagListBean -> 1
                else -> 2
            }
        } catch (e: Exception) {

            2
        }
    }

}
