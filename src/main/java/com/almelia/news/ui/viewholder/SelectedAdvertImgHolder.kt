/*
 * Binds a featured home item with a cover image. The title is shown as is, content is hidden when
 * blank, and the cover is loaded through Universal Image Loader. A tap on the row hands the item
 * to ActUtil.selectedStart.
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
import com.almelia.news.model.App_index_4
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils

/**
 * 首页4 广告
 */
@Deprecated("旧版")
class SelectedAdvertImgHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<App_index_4.ArticleFeaturedsBean>(viewGroup, R.layout.item_selected_advert_img) {

    override fun setData(data: App_index_4.ArticleFeaturedsBean?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_title)?.let {
            it.text = data?.title
        }
        // The else branch sets the view visible again because a reused holder may have hidden it.
        if (isEmpty(data?.content)) {
            itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
        } else {
            itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.content
        }
        ImageLoader.getInstance().displayImage(data?.coverUrl, itemView?.findViewById<SkinImageView>(R.id.img_cover)
                , NewsApplication.noDisplayerOptions)

        RxUtils.rxClick(itemView) {
            ActUtil.selectedStart(data, context)
        }
    }
    /**
     * Treats null, empty, whitespace-only and the literal text "null" as empty. For example, "  "
     * and "null" return true, while " x " returns false.
     */
    fun isEmpty(str :String?): Boolean {
        return if(TextUtils.isEmpty(str) || TextUtils.isEmpty(str?.trim()) || "null" == str){
            true
        }else {
            false
        }
    }
}
