/*
 * Binds one magazine issue to a cell with a new-issue badge, a cover, and one or two title lines
 * chosen by magazine type. A tap leads either to an article list or to the issue's details screen.
 * A null item skips every view update but still gets a click handler.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.All_mag_page.MagListBean
import com.almelia.news.util.ActUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import java.text.SimpleDateFormat
import java.util.Date

class VipMagAlllViewholder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<MagListBean>(viewGroup, R.layout.item_vipmagall) {

    override fun setData(data: MagListBean?, position: Int) {
        super.setData(data, position)
        if (data != null) {
            // Only isNew equal to 1 shows the badge, and each such bind also records the issue
            // through IsNewUtils by its type and id.
            if (data.isNew == 1) {
                IsNewUtils.putNewMag(data.magType, data.id)
                itemView?.findViewById<SkinImageView>(R.id.img_type)?.visibility = View.VISIBLE
            } else {
                itemView?.findViewById<SkinImageView>(R.id.img_type)?.visibility = View.GONE
            }
            // The placeholder is set before loading so that a reused cell does not show the
            // previous issue's cover while the new one loads.
            itemView?.findViewById<SkinImageView>(R.id.img_cover)?.setImageDrawable(context.resources.getDrawable(R.drawable.item_defatult_ver))

            ImageLoader.getInstance().displayImage(data?.coverUrl ?: "", itemView?.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.unImageOnLoadingNoDisplayerOptions)

            // Type 1 with volume exactly 1.0 gets a fixed title plus the volume line. Types 3 and
            // 4 show only their title. Every other case shows the release date and the volume.
            if (data.magType == 1 && data.vol == 1.0f) {
                var vol = "总第${StringUtils.noLastZero(data.vol)}期"
                itemView?.findViewById<SkinTextView>(R.id.tv_title)?.text = "创刊号"
                itemView?.findViewById<SkinTextView>(R.id.tv_title2)?.text = vol
                itemView?.findViewById<SkinTextView>(R.id.tv_title2)?.visibility = View.VISIBLE
            } else if (data.magType == 3 || data.magType == 4) {
                itemView?.findViewById<SkinTextView>(R.id.tv_title)?.text = data.title ?: ""
                itemView?.findViewById<SkinTextView>(R.id.tv_title2)?.visibility = View.GONE
            } else {
                // releaseDate must be a non-null string of epoch milliseconds: null throws at the
                // !! and non-numeric text throws in parseLong. The date is formatted in the
                // device's default time zone.
                var time = SimpleDateFormat("yyyy.MM.dd").format(Date(java.lang.Long.parseLong(data.releaseDate!!)))
                var vol = "总第${StringUtils.noLastZero(data.vol)}期"
                itemView?.findViewById<SkinTextView>(R.id.tv_title)?.text = time
                itemView?.findViewById<SkinTextView>(R.id.tv_title2)?.text = vol
                itemView?.findViewById<SkinTextView>(R.id.tv_title2)?.visibility = View.VISIBLE
            }
        }

        // Type 4 opens the article list by id. Every other case, a null item included, goes to the
        // details screen with the cover view passed along.
        RxUtils.rxClick(itemView) { _ ->
            if (data != null && data.magType == 4) {
                ActUtil.startMagazineArticleListAct(context, data.id)
            } else {
                ActUtil.startMagzineDetailsAct(context, data, itemView?.findViewById<SkinImageView>(R.id.img_cover), false, null, false)
            }
        }
    }
}
