/*
 * Supplies the pages of a ViewPager that shows up to ten magazine covers, each inflated from one
 * layout and filled from a list of magazine beans. Page views are cached in a SparseArray keyed by
 * position. instantiateItem reuses or inflates a view, adjusts margins when isHairtail is set, and
 * then calls bindData, which writes the cover, title, price and sales text and wires three click
 * targets. setData swaps the list, moves the pager back to the first page and reapplies the scale
 * transformer to cached pages 0 and 1. getItemPosition reads tags written by bindData to decide
 * whether a page survives a data change.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.othercustom.ScalePageTransformer
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class HomePDFPagerAdapter(
    var mContext: Context?,
    var isHairtail: Boolean,
    var scalePageTransformer: ScalePageTransformer?
) : PagerAdapter() {
    /**
     * Null is treated as an empty list by getCount and bindData.
     */
    var datas: List<All_mag_page.MagListBean?>? = null

    /**
     * Entries are added in instantiateItem and removed in destroyItem, so only pages the pager
     * currently holds are cached.
     */
    var views: SparseArray<View>? = SparseArray()

    override fun getCount(): Int {
        // The item count is capped at maxCount: a list of 14 items shows 10 pages, and a null list
        // shows 0.
        return Math.min(
            maxCount,
            if (datas == null) 0 else datas!!.size
        )
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough here.
        return view === obj
    }



    override fun instantiateItem(container: ViewGroup, position: Int): View {

        var view: View?
        if (views != null && views?.get(position) != null) {
            view = views?.get(position)
        } else {
            view =
                LayoutInflater.from(mContext).inflate(R.layout.view_pager_homemagzine, container, false)
            views?.put(position, view)
        }
        // When isHairtail is set, the title's top margin becomes dp_18 and the sales line's top
        // margin becomes dp_15; nothing here resets them when it is not set.
        if(isHairtail){
            if(mContext!=null) {
                val p: ConstraintLayout.LayoutParams? = view?.findViewById<TextView>(R.id.tv_title)?.layoutParams as ConstraintLayout.LayoutParams?
                p?.topMargin = (mContext!!.resources.getDimension(R.dimen.dp_18)).toInt()
                view?.findViewById<TextView>(R.id.tv_title)?.layoutParams = p

                val p1: ConstraintLayout.LayoutParams? = view?.findViewById<TextView>(R.id.tv_sold_num)?.layoutParams as ConstraintLayout.LayoutParams?
                p1?.topMargin = (mContext!!.resources.getDimension(R.dimen.dp_15)).toInt()
                view?.findViewById<TextView>(R.id.tv_sold_num)?.layoutParams = p1
            }
        }
        // The placeholder is set before bindData starts loading the cover, so a reused view does
        // not briefly show the cover from its earlier binding.
        if(mContext!=null && view!=null) {
            view.findViewById<ImageView>(R.id.img)?.setImageDrawable(
                mContext!!.resources.getDrawable(R.drawable.item_defatult_ver)
            )
        }
        bindData(view, position)
        container.addView(view)
        return view!!
    }

    private fun bindData(view: View?, position: Int) {
        // A null or empty list, or a null bean at this position, leaves the view unbound with its
        // layout defaults.
        if (datas == null || datas!!.isEmpty() || datas!!.size < position) {
            return
        } else if (datas?.get(position) == null)
            return
        // getItemPosition reads these two tags back to detect whether this page's data has
        // changed.
        view?.setTag(R.id.tag_position, position)
        view?.setTag(R.id.tag_data, datas?.get(position))
        // Only page 0 does this, and only while the global value is still negative. post waits for
        // layout, so the measured height is valid. Storing the height makes the value
        // non-negative, which stops later binds from repeating the step, and event code 100024
        // broadcasts the same height.
        if(position==0&&GlobleData.magzineAFragment_isPagerAdapterCalled<0&&view!=null){
            val v = view.findViewById<View>(R.id.ll_noclick)
            v?.let {
                it.post {
                    GlobleData.magzineAFragment_isPagerAdapterCalled =
                        view.findViewById<View>(R.id.ll_noclick).getMeasuredHeight()
                    EventBus.getDefault().post(RefreshEvent(100024, view.findViewById<View>(R.id.ll_noclick)?.getMeasuredHeight()))

                }
            }
        }
        // New图显示
        val isNew=
            datas?.get(position)?.isNew == 1
        // An isNew value of 1 shows the badge and records the magType and id through IsNewUtils;
        // any other value hides the badge.
        if (isNew) {
            view?.findViewById<View>(R.id.ll_news)?.visibility = View.VISIBLE
            IsNewUtils.putNewMag(datas?.get(position)!!.magType, datas?.get(position)!!.id)
        } else {
            view?.findViewById<View>(R.id.ll_news)?.visibility = View.GONE
        }
        ImageLoader.getInstance().displayImage(
            datas?.get(position)?.coverUrl,
            view?.findViewById<ImageView>(R.id.img),
            NewsApplication.unImageOnLoadingNoDisplayerOptions
        )
        // sb keeps the title text so the click handlers can send it to analytics later; if
        // building it throws, sb is null and those handlers fall back to an empty string.
        val sb: StringBuilder? =
            try {
                // For magType 3 or 4, the title is shown as it is.
                if (datas?.get(position)?.magType==3||datas?.get(position)?.magType==4) {
                    var sb: StringBuilder
                    sb = StringBuilder()
                    sb.append(datas?.get(position)?.title)
                    view?.findViewById<TextView>(R.id.tv_title)
                        ?.setText(sb.toString())
                    sb
                } else if(datas?.get(position)?.magType==2) {
                    var sb: StringBuilder
                    sb = StringBuilder()
                    sb.append("总第")
                    sb.append(StringUtils.noLastZero(datas?.get(position)?.vol))
                    sb.append("期")
                    view?.findViewById<TextView>(R.id.tv_title)
                        ?.setText(sb.toString())
                    sb
                } else {
                    // Every other type puts the release date in front, read as epoch milliseconds
                    // and formatted yyyy.MM.dd, followed by four spaces and the issue text.
                    var sb: StringBuilder
                    sb = StringBuilder()
                    var sdf = SimpleDateFormat("yyyy.MM.dd")
                    sb.append(sdf.format(Date(datas?.get(position)!!.releaseDate.toLong())))
                    sb.append("    ")
                    sb.append("总第")
                    sb.append(StringUtils.noLastZero(datas?.get(position)?.vol))
                    sb.append("期")
                    view?.findViewById<TextView>(R.id.tv_title)
                        ?.setText(sb.toString())
                    sb
                }

            } catch (e: Exception) {
                null
            }
        // If the magazine is bought or free, the unlock button is hidden and the second button
        // says 阅读. Otherwise price is divided by 100 before formatting, so a price of 1200 gives
        // 12.0, which is shown as the unlock price.
        if (datas?.get(position)?.isBuyMag == 1||datas?.get(position)?.isfree == 1) {
            view?.findViewById<TextView>(R.id.tv_buy_one_bg)?.setVisibility(View.GONE)
            view?.findViewById<TextView>(R.id.tv_buy_info2)?.setText("阅读")
        } else {
            view?.findViewById<TextView>(R.id.tv_buy_one_bg)?.setVisibility(View.VISIBLE)
            view?.findViewById<TextView>(R.id.tv_buy_one_bg)?.setText(
                StringUtils.noLastZero(datas?.get(position)!!.price / 100f) + "元 解锁整本"
            )
            view?.findViewById<TextView>(R.id.tv_buy_info2)?.setText("开通VIP免费读")
        }
        when {
            // For magType 3, the sales line shows the release month as yyyy年M月, plus three spaces
            // and the author when an author is present; other types show the buyer count.
            datas?.get(position)?.magType==3 -> {
                view?.findViewById<TextView>(R.id.tv_sold_num)
                    ?.setText(SimpleDateFormat("yyyy年M月").format(Date(datas!![position]!!.releaseDate.toLong()))+""+if(TextUtils.isEmpty(datas!![position]!!.author)) "" else "   "+datas!![position]!!.author)
            }
            else -> {
                view?.findViewById<TextView>(R.id.tv_sold_num)
                    ?.setText("已有" + datas!![position]!!.buyUserCount + "人购买")
            }
        }
        // The handler reads datas by position at click time, so it acts on whatever list is
        // current when the click happens, not the list that was bound.
        RxUtils.rxClick(view?.findViewById<View>(R.id.tv_buy_one_bg)) {
            var titles = sb?.toString() ?: ""
            if (datas?.get(position)?.isBuyMag == 1||datas?.get(position)?.isfree == 1) {
                ActUtil.startPdfDetailsAct(mContext,datas?.get(position))
            } else {
                // The analytics map gets a title only when it is non-empty and a magType only when
                // it is non-null; then the purchase screen opens with the source MAG_PDF.
                val map = HashMap<String, String>()
                if (!TextUtils.isEmpty(titles)) map["title"] = titles
                datas?.get(position)?.magType?.let {
                    map["magType"] = datas!![position]?.magType.toString()
                }
                MobclickAgentUtils.mobclick_mag_buy(mContext, map)
                ActUtil.startBuyMagzineAct(mContext,datas?.get(position),"MAG_PDF",null)
            }

        }
        // The second button opens the reader for bought or free magazines; otherwise it logs a VIP
        // event with the title and opens the subscription screen.
        RxUtils.rxClick(view?.findViewById<View>(R.id.tv_buy_info2)) {
            if (datas?.get(position)?.isBuyMag == 1||datas?.get(position)?.isfree == 1) {
                ActUtil.startPdfDetailsAct(mContext,datas?.get(position))
            } else {
                MobclickAgentUtils.mobclick_maglist_vip(mContext, sb?.toString() ?: "")
                ActUtil.startSubscriptionHomeAct(mContext)
            }
        }
        // The main area opens the details screen whatever the purchase state.
        RxUtils.rxClick(view?.findViewById<View>(R.id.ll_noclick)){
            ActUtil.startPdfDetailsAct(mContext,datas?.get(position))
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Removing the cached view makes a later instantiateItem for this position inflate a new
        // view.
        views?.remove(position)
        container.removeView(obj as View)
    }

    fun setData(data: List<All_mag_page.MagListBean?>?,viewpager: ViewPager?) {
        datas = data
        // notifyDataSetChanged makes the pager call getItemPosition for each page it holds.
        notifyDataSetChanged()
        viewpager?.setCurrentItem(0, false)
        // ViewPager transform positions 0 and 1 mean the centred page and its right neighbour, so
        // the cached first two pages get their resting scale after the jump to item 0.
        if (views?.get(0) != null && scalePageTransformer != null)
            scalePageTransformer?.transformPage(views?.get(0)!!, 0f)
        if (views?.get(1) != null &&   scalePageTransformer != null)
            scalePageTransformer?.transformPage(views?.get(1)!!, 1f)
    }
    /**
     * 当我们更新adapter的数据的时候重写getItemPosition的
     * 解析：views.get(position)删除item position视图
     * 如直接添加或者删除了position前的一个view，但实际上views中的views.get(i)中还存留着之前的view，所以导致错位显示
     * views 若更新position 以后内容会错乱
     * 目前处理是通过判断 view.tag == datastag 实现局部刷新 ，其余走重启注销方案
     */
    override fun getItemPosition(`object`: Any): Int {
        // The page is kept only when its tagged bean equals the bean now at its tagged position. A
        // mismatch, a missing tag or a cast failure returns POSITION_NONE, so the pager destroys
        // the page and creates it again.
        try {
            if ((`object` as View).getTag(R.id.tag_data) as All_mag_page.MagListBean == datas?.get(`object`.getTag(R.id.tag_position) as Int))
                return super.getItemPosition(`object`)
        }catch (e:Exception){
        }
        return POSITION_NONE
    }

    companion object {

        /**
         * getCount uses this cap on the number of pages.
         */
        public val maxCount = 10
    }
}
