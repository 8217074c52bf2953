/*
 * Binds one magazine entry (All_mag_page.MagListBean) into the horizontal home item layout. It
 * sets a new-badge, the cover image, a buy count, the issue title, the current and original price,
 * and a click that logs analytics and then opens either an article list or a detail screen.
 * setData is the only entry point. Holders are recycled, so each call sets the text and visibility
 * of every view, and nothing from a previous item carries over. The item's magType drives most
 * branches: type 3 hides the buy count, the issue line and the original price, and type 4 shows
 * the plain title and sends clicks to the article list.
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
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.All_mag_page
import com.almelia.news.util.ActUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import java.util.HashMap

class HomeMagzine_horizontalViewholder(viewGroup: ViewGroup, var type: Int?) : BaseRecyclerViewHolder<All_mag_page.MagListBean>(viewGroup, R.layout.itemview_homemagzine_h) {
    override fun setData(data: All_mag_page.MagListBean?, position: Int) {
        super.setData(data, position)

        // The badge shows only when the holder was built with type 1 and the item has isNew 1. In
        // that case the magazine is also recorded through IsNewUtils by magType and id.
        if (type == null || type != 1 || data?.isNew != 1) {
            (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.visibility = View.GONE
        } else {
            IsNewUtils.putNewMag(data!!.magType, data?.id as Int)
            (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.visibility = View.VISIBLE
        }
        (itemView.findViewById<View>(R.id.img_cover) as SkinImageView?)?.setImageDrawable(context.resources.getDrawable(R.drawable.item_defatult_ver))

        // For magType 3 the count is blanked and made INVISIBLE rather than GONE, so its space in
        // the layout is kept.
        if (data?.magType==3){
            (itemView.findViewById<View>(R.id.tv_buynum)as TextView?)?.text=" "
            (itemView.findViewById<View>(R.id.tv_buynum)as TextView?)?.visibility=View.INVISIBLE

        }else{
            (itemView.findViewById<View>(R.id.tv_buynum) as TextView?)?.text = "已有${data?.buyUserCount?.toString()}人购买"
            (itemView.findViewById<View>(R.id.tv_buynum) as TextView?)?.visibility = View.VISIBLE

        }
        ImageLoader.getInstance().displayImage(data?.coverUrl, itemView.findViewById<View>(R.id.img_cover) as SkinImageView?, NewsApplication.displayImageOptions)

        // Captures the title once for the click handler below. It stays empty when the title is
        // null.
        val titles:StringBuilder= StringBuilder()
        data?.title?.let { titles.append(it) }
        // Any exception inside this block is caught and ignored, and the views it had not yet
        // reached keep their last state. The click listener below is still attached.
        try {
            (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text = ""
            (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.GONE
            // Without a release date no title branch runs, so tv_title stays empty and tv_title2
            // stays hidden.
            if(data?.releaseDate!=null){

                // Only magType 1 with vol exactly 1f gets the fixed first-issue label plus the
                // issue line. Types other than 3 and 4 fall to the last branch, which shows an
                // empty title and only the issue line.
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
            // Prices are in hundredths: a price of 1990 becomes 19.9 before formatPrice. With an
            // originalPrice of 2990, the crossed-out price and tv_line2 are shown; with an equal
            // or lower original, they are hidden. A null price throws at the !! above and jumps to
            // the catch.
            if (data!!.originalPrice > data.price) {
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.text = "¥" + StringUtils.formatPrice(data?.originalPrice!! / 100f)
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.tv_line2)?.visibility = View.VISIBLE

            } else {
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.tv_line2)?.visibility = View.GONE

            }



            // This runs after the price branch, so for magType 3 it overrides any original price
            // shown above.
            if(data?.magType==3){
                (itemView.findViewById<View>(R.id.tv_title2) as TextView?)?.visibility = View.GONE
                (itemView.findViewById<View>(R.id.tv_price2) as TextView?)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.tv_line2)?.visibility = View.GONE




            }

        }catch (e:Exception){

        }

        RxUtils.rxClick(itemView) {

            val hashMap = HashMap<String, String?>()

            // The title key is added only when non-empty, so the analytics call may receive an
            // empty map.
            if (!TextUtils.isEmpty(titles.toString())) {
                hashMap.put("title", titles.toString())
            }
            MobclickAgentUtils.mobclick_mag_cover(context, hashMap)

            // Only magType 4 opens the article list by id. Every other type, including null data,
            // opens the detail screen and passes it the cover view.
            val magType = data?.magType == 4


                val id = data?.id

                if (magType){
                    ActUtil.startMagazineArticleListAct(context, id!!)
                }
                else{
                    ActUtil.startMagzineDetailsAct(context, data, itemView.findViewById<View>(R.id.img_cover) as SkinImageView?, false, null,false)
                }




        }
    }




}
