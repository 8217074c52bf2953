/*
 * Binds one row of a points record list: the base holder inflates item_pointdetails, and setData
 * fills in the type name, the formatted creation time and a signed count whose colour marks the
 * direction.
 */
package com.almelia.news.ui.viewholder

import android.widget.TextView
import android.view.ViewGroup
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.PointDetails.PointWaterBillsBean

class PointDetailsViewholder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<PointWaterBillsBean>(viewGroup, R.layout.item_pointdetails) {
    override fun setData(data: PointWaterBillsBean?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.pointTypeName
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.createTimeFormat
        // Only type 1 counts as a gain, shown as "+count" in _hightlight. Any other type, null
        // included, shows "-count" in _0b9600, so count 5 with type 2 reads "-5".
        if (data?.type == 1) {
            itemView?.findViewById<TextView>(R.id.tv_num)?.setTextColor(context.resources.getColor(R.color._hightlight))
            itemView?.findViewById<TextView>(R.id.tv_num)?.text = "+${data?.count}"
        } else {
            itemView?.findViewById<TextView>(R.id.tv_num)?.setTextColor(context.resources.getColor(R.color._0b9600))
            itemView?.findViewById<TextView>(R.id.tv_num)?.text = "-${data?.count}"
        }
    }


}
