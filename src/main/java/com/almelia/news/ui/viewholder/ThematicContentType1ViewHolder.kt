/*
 * Binds one activity item to a row that shows its text and cover image. It pads the row depending
 * on whether the item sits at the top or bottom of its group, and opens the item's link when the
 * row is tapped. All of this happens in setData, which runs on every bind, so the views are looked
 * up and the click handler is registered again each time.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Get_app_activity.AppActivityBean.AppActivityGroupsBean.ActivityItemsBean
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

class ThematicContentType1ViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<ActivityItemsBean>(viewGroup, R.layout.item_thematic_content_type1) {
    override fun setData(data: ActivityItemsBean?, position: Int) {
        super.setData(data, position)
        // A null item or null content sets the text to empty, so the row never keeps text from its
        // previous bind.
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.content ?: ""

        ImageLoader.getInstance().displayImage(data?.coverUrl ?: "", itemView?.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.displayImageOptions)

        // The sides always use dp_17. Top and bottom each use dp_20 for an edge item and dp_10
        // otherwise, and toInt truncates the pixel value.
        var imageMargin = context.resources.getDimension(R.dimen.dp_17).toInt()
        var imageMarginTop = if (data?.isTop?: false) context.resources.getDimension(R.dimen.dp_20).toInt() else context.resources.getDimension(R.dimen.dp_10).toInt()
        var imageMarginBottom = if (data?.isBottom?: false) context.resources.getDimension(R.dimen.dp_20).toInt() else context.resources.getDimension(R.dimen.dp_10).toInt()
        itemView?.setPadding(imageMargin, imageMarginTop, imageMargin, imageMarginBottom)

        RxUtils.rxClick(itemView) { _ ->
            if (data != null && !TextUtils.isEmpty(data.link)) {
                ActUtil.startByUrl(context, data.link ?: "", null, null)
            }
        }
    }
}
