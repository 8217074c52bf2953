/*
 * Binds one subscription price option into a list row. Selection state, title, intro or
 * struck-through original price, price, tag and activity title all come from the bound price bean,
 * and a tap reports the row's position to the callback. Amounts arrive in hundredths and are
 * divided by 100 before display.
 */
package com.almelia.news.ui.viewholder

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Vip_price_info
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import skin.support.widget.SkinCompatTextView

class SubscriptionPriceViewholder( viewGroup: ViewGroup, var callback: Callback<Int>?):BaseRecyclerViewHolder<Vip_price_info.UserPricesBean>(viewGroup, R.layout.item_subscription_price) {
    override fun setData(data: Vip_price_info.UserPricesBean?, position: Int) {
        super.setData(data, position)
        if(data==null)
            return

        // Drives the row's selected drawable state; only isSelect equal to 1 counts as selected.
        itemView!!.findViewById<ConstraintLayout>(R.id.constraintLayout).isSelected=data.isSelect==1
        itemView!!.findViewById<TextView>(R.id.tv_title)?.text=data.title
        // Visibility follows intro even in the original-price case below, so that text shows only
        // when intro is non-empty.
        itemView!!.findViewById<TextView>(R.id.tv_intro)?.visibility=if(TextUtils.isEmpty(data.intro)) View.GONE else View.VISIBLE

        if(data.productType ==13 && data.productValue==1){
            // For product type 13 with value 1, the intro slot shows the original price instead;
            // for example, originalPrice 3000 becomes 30.0f before StringUtils.noLastZero formats
            // it.
            itemView!!.findViewById<TextView>(R.id.tv_intro)?.text="原价"+StringUtils.noLastZero(data.originalPrice / 100.0f)+"元"
            itemView!!.findViewById<TextView>(R.id.tv_intro)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        else
            itemView!!.findViewById<TextView>(R.id.tv_intro)?.text=data.intro

        itemView!!.findViewById<SkinCompatTextView>(R.id.tv_price)?.text=StringUtils.noLastZero(data.price / 100.0f)
        // The position is captured at bind time, so the callback gets the index this row was last
        // bound to.
        RxUtils.rxClick(itemView!!) {
            callback?.call(position)
        }
        itemView!!.findViewById<SkinCompatTextView>(R.id.tv_tag)?.visibility=if(TextUtils.isEmpty(data.tag))View.GONE else View.VISIBLE
        itemView!!.findViewById<SkinCompatTextView>(R.id.tv_tag)?.text=data.tag
        itemView!!.findViewById<ImageView>(R.id.imageView4)?.visibility=if(TextUtils.isEmpty(data.activityTitleApp))View.GONE else View.VISIBLE
        itemView!!.findViewById<TextView>(R.id.activity_title)?.text=data.activityTitleApp
        if(itemView!!.findViewById<SkinCompatTextView>(R.id.tv_tag)!=null){
            // Widens the tag only while maxWidth is under 100 pixels; once the post sets it to the
            // row width, later binds skip this.
            if(itemView!!.findViewById<SkinCompatTextView>(R.id.tv_tag).maxWidth<100){
                // widen the tag to the item's width once it has been laid out
                itemView!!.findViewById<SkinCompatTextView>(R.id.tv_tag)?.post {
                    itemView!!.findViewById<SkinCompatTextView>(R.id.tv_tag)?.maxWidth=itemView!!.width
                }

            }
        }

    }
}
