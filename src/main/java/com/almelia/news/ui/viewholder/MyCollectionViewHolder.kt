/*
 * Binds one saved-article row in a collection list and handles its taps; the adapter supplies the
 * shared edit flag, search text and selection callback. Each bind sets the click handler, shows or
 * hides the selection icon, then fills in the title, issue label and save time. In edit mode a tap
 * flips the item's isSelected flag and redraws only the icon, so the adapter learns of the change
 * only through its callback; outside edit mode a tap opens the article. Any exception while
 * binding is caught and ignored, which leaves the views after the failing step as they were.
 */
package com.almelia.news.ui.viewholder

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Favorite_article_page
import com.almelia.news.ui.adapter.MyCollectionAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

import java.text.SimpleDateFormat

class MyCollectionViewHolder(viewGroup: ViewGroup?, var adapter: MyCollectionAdapter?) : BaseRecyclerViewHolder<Favorite_article_page.FavoritesBean>(viewGroup, R.layout.item_collection) {
    override fun setData(data: Favorite_article_page.FavoritesBean?, position: Int) {
        super.setData(data, position)
        try {
            // The lambda reads adapter.isEdit when the row is tapped, not when it is bound, so
            // switching modes changes what a tap does before the row is rebound.
            RxUtils.rxClick(itemView) {
                if (adapter != null && adapter!!.isEdit) {
                    if (data != null && data.isSelected == 1) {
                        data.isSelected = 0
                    } else if (data != null) {
                        data.isSelected = 1
                    }
                    if (data != null && data.isSelected == 1) {
                        (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.setImageResource(R.drawable.collect_choice_h)

                    } else {
                        (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.setImageResource(R.drawable.shape_coupons_selected)

                    }

                    adapter?.callback?.call(data)
                } else {
                    if (data != null) {
                        if (data.article != null) {
                            // If the item has no article, the tap does nothing.
                            ActUtil.getNewsDetailsDataForStart(context, data.article!!.id, data.article!!.articleType, null)
                        }
                    }
                }

            }
            val editing = adapter != null && adapter!!.isEdit
            if (editing) {
                (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.visibility = (View.VISIBLE)
            } else {
                (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.visibility = (View.GONE)
            }

            if (data != null && data.isSelected == 1) {
                (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.setImageResource(R.drawable.collect_choice_h)

            } else {
                (itemView.findViewById<View>(R.id.img_type) as SkinImageView?)?.setImageResource(R.drawable.shape_coupons_selected)

            }
            // The pattern removes each carriage return and each run of line feeds, so a title such
            // as A\r\nB shows as AB in both branches.
            if (TextUtils.isEmpty(adapter?.searchStr)) {

                (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.setText(data?.title?.replace("\r|\n*".toRegex(), ""))
            } else {
                // Highlight every occurrence of the search text in the title
                var text:String?=""
               data?.title?.run {
                    replace("\r|\n*".toRegex(), "").run {
                         // String.replace is literal and case-sensitive and replaces every match,
                         // so only exact-case hits are wrapped in the coloured font tag before
                         // Html.fromHtml renders it.
                         text= replace(adapter?.searchStr!!,"<font color='#ea4c44'>"+adapter?.searchStr!!+"</font>")
                    }
                }

                (itemView.findViewById<View>(R.id.tv_title) as TextView?)?.text=Html.fromHtml(text)
            }
            val builder: StringBuilder = StringBuilder()
            val mag = data?.article?.mag
            // magType 1 takes this branch only for vol 1. A magType 1 item with any other vol,
            // magType 2 or any unlisted type, and a missing mag all fall through to the final
            // branch.
            if (mag != null && mag.magType == 1 && mag.vol == 1) {
                builder.append("创刊号")
                builder.append("总第")
                builder.append(StringUtils.noLastZero(mag.vol.toFloat()))
                builder.append("期")
            } else if (mag != null && mag.magType == 3) {
                builder.append("《")
                builder.append(mag.title)
                builder.append("》")

            } else if (mag != null && mag.magType == 4) {
                builder.append("《")
                builder.append(mag.title)
                builder.append("》")

            } else if (mag != null && mag.magType == 0) {
                builder.append("App专稿")
            } else {

                // For example, magType 2 with vol 5 gives the first bracketed title followed by
                // issue 5. A null mag uses the default title and passes a null vol to noLastZero.
                if (mag != null && mag.magType == 2) {
                    builder.append("《V课》")

                } else {
                    builder.append("《看天下》")

                }
                builder.append("总第")
                builder.append(StringUtils.noLastZero(mag?.vol?.toFloat()))
                builder.append("期")
            }
            (itemView.findViewById<View>(R.id.tv_content) as TextView?)?.setText(builder.toString())
            (itemView.findViewById<View>(R.id.tv_time) as TextView?)?.setText(SimpleDateFormat("yyyy/M/d").format(data?.createTime))
        } catch (e: Exception) {
        }
    }
}
