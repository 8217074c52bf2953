/*
 * Binds a magazine issue card: cover image, title, subtitle and up to three article titles.
 * Tapping the card opens the magazine detail and logs the click. The three sub lines are cleared
 * first and then filled from articleTitle split on "||", so a shorter list leaves the remaining
 * lines blank.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.All_mag_page
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils

/**
 * 高品质文章 每周精选
 */
@Deprecated("旧版")
class SelectedHighRecommendViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<All_mag_page.MagListBean>(viewGroup, R.layout.item_high_recommend_layout) {

    override fun setData(data: All_mag_page.MagListBean?, position: Int) {
        super.setData(data, position)
        // The cover loads only when the ImageLoader singleton is initialised. Otherwise the image
        // view is not touched on this bind.
        if (ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().displayImage(data?.coverUrl, itemView?.findViewById<SkinImageView>(R.id.iv_cover)
                    , NewsApplication.noDisplayerOptions)
        }
        itemView?.findViewById<View>(R.id.view_line)?.let {
            // Switches this divider view to software rendering, turning off hardware acceleration
            // for it alone.
            it.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        itemView?.findViewById<TextView>(R.id.sub_title)?.let {
            it.text = data?.subtitle
        }
        itemView?.findViewById<TextView>(R.id.tv_title)?.let {
            it.text = data?.title
        }
        // These lines are cleared before the split fills them, so a row reused from an item with
        // more titles does not show the old ones.
        itemView?.findViewById<TextView>(R.id.tv_sub1)?.let {
            it.text = ""
        }
        itemView?.findViewById<TextView>(R.id.tv_sub2)?.let {
            it.text = ""
        }
        itemView?.findViewById<TextView>(R.id.tv_sub3)?.let {
            it.text = ""
        }

        if (!TextUtils.isEmpty(data?.articleTitle)) {
            // For example, "A||B||C||D" gives four parts: A, B and C fill the three lines and D is
            // dropped. "A||" gives "A" and "", so the second line stays blank.
            val sublist = data?.articleTitle?.split("||")
            if (sublist != null) {
                for (i in sublist.indices) {
                    when (i) {
                        0 -> itemView?.findViewById<TextView>(R.id.tv_sub1)?.let {
                            it.text = sublist[i]
                        }
                        1 -> itemView?.findViewById<TextView>(R.id.tv_sub2)?.let {
                            it.text = sublist[i]
                        }
                        2 -> itemView?.findViewById<TextView>(R.id.tv_sub3)?.let {
                            it.text = sublist[i]
                        }
                    }
                }
            }
        }

        RxUtils.rxClick(itemView) {
            // Passes the cover view along with the item to the detail screen. The click is logged
            // with magType and vol only when the item is non-null.
            ActUtil.startMagzineDetailsAct(context, data, itemView?.findViewById<SkinImageView>(R.id.iv_cover), false, null, false)
            data?.let {
                MobclickAgentUtils.mobclick_main_recommend_click(context, it.magType, it.vol)
            }
        }
    }
}
