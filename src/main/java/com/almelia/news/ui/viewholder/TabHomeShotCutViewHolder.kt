/*
 * Shows a horizontal strip of magazine icons built from the item's magList, with one icon enlarged
 * as the selection, and below it the selected magazine's title, subtitle and up to two article
 * previews. setData first builds the icons through addPics, which also resets the selection to 0,
 * and then selects index 0 through changeScaleView. The selected index, scaleViewNum, is shared
 * state: tapping an icon changes it, and the "more" and article click handlers read it when they
 * fire. The card background comes from gray mode first, then bgColor under the default skin,
 * otherwise bgColorBlack.
 */
package com.almelia.news.ui.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.PaidMagItem
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig

import skin.support.content.res.SkinCompatResources

class TabHomeShotCutViewHolder(viewGroup: ViewGroup): BaseRecyclerViewHolder<TabItem>(viewGroup,R.layout.item_tab_home_shot_cut){

    /**
     * Holds the inflated icon views in magList order, so index i here and in magList refer to the
     * same magazine.
     */
    val viewList = arrayListOf<View>()
    /**
     * Index of the currently enlarged icon; addPics sets it back to 0.
     */
    var scaleViewNum = 0

    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)
        showOrHideTips()

        // An empty colour string leaves the background as it was, and a string that
        // Color.parseColor rejects throws into the empty catch, which also leaves it unchanged.
        try {
            if (SkinConfig.isGray()){
                itemView.findViewById<ConstraintLayout>(R.id.cl_content)?.setBackgroundColor(Color.GRAY)
            }else if (SkinCompatResources.getInstance().isDefaultSkin()) {
                if (!TextUtils.isEmpty(data?.bgColor)) {
                    itemView.findViewById<ConstraintLayout>(R.id.cl_content)?.setBackgroundColor(Color.parseColor(data?.bgColor))
                }
            } else {
                if (!TextUtils.isEmpty(data?.bgColorBlack)) {
                    itemView.findViewById<ConstraintLayout>(R.id.cl_content)?.setBackgroundColor(Color.parseColor(data?.bgColorBlack))
                }
            }
        }catch (e:Exception){}

        // Must run before changeScaleView, because changeScaleView indexes into viewList, which
        // addPics fills.
        addPics(data?.magList)
        // 默认为0
        changeScaleView(0,data?.magList)

        // scaleViewNum is read at click time, so after the third icon is tapped it is 2 and
        // magList[2] is used. The analytics event is sent even when the id is null, but the list
        // screen opens only for a non-null id.
        RxUtils.rxClick(itemView.findViewById(R.id.more_text)){
            // 杂志更多点击
            val props1 = HashMap<String, String>()
            props1["title"] =  data?.magList?.get(scaleViewNum)?.title ?: ""
            props1["id"] = "${data?.magList?.get(scaleViewNum)?.id}"
            MobclickAgentUtils.mobclick_main_open_paid(context, props1)
            val integer = data?.magList?.get(scaleViewNum)?.id
            if (integer != null) {
                ActUtil.startMagazineArticleListAct(context, integer)
            }
        }

        // Uses articleList index 0, which matches the first preview; changeScaleView makes that
        // preview visible only when the list has at least one article.
        RxUtils.rxClick(itemView.findViewById(R.id.article_view1)){
            // 杂志文章点击
            val bean = data?.magList?.get(scaleViewNum)?.articleList?.get(0)
            MobclickAgentUtils.mobclick_main_article_detail(context,bean?.title,bean?.id?.toString())
            ActUtil.getNewsDetailsDataForStart(context, bean!!.id, bean.articleType, "KTX_FEATURED")
        }

        RxUtils.rxClick(itemView.findViewById(R.id.article_view2)){
            // 杂志文章点击
            val bean = data?.magList?.get(scaleViewNum)?.articleList?.get(1)
            MobclickAgentUtils.mobclick_main_article_detail(context,bean?.title,bean?.id?.toString())
            ActUtil.getNewsDetailsDataForStart(context, bean!!.id, bean.articleType, "KTX_FEATURED")
        }
    }

    /**
     * If the image loader is ready and i is inside viewList, the old selection gets its iconUrl
     * back and the new one gets iconActiveUrl. The old icon then returns to scale 1 and the new
     * one grows to 1.3. After that the text and article previews are refilled from the item at i.
     */
    private fun changeScaleView(i: Int, list: List<PaidMagItem>?) {
        val item = list?.getOrNull(i)

        if (ImageLoader.getInstance().isInited && i < viewList.size) {
            ImageLoader.getInstance().displayImage(list?.get(scaleViewNum)?.paidSubject?.iconUrl, viewList[scaleViewNum]?.findViewById<ImageView>(R.id.iv_pic), NewsApplication.headImageOptions)
            ImageLoader.getInstance().displayImage(list?.get(i)?.paidSubject?.iconActiveUrl, viewList[i]?.findViewById<ImageView>(R.id.iv_pic), NewsApplication.headImageOptions)
        }

        // The old icon is reset before scaleViewNum moves to i, so tapping the icon that is
        // already selected still ends at 1.3.
        viewList.getOrNull(scaleViewNum)?.scaleX = 1f
        viewList.getOrNull(scaleViewNum)?.scaleY = 1f

        scaleViewNum = i
        viewList.getOrNull(i)?.scaleX = 1.3f
        viewList.getOrNull(scaleViewNum)?.scaleY = 1.3f

        // getOrNull gives a null item for an index past the list, so both texts become null and
        // both article previews are hidden.
        itemView.findViewById<TextView>(R.id.title)?.text = item?.title
        itemView.findViewById<TextView>(R.id.subtitle)?.text = item?.subtitle

        // For example, an articleList of size 1 shows the first preview and hides the second.
        if ((item?.articleList?.size ?: 0) > 0){
            itemView.findViewById<View?>(R.id.article_view1)?.visibility = View.VISIBLE
            itemView.findViewById<TextView?>(R.id.article_title1)?.visibility = View.VISIBLE
            itemView.findViewById<SkinImageView?>(R.id.article_cover1)?.visibility = View.VISIBLE
            itemView.findViewById<TextView?>(R.id.article_title1)?.text = item?.articleList?.get(0)?.title
            if (ImageLoader.getInstance().isInited) {
                ImageLoader.getInstance().displayImage(item?.articleList?.get(0)?.coverUrl, itemView.findViewById<SkinImageView?>(R.id.article_cover1), NewsApplication.bannerOptions)
            }
        }else{
            itemView.findViewById<View?>(R.id.article_view1)?.visibility = View.GONE
            itemView.findViewById<TextView?>(R.id.article_title1)?.visibility = View.GONE
            itemView.findViewById<SkinImageView?>(R.id.article_cover1)?.visibility = View.GONE
        }

        if ((item?.articleList?.size ?: 0) > 1){
            itemView.findViewById<View?>(R.id.article_view2)?.visibility = View.VISIBLE
            itemView.findViewById<TextView?>(R.id.article_title2)?.visibility = View.VISIBLE
            itemView.findViewById<SkinImageView?>(R.id.article_cover2)?.visibility = View.VISIBLE
            itemView.findViewById<TextView?>(R.id.article_title2)?.text = item?.articleList?.get(1)?.title
            if (ImageLoader.getInstance().isInited) {
                ImageLoader.getInstance().displayImage(item?.articleList?.get(1)?.coverUrl, itemView.findViewById<SkinImageView?>(R.id.article_cover2), NewsApplication.bannerOptions)
            }
        }else{
            itemView.findViewById<View?>(R.id.article_view2)?.visibility = View.GONE
            itemView.findViewById<TextView?>(R.id.article_title2)?.visibility = View.GONE
            itemView.findViewById<SkinImageView?>(R.id.article_cover2)?.visibility = View.GONE
        }

    }

    /**
     * Removes the previous icons and state so that a reused holder does not keep the last item's
     * views. Each icon's click handler captures its own loop index i.
     */
    private fun addPics(list: List<PaidMagItem>?) {
        viewList.clear()
        scaleViewNum = 0
        itemView.findViewById<LinearLayout>(R.id.ll_shot_cut_content)?.removeAllViews()
        for (i in 0 until (list?.size ?: 0)) {
            val item = list?.get(i)
            // The view is inflated with no parent, so layout params are set by hand before it is
            // added to the strip.
            val viewHolder = LayoutInflater.from(context).inflate(R.layout.item_shot_cut, null)
            if (ImageLoader.getInstance().isInited) {
                ImageLoader.getInstance().displayImage(item?.paidSubject?.iconUrl, viewHolder?.findViewById<ImageView>(R.id.iv_pic), NewsApplication.headImageOptions)
            }
            viewHolder.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            RxUtils.rxClick(viewHolder) {
                changeScaleView(i,list)
            }
            itemView.findViewById<LinearLayout>(R.id.ll_shot_cut_content)?.addView(viewHolder)
            viewList.add(viewHolder)
        }
    }

    private fun sendHideTips() {
    }

    fun showOrHideTips() {
    }
}
