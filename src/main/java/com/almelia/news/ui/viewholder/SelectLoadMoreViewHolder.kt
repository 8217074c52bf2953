/*
 * Shows a load-more row. A click on tv_loadmore, handled through RxUtils.rxClick, sends a
 * RefreshEvent to the optional callback and logs through MobclickAgentUtils.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.Callback
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils

@Deprecated("旧版")
class SelectLoadMoreViewHolder(viewGroup: ViewGroup,var callback: Callback<RefreshEvent>?) : BaseRecyclerViewHolder<String>(viewGroup,R.layout.item_select_loadmore_layout) {

    override fun setData(data: String?, position: Int) {
        super.setData(data, position)
        RxUtils.rxClick(itemView?.findViewById<TextView>(R.id.tv_loadmore)){
            // The event carries this row's position. A null callback skips the event, but the
            // logging call still runs.
            callback?.call(RefreshEvent(position))
            MobclickAgentUtils.mobclick_select_more(context)
        }
    }
}
