/*
 * Builds magazine rows whose holder kind comes from the constructor's type, not from each item's
 * view type, so one instance shows a single layout. Only the default branch creates
 * HomeMagzineViewholder cards; these receive this adapter, and with it isEdit and callback, and
 * are recorded in progressCall.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.All_mag_page
import com.almelia.news.ui.viewholder.HomeMagzineViewholder
import com.almelia.news.ui.viewholder.HomeMagzine_horizontalViewholder
import com.almelia.news.ui.viewholder.MagzineHomeHorizontalViewholder
import com.almelia.news.ui.viewholder.VipMagAlllViewholder
import com.almelia.news.util.Callback

//首页杂志适配器
class HomeMagzineViewAdapter(context: Context?, var type: Int?) : LoadMoreAdapter<All_mag_page.MagListBean>(context),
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
        // type is nullable; null takes the else branch and is passed to the holder as null. Type
        // 3, for example, gives HomeMagzineViewholder(parent, 3, this).
        when (type) {
            -1 -> {
                return MagzineHomeHorizontalViewholder(viewGroup!!)
            }
            1 -> {
                // The holder receives type, which is always 1 here.
                return HomeMagzine_horizontalViewholder(viewGroup!!, type)
            }
            7->{
                return VipMagAlllViewholder(viewGroup!!)
            }
            else -> {
                val holder=HomeMagzineViewholder(viewGroup!!, type, this)
                // Holders from the -1, 1 and 7 branches are never added to progressCall.
                progressCall?.add(holder)
                return holder
            }
        }

    }

}
