/*
 * Binds one PDF entry, also an All_mag_page.MagListBean, into the same horizontal item layout the
 * magazine holder uses. It sets the new-badge, cover, buy count, issue title and prices, then
 * attaches a click that opens the PDF detail screen. setData follows the same steps in the same
 * order as the magazine holder, but without the analytics call or the article-list route. Each
 * view's text and visibility is set on every bind, because a recycled holder would otherwise show
 * the previous item's state.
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
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

class HomePDF_horizontalViewholder(viewGroup: ViewGroup, var type: Int?) : BaseRecyclerViewHolder<All_mag_page.MagListBean>(viewGroup, R.layout.itemview_homemagzine_h) {
    override fun setData(data: All_mag_page.MagListBean?, position: Int) {
        super.setData(data, position)
        // A null type already fails type != 1. The badge needs type 1 and isNew 1, and only then
        // is the item stored through IsNewUtils.putNewMag by magType and id.
        if (type == null || type != 1 || data?.isNew != 1) {
            (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.visibility = View.GONE
        } else {
            IsNewUtils.putNewMag(data!!.magType, data?.id as Int)
            (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.visibility = View.VISIBLE
        }
        (itemView.findViewById<View>(R.id.img_cover) as SkinImageView?)?.setImageDrawable(context.resources.getDrawable(R.drawable.item_defatult_ver))

        // For magType 3 the buy count is hidden with INVISIBLE, which keeps its layout space so
        // neighbouring views do not shift.
        if (data?.magType==3){
            (itemView.findViewById<View>(R.id.tv_buynum)as TextView?)?.text=" "
            (itemView.findViewById<View>(R.id.tv_buynum)as TextView?)?.visibility= View.INVISIBLE

        }else{
            (itemView.findViewById<View>(R.id.tv_buynum) as TextView?)?.text = "已有${data?.buyUserCount?.toString()}人购买"
            (itemView.findViewById<View>(R.id.tv_buynum) as TextView?)?.visibility = View.VISIBLE

        }
        // The placeholder set just above stays visible until ImageLoader delivers the image at
        // coverUrl.
        ImageLoader.getInstance().displayImage(data?.coverUrl, itemView.findViewById<View>(R.id.img_cover) as SkinImageView?, NewsApplication.displayImageOptions)

        // Exceptions thrown in this block are swallowed, and the click listener below is attached
        // regardless.
        try {
            (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text = ""
            (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.GONE
            if(data?.releaseDate!=null){

                // Only magType 1 with vol exactly 1f gets the fixed first-issue label. Types other
                // than 3 and 4 show an empty title and only the issue line.
                if (data.magType==1 &&data?.vol==1f){
                    val s = "总第${StringUtils.noLastZero(data.vol)}期"
                    (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text = "创刊号"
                    (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.text = s
                    (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.VISIBLE
                }
                else if (data.magType==3){
                    (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text = data.title
                    (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.GONE

                }else   if (data.magType==4){
                    (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text = data.title
                    (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.GONE

                }else{
                    val s = "总第${StringUtils.noLastZero(data?.vol)}期"
                    (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text = ""
                    (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.text = s
                    (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.VISIBLE
                }




            }

            (itemView.findViewById<View>(R.id.tv_price) as SkinTextView?)?.text = "¥" + StringUtils.formatPrice(data?.price!! / 100f)
            // The original price is shown only when it is strictly greater. For example, 2990
            // against 1990 shows ¥ plus formatPrice(29.9) along with the line view.
            if (data!!.originalPrice > data.price) {
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.text = "¥" + StringUtils.formatPrice(data?.originalPrice!! / 100f)
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.tv_line2)?.visibility = View.VISIBLE

            } else {
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.tv_line2)?.visibility = View.GONE

            }


            // This is placed after the price logic, so magType 3 always ends with title2, the
            // original price and the line hidden.
            if(data?.magType==3){
                (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.GONE
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.tv_line2)?.visibility = View.GONE


            }

        }catch (e:Exception){

        }

        RxUtils.rxClick(itemView) {

            // data is passed as it is, possibly null, to the PDF detail screen.
            ActUtil.startPdfDetailsAct(context,data)


        }
    }
}
