/*
 * Mirrors the magazine adapter, but type 1 builds the PDF horizontal holder and there is no -1
 * case. Only the default branch makes HomeMagzineViewholder cards that join progressCall.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.All_mag_page
import com.almelia.news.ui.viewholder.HomeMagzineViewholder
import com.almelia.news.ui.viewholder.HomePDF_horizontalViewholder
import com.almelia.news.ui.viewholder.VipMagAlllViewholder
import com.almelia.news.util.Callback

class HomePDFViewAdapter(context: Context?, var type: Int?) : LoadMoreAdapter<All_mag_page.MagListBean>(context),
    EditAndCallbackAdapter {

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
        // Here -1 and null both reach the else branch and become HomeMagzineViewholder cards.
        when (type) {
            1 -> {
                return HomePDF_horizontalViewholder(viewGroup!!, type)
            }
            7->{
                return VipMagAlllViewholder(viewGroup!!)
            }

            else -> {
                // The card receives type unchanged. Type 0, for example, gives
                // HomeMagzineViewholder(parent, 0, this).
                val holder=HomeMagzineViewholder(viewGroup!!, type, this)
                progressCall?.add(holder)
                return holder
            }
        }

    }

}
