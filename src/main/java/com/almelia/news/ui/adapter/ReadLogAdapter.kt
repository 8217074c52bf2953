/*
 * Shows a reading log in which datas mixes String entries, drawn as titles, with LogMagReadsBean
 * detail rows. getItemType gives 1 for strings and 2 for detail beans. OncreateViewHolder turns
 * these into title and detail holders. Only the detail holder gets this adapter, which also
 * carries the isEdit flag and callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Get_mag_read_log_by_month
import com.almelia.news.ui.viewholder.ReadLogDetailsViewHolder
import com.almelia.news.ui.viewholder.ReadLogTitleViewHolder
import com.almelia.news.util.Callback

class ReadLogAdapter(contex: Context? ) : LoadMoreAdapter<Any>(contex) {

    var callback:Callback<Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean>?=null
    var isEdit :Boolean=false
    /**
     * Toggles edit mode rather than setting it, so two calls restore the starting state. The full
     * refresh redraws every row for the new mode.
     */
    fun setEdit(){
        isEdit =!isEdit
        notifyDataSetChanged()
    }

    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        return when(viewType){
            1-> ReadLogTitleViewHolder(viewGroup)
            2-> ReadLogDetailsViewHolder(viewGroup,this)
            else ->{ReadLogTitleViewHolder(viewGroup)}
        }
    }

    override fun getItemType(position: Int): Int {
        // Positions past the end of datas, and entries of any other class, become title rows (type
        // 1).
        val itemObject= if (position<datas.size) datas[position] else null
        return if (itemObject is String){
            1
        }else if (itemObject is Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean){
            2
        }else 1
    }

}
