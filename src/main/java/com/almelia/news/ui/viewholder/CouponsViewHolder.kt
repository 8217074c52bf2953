/*
 * Binds one coupon bean into a reused list row whose look depends on the holder's `type` mode.
 * `setData` first sets the padding and the shared texts. A `when` on `type` then sets selection
 * states, badges and click handlers, and the coupon's own `type` decides whether the value shows
 * as an amount or as a discount. `callback` is only ever given the bound position, and only in
 * mode 3.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Coupon_usable
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import kotlinx.android.synthetic.main.item_coupons.view.*

class CouponsViewHolder(viewGroup: ViewGroup, var type: Int?, var callback: Callback<Int>?) : BaseRecyclerViewHolder<Coupon_usable.CouponUserListBean>(viewGroup, R.layout.item_coupons) {

    override fun setData(data: Coupon_usable.CouponUserListBean?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<View>(R.id.coupons_line)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Only the first row gets top padding; every row keeps dp_10 on the left and right and
        // none at the bottom.
        if (position == 0) {
            val padding = context.resources.getDimension(R.dimen.dp_10).toInt()
            itemView?.setPadding(padding, padding, padding, 0)
        } else {
            val padding = context.resources.getDimension(R.dimen.dp_10).toInt()
            itemView?.setPadding(padding, 0, padding, 0)
        }
        itemView?.tv_content?.text = data?.content
        itemView?.tv_name?.text = data?.name
        // Start and end are joined with a hyphen; a null bean gives "null-null".
        itemView?.tv_time?.text = "${data?.startTimeFormat}-${data?.endTimeFormat}"
        // Both branches set visibility, so a reused row never keeps a stale extra-info line.
        if (TextUtils.isEmpty(data?.addInfo)) {
            itemView?.tv_content2?.visibility = View.GONE
        } else {
            itemView?.tv_content2?.visibility = View.VISIBLE
            itemView?.tv_content2?.text = data?.addInfo
        }
        // A null `type` or one outside 0 to 3 matches no branch and leaves the views as they were.
        when (type) {
            0 -> {
                // In mode 0 the label image shows only when `overdueType` is 1, and tapping
                // `tv_consumption` opens the bean's `jumpProtocol` through `ActUtil`.
                itemView?.img_coupons_label?.visibility = if (data?.overdueType == 1) View.VISIBLE else View.GONE
                itemView?.tv_type?.isSelected = true
                itemView?.tv_type2?.isSelected = true
                itemView?.tv_num?.isSelected = true
                itemView?.tv_name?.isSelected = true
                RxUtils.rxClick(itemView?.tv_consumption) {
                    ActUtil.startByUrl(context, data?.jumpProtocol, null, null)
                }
            }
            // Modes 1 and 2 hide the consume button and show a status image: coupons_use for 1 and
            // coupons_overdue for 2.
            1, 2 -> {
                itemView?.tv_consumption?.visibility = View.GONE
                itemView?.img_usetype?.visibility = View.VISIBLE
                itemView?.img_usetype?.setImageResource(if (type == 1) R.drawable.coupons_use else R.drawable.coupons_overdue)
                itemView?.tv_type?.isSelected = false
                itemView?.tv_type2?.isSelected = false
                itemView?.tv_num?.isSelected = false
                itemView?.tv_name?.isSelected = false
            }
            3 -> {
                itemView?.tv_consumption?.visibility = View.GONE
                itemView?.img_select?.visibility = View.VISIBLE
                // The check image is selected only when `isSelect` equals 1.
                itemView?.img_select?.isSelected = data?.isSelect == 1
                // With `orderType` 1 the row is tappable and reports its position to `callback`;
                // otherwise it gets an empty click handler.
                if (data?.orderType == 1) {
                    itemView?.tv_type?.isSelected = true
                    itemView?.tv_type2?.isSelected = true
                    itemView?.tv_num?.isSelected = true
                    itemView?.tv_name?.isSelected = true
                    RxUtils.rxClick(itemView) { callback?.call(position) }
                } else {
                    itemView?.tv_type?.isSelected = false
                    itemView?.tv_type2?.isSelected = false
                    itemView?.tv_num?.isSelected = false
                    itemView?.tv_name?.isSelected = false
                    RxUtils.rxClick(itemView) { }
                }
            }
        }
        // Any exception here is swallowed, so the value views keep whatever they showed before.
        try {
            // type 1 shows an amount in cents; any other type shows a discount split as "x" + ".y 折"
            if (data?.type == 1) {
                // The amount is in cents, for example 1250 becomes 12.5f before `noLastZero`
                // formats it.
                itemView?.tv_num?.text = StringUtils.noLastZero((data.amount?:0)/100f)
                itemView?.tv_type?.visibility = View.VISIBLE
                itemView?.tv_type2?.visibility = View.GONE
                itemView?.tv_content?.visibility = View.VISIBLE
            } else {
                // For example, an amount of 85 becomes 8.5 and formats as "8.5". The dot at index
                // 1 splits it into "8" for `tv_num` and ".5" plus the suffix for `tv_type2`.
                val str = String.format("%.1f", (data?.amount?:0)*1f/10)
                val index = str.lastIndexOf(".")
                if (index > 0) {
                    itemView?.tv_num?.text = str.substring(0, index)
                    itemView?.tv_type2?.text = str.substring(index) + " 折"
                } else {
                    itemView?.tv_num?.text = str
                    itemView?.tv_type2?.text = " 折"
                }
                itemView?.tv_type2?.visibility = View.VISIBLE
                itemView?.tv_type?.visibility = View.GONE
                itemView?.tv_content?.visibility = View.GONE
            }
        } catch (ignored: Exception) {
        }
    }
}
