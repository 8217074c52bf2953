/*
 * Binds one magazine as a fixed-width horizontal card with cover, buy count, issue title and
 * either a price or reading progress, and opens the magazine details on click. Type 3 magazines
 * use their plain title and hide the buy count. Other types build the title from the release date
 * and issue number. The magazine being bought or free decides whether the price or the progress
 * shows.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.All_mag_page
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ViewUtils
import java.text.SimpleDateFormat
import java.util.Date

@Deprecated(message = "旧版")
class MagzineHomeHorizontalViewholder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<All_mag_page.MagListBean>(viewGroup, R.layout.item_home_mag_horizontal_layout) {

    init {
        val params = itemView.layoutParams
        // Every card is fixed at 151dp wide, converted to pixels for the device.
        params.width = ViewUtils.dip2px(context, 151f)
        itemView?.layoutParams = params
    }

    override fun setData(data: All_mag_page.MagListBean?, position: Int) {
        super.setData(data, position)
        // Scale is reset so a reused card always starts at normal size.
        itemView?.scaleX = 1f
        itemView?.scaleY = 1f
        itemView?.findViewById<SkinImageView>(R.id.iv_mag_cover)?.setImageDrawable(context.resources.getDrawable(R.drawable
                .item_default))
        ImageLoader.getInstance().displayImage(data?.coverUrl, itemView?.findViewById<SkinImageView>(R.id.iv_mag_cover)
                , NewsApplication.unImageOnLoadingNoDisplayerOptions)
        if (data?.magType == 3) {
            // INVISIBLE rather than GONE keeps the space the buy count would take.
            itemView?.findViewById<TextView>(R.id.tv_buynum)?.visibility = View.INVISIBLE
        } else {
            itemView?.findViewById<TextView>(R.id.tv_buynum)?.text = "已有${data?.buyUserCount}人购买"
            itemView?.findViewById<TextView>(R.id.tv_buynum)?.visibility = View.VISIBLE
        }
        try {
            if (data?.magType == 3) {
                itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.title
            } else {
                val sb = StringBuilder()
                // Without a release date the title text is left untouched. Issue 1 of type 1 reads
                // as the first-issue label. Otherwise releaseDate is taken as epoch milliseconds
                // and formatted as year.month.day, then followed by the total issue number.
                if (data?.releaseDate != null) {
                    if (data.magType == 1 && data.vol == 1f) {
                        sb.append("创刊号")
                    } else if (data.magType == 3) {
                        sb.append(data.title)
                    } else {
                        val sdf = SimpleDateFormat("yyyy.MM.dd")
                        sb.append(sdf.format(Date(data.releaseDate!!.toLong())))
                    }
                    itemView?.findViewById<TextView>(R.id.tv_title)?.text = sb.toString() + "  " + "总第${StringUtils.noLastZero(data.vol)}期"
                }
            }
            if (data?.isBuyMag == 1 || data?.isfree == 1) {
                itemView?.findViewById<SkinTextView>(R.id.tv_price)?.text = ""
                // readPercent -1 leaves the text blank, 0 and 100 get fixed labels, and any other
                // value, such as 45, shows as 已读45%.
                when (data.readPercent) {
                    -1 -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.text = ""
                    0 -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.text = "未阅读"
                    100 -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.text = "已读完"
                    else -> itemView?.findViewById<TextView>(R.id.tv_readprecent)?.text = "已读" + data.readPercent + "%"
                }
            } else {
                // price is in hundredths: 1990 becomes 19.9 before formatPrice and the ¥ prefix.
                itemView?.findViewById<SkinTextView>(R.id.tv_price)?.text = "¥" + StringUtils.formatPrice(data?.price?.div(100f))
                itemView?.findViewById<TextView>(R.id.tv_readprecent)?.text = ""
            }
        } catch (e: Exception) {
        }

        RxUtils.rxClick(itemView) {
            // The cover view is passed along for the details screen. The click is then reported
            // with magType and vol only when data is non-null.
            ActUtil.startMagzineDetailsAct(context, data, itemView?.findViewById<SkinImageView>(R.id.iv_mag_cover), false, null, false)
            if (data != null)
                MobclickAgentUtils.mobclick_main_mag_click(context, data.magType, data.vol)
        }

    }
}
