/*
 * Binds one level-gift entry to a collapsible row, filling icon, title, subtitle and content and
 * starting it collapsed. A tap on the row's clickable area then flips between expanded and
 * collapsed, and the content text's visibility is the only record of which state the row is in.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.LevelInfoBean
import com.almelia.news.util.RxUtils
import kotlinx.android.synthetic.main.item_grow.view.*

class GrowListViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<LevelInfoBean.LevelInfoListBean.LevelGiftInfoListBean>(viewGroup, R.layout.item_grow) {
    // Recycled holders keep any expanded state in tv_context's visibility, which this bind
    // resets to collapsed.
    override fun setData(data: LevelInfoBean.LevelInfoListBean.LevelGiftInfoListBean, position: Int) {
        // When the image loader is not initialised no request is made, so the icon view keeps
        // whatever drawable a previously bound entry left in it.
        if (ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().displayImage(data.iconUrl, itemView.img_icon, NewsApplication.displayImageOptions)
        }
        itemView.tv_title.text = data.title
        itemView.tv_subtitle.text = data.subTitle
        itemView.tv_context.text = data.content
        itemView.tv_context.visibility = View.GONE
        itemView.up_icon.setImageResource(R.drawable.down_9x9)

        // Toggles the content text and swaps the arrow icon
        RxUtils.rxClick(itemView.view) {
            // The branch reads the current visibility on every tap, so consecutive taps alternate
            // expanded and collapsed and the arrow always matches the content.
            if (itemView.tv_context.visibility == View.GONE) {
                itemView.tv_context.visibility = View.VISIBLE
                itemView.up_icon.setImageResource(R.drawable.up_9x9)
            } else {
                itemView.tv_context.visibility = View.GONE
                itemView.up_icon.setImageResource(R.drawable.down_9x9)
            }
        }
    }

}
