/*
 * Binds one article entry of the monthly reading log. Its behaviour depends on the owning
 * ReadLogAdapter's isEdit flag: in edit mode the checkbox image is shown and a tap toggles the
 * entry's selection, otherwise a tap opens the article. Holding the adapter means both the bind
 * and each later tap read the mode as it is at that moment.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean
import com.almelia.news.ui.adapter.ReadLogAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

class ReadLogDetailsViewHolder(viewGroup: ViewGroup?, var adapter: ReadLogAdapter) : BaseRecyclerViewHolder<LogMagReadsBean>(viewGroup, R.layout.item_readlog_details) {
    override fun setData(data: LogMagReadsBean?, position: Int) {
        super.setData(data, position)
        // INVISIBLE rather than GONE keeps the space of view_top when isHasTop is not true.
        itemView?.findViewById<View>(R.id.view_top)?.visibility = if (data?.isHasTop == true) View.VISIBLE else View.INVISIBLE
        itemView?.findViewById<SkinImageView>(R.id.img_select)?.visibility = if (adapter.isEdit) View.VISIBLE else View.GONE
        itemView?.findViewById<SkinImageView>(R.id.img_select)?.isSelected = data?.isSelect == true
        itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.articleTitle
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.magTitle
        RxUtils.rxClick(itemView) {
            if (adapter.isEdit) {
                // The flag is flipped on the data object itself and the image is updated in place,
                // so adapter.callback receives the item already in its new state.
                data?.isSelect = !(data?.isSelect == true)
                itemView?.findViewById<SkinImageView>(R.id.img_select)?.isSelected = data?.isSelect == true
                adapter?.callback?.call(data)
            } else {
                // magType 1 to 3 opens the article inside its magazine by articleId and magId. Any
                // other value, null included, opens it by articleId and articleType.
                if (data?.magType in 1..3) {

                    ActUtil.startArticleWithMag(context, data?.articleId!!, data?.magId!!, true, true, null)
                } else {
                    if (data != null) {
                        ActUtil.getNewsDetailsDataForStart(context, data.articleId, data.articleType, null)
                    }

                }
            }
        }

    }


}
