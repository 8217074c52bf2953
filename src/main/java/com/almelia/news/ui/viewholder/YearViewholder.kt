/*
 * Binds one year entry in a year picker row, marking the selected year and sending the tapped Year
 * to the callback given at construction.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Year
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils

class YearViewholder(viewGroup: ViewGroup, var callback: Callback<Year>?) : BaseRecyclerViewHolder<Year>(viewGroup, R.layout.view_year) {
    override fun setData(data: Year?, position: Int) {
        super.setData(data, position)
        itemView.findViewById<TextView>(R.id.textview)?.isSelected = (data != null && data.isSelected)
        // Year 2005 gets a fixed text label in place of its number.
        if (data != null && data.year == 2005) {
            itemView.findViewById<TextView>(R.id.textview)?.text = "创刊号"
        } else {
            itemView.findViewById<TextView>(R.id.textview)?.text = data?.year.toString()

        }
        RxUtils.rxClick(itemView) {
            // Taps on the already selected year are ignored, so the callback fires only when the
            // selection would change.
            if (data != null && data.isSelected) {
                return@rxClick
            }
            callback?.call(data)
        }
    }

}
