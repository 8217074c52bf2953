/*
 * Binds the header row of a themed list, showing the content text and cover image of an activity
 * bean.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Get_app_activity.AppActivityBean

class ThematicTopViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<Any>(viewGroup, R.layout.item_thematic_top) {

    override fun setData(data: Any?, position: Int) {
        super.setData(data, position)
        // Any other data type leaves the row untouched. Null passes this check and is handled like
        // an empty bean: the text becomes empty and the image load gets an empty URL.
        if (data == null || data is AppActivityBean) {
            var data = data as AppActivityBean?
            itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.content ?: ""
            ImageLoader.getInstance().displayImage(data?.coverUrl ?: "", itemView?.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        }
    }
}
