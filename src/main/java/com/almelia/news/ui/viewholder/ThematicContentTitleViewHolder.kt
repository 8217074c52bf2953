/*
 * Binds the header of a thematic activity group, choosing the header style from showTitle. A value
 * of 0 hides every title view, 1 shows the text title with its companion view, and 2 shows an
 * image title sized by the cover's dimensions. Any other value, or null data, changes no
 * visibility, so the holder keeps whatever state it was last bound with.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Get_app_activity

class ThematicContentTitleViewHolder(viewGroup: ViewGroup): BaseRecyclerViewHolder<Get_app_activity.AppActivityBean.AppActivityGroupsBean?>(viewGroup,R.layout.item_thematic_content_title){
    override fun setData(data: Get_app_activity.AppActivityBean.AppActivityGroupsBean?, position: Int) {
        super.setData(data, position)
        if (data?.showTitle == 0) {
            itemView.findViewById<TextView?>(R.id.tv_title)?.visibility = View.GONE
            itemView.findViewById<View?>(R.id.view_tv_title)?.visibility = View.GONE
            itemView.findViewById<SkinImageView?>(R.id.img_title)?.visibility = View.GONE
        } else if(data?.showTitle == 1) {
            itemView.findViewById<TextView?>(R.id.tv_title)?.visibility = View.VISIBLE
            itemView.findViewById<View?>(R.id.view_tv_title)?.visibility = View.VISIBLE
            itemView.findViewById<SkinImageView?>(R.id.img_title)?.visibility = View.GONE

            itemView.findViewById<TextView?>(R.id.tv_title)?.text = data?.title
        }else if(data?.showTitle == 2){
            itemView.findViewById<TextView?>(R.id.tv_title)?.visibility = View.GONE
            itemView.findViewById<View?>(R.id.view_tv_title)?.visibility = View.GONE
            itemView.findViewById<SkinImageView?>(R.id.img_title)?.visibility = View.VISIBLE
            // The cast throws if the image's layout params are of another non-null type; it gives
            // null only when there are no params.
            val layoutParams = (itemView.findViewById<SkinImageView?>(R.id.img_title)?.layoutParams as ConstraintLayout.LayoutParams?)
            // The ratio string puts coverHeight before coverWidth, so a coverHeight of 300 and a
            // coverWidth of 600 give "w,300:600". A null field becomes the text "null" in the
            // template.
            layoutParams?.dimensionRatio = "w,${data?.coverHeight}:${data?.coverWidth}"
            // Assigning the params back makes the view lay itself out again, so the new ratio
            // takes effect.
            itemView.findViewById<SkinImageView?>(R.id.img_title)?.layoutParams = layoutParams
            ImageLoader.getInstance().displayImage(data?.coverUrl, itemView.findViewById<ImageView?>(R.id.img_title), NewsApplication.displayImageOptions)
        }
    }
}
