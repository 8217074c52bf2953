/*
 * Binds one article row of a column directory. The title colour depends on whether the article is
 * bought or previewable, whether it is being read, and whether PhoneManager.isAppDark() is true.
 * setData clears both preview badges and the title padding, then posts a runnable that runs after
 * layout and picks a badge based on whether the title overflowed. boundData records the latest
 * bound item so that runnable can detect that the holder was rebound in the meantime. A click on
 * the row passes the bound position to the callback.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.OverFlowedTextView
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.util.Callback
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils

class BookDirectoryViewHolder(viewGroup: ViewGroup, var callback: Callback<Int>?) : BaseRecyclerViewHolder<Mag_column_detail.ColumnListBean.ArticlesBean>(viewGroup, R.layout.item_book_directory_layout) {

    /**
     * Holds the item passed to the most recent setData call. The posted runnable compares it by
     * identity to drop checks that belong to an earlier bind of a recycled holder.
     */
    private var boundData: Mag_column_detail.ColumnListBean.ArticlesBean? = null


    override fun setData(data: Mag_column_detail.ColumnListBean.ArticlesBean?, position: Int) {
        super.setData(data, position)
        boundData = data
        try {
            itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setText(data?.title)
            itemView.findViewById<TextView>(R.id.tv_preview)?.setVisibility(View.INVISIBLE)

            // Bought or previewable articles get one fixed colour when isReading is true, and
            // otherwise a colour chosen by dark mode. All other articles get a different
            // dark/light pair.
            if (data?.isBuyArticle == 1 || data?.isPreview == 1) {
                if (data?.isReading == true) {
                    itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setTextColor(-1422268)
                } else {
                    if (PhoneManager.isAppDark()) {
                        itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setTextColor(-2236963)
                    } else {
                        itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setTextColor(-13487566)
                    }
                }
            } else {
                if (PhoneManager.isAppDark()) {
                    itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setTextColor(-9408400)
                } else {
                    itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setTextColor(-5066062)
                }
            }

            // Reset on every bind so a recycled holder does not keep the previous item's badge or
            // padding.
            itemView.findViewById<TextView>(R.id.tv_preview)?.setVisibility(View.GONE)
            itemView.findViewById<TextView>(R.id.tv_preview2)?.setVisibility(View.GONE)
            itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setPadding(0, 0, 0, 0)

            // The preview badge position depends on whether the laid-out title overflows
            itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.post(Runnable {
                // Continues only for an unbought preview article that is still bound here. For
                // example, isBuyArticle 1 with isPreview 1 shows no badge.
                if (boundData !== data || data?.isBuyArticle == 1 || data?.isPreview != 1) {
                    return@Runnable
                }
                val overFlowed = itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.isOverFlowed
                // An overflowing title shows tv_preview2 and gets right padding of dp_22. A title
                // that fits shows tv_preview instead.
                if (null != overFlowed && overFlowed) {
                    itemView.findViewById<TextView>(R.id.tv_preview2)?.setVisibility(View.VISIBLE)
                    itemView.findViewById<OverFlowedTextView>(R.id.tv_title)?.setPadding(0, 0, context.resources.getDimension(R.dimen.dp_22).toInt(), 0)
                } else {
                    itemView.findViewById<TextView>(R.id.tv_preview)?.setVisibility(View.VISIBLE)
                }
            })

            // The listener captures this bind's position, so the callback receives the position
            // given to setData.
            RxUtils.rxClick(itemView) { callback?.call(position) }
        } catch (e: Exception) {
        }
    }
}
