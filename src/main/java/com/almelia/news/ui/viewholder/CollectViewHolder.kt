/*
 * Binds one collected item into a row showing its title, an issue label built as 第 + number + 期,
 * and a cover loaded through Universal Image Loader with the application's bannerOptions. A row
 * click reports the title and label to MobclickAgentUtils, then opens the collect details screen
 * for the item's id.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.Get_collect
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils

class CollectViewHolder(viewGroup: ViewGroup) :
    BaseRecyclerViewHolder<Get_collect.CollectBean>(viewGroup, R.layout.item_collect) {

    override fun setData(data: Get_collect.CollectBean?, position: Int) {

        super.setData(data, position)
        itemView.findViewById<SkinTextView>(R.id.tv_title)?.text = data?.title
        // With null data the label reads 第null期, because string concatenation turns null into
        // "null".
        itemView.findViewById<SkinTextView>(R.id.tv_number)?.text = "第" + data?.number + "期"
        ImageLoader.getInstance().displayImage(data?.coverUrl, itemView.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.bannerOptions)
        // The click handler uses the data captured at bind time, so it reports and opens the item
        // shown when the row was last bound.
        RxUtils.rxClick(itemView) {
            MobclickAgentUtils.mobclick_click_collect_item(context, data?.title, "第" + data?.number + "期")
            ActUtil.startCollectDetalisAct(context, data!!.id)
        }
    }
}
