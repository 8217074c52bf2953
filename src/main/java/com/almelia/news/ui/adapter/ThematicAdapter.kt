/*
 * Lays out an activity page from a flat list: the activity bean as a header, group beans as
 * section titles, and item beans in one of two layouts. getItemType picks the number from the
 * element's class, and OncreateViewHolder builds the matching holder.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Get_app_activity
import com.almelia.news.ui.viewholder.ThematicContentTitleViewHolder
import com.almelia.news.ui.viewholder.ThematicContentType1ViewHolder
import com.almelia.news.ui.viewholder.ThematicContentType2ViewHolder
import com.almelia.news.ui.viewholder.ThematicTopViewHolder

class ThematicAdapter(context: Context?) : LoadMoreAdapter<Any>(context) {
    /**
     * Any unexpected viewType is built as the top header holder.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        return when (viewType) {
            1 -> ThematicTopViewHolder(viewGroup)
            2 -> ThematicContentTitleViewHolder(viewGroup)
            3 -> ThematicContentType1ViewHolder(viewGroup)
            4 -> ThematicContentType2ViewHolder(viewGroup)
            else -> ThematicTopViewHolder(viewGroup)
        }
    }

    /**
     * Reads datas rather than data; a position at or beyond its size gives null, which then maps
     * to 1.
     */
    override fun getItemType(position: Int): Int {
        val obj = if (position < datas.size) datas[position] else null
        return when {
            obj is Get_app_activity.AppActivityBean -> 1
            obj is Get_app_activity.AppActivityBean.AppActivityGroupsBean -> 2
            // activityItemType 1 selects the type 1 content layout (3); any other value, such as
            // 2, selects 4.
            obj is Get_app_activity.AppActivityBean.AppActivityGroupsBean.ActivityItemsBean -> {
                if (obj.activityItemType == 1) {
                    3
                } else {
                    4
                }
            }
            else -> 1
        }
    }
}
