/*
 * Binds one activity item to a row whose cover keeps the item's own aspect ratio, then applies the
 * same edge-dependent padding and tap-to-open-link handling as the plain content row. The cover's
 * layout params change before the image load starts, so the cover's size comes from the ratio and
 * not from the loaded bitmap.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Get_app_activity.AppActivityBean.AppActivityGroupsBean.ActivityItemsBean
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

class ThematicContentType2ViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<ActivityItemsBean>(viewGroup, R.layout.item_thematic_content_type2) {
    override fun setData(data: ActivityItemsBean?, position: Int) {
        super.setData(data, position)
        // Fall back to a default cover size when the size is missing
        if (data != null && (data.coverWidth == 0 || data.coverHeight == 0)) {
            // A zero on either side replaces both sides. The values are written into the bean
            // itself, so later binds of the same item see 1618 by 1000.
            data.coverWidth = 1618
            data.coverHeight = 1000
        }
        // The ratio string puts height before width after the "w," prefix, so the fallback gives
        // "w,1000:1618". Assigning the params back to the view below is what makes it take up the
        // new ratio.
        var params = itemView?.findViewById<SkinImageView>(R.id.img_cover)?.layoutParams as ConstraintLayout.LayoutParams?
        params?.dimensionRatio = "w,${data?.coverHeight}:${data?.coverWidth}"
        itemView?.findViewById<SkinImageView>(R.id.img_cover)?.layoutParams = params
        ImageLoader.getInstance().displayImage(data?.coverUrl ?: "", itemView?.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.displayImageOptions)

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
