/*
 * Binds the ad list of a TabItem to an auto-cycling image banner inside a RecyclerView row, and
 * sends banner taps to in-app screens. The init block wires the cycle view once per holder: the
 * scroller setup, touch forwarding, over-scroll and a listener that loads images and handles
 * clicks. curSelectPosition is shared state. The page-scroll callback writes it, and setData and
 * pauseCycle read it back, so a rebound or paused banner returns to the last page shown rather
 * than page 0. setData and startCycle both call pushImageCycle before startImageCycle.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.prirorio.storyship.utils.imagecycle.ShipImageCycleViewNew
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.model.Ad
import com.almelia.news.model.TabItem
import com.almelia.news.util.ActUtil
import com.almelia.news.util.AdvertisingStatisticsUtils
import com.almelia.news.util.MobclickAgentUtils

class TabHomeBannerViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<TabItem>(viewGroup, R.layout.item_tab_home_banner_layout) {
    var curSelectPosition: Int = 0
    init {
        // Posting defers this until the cycle view has been laid out. Until then its width reads
        // 0, so the scroller's mX is set from the real measured width.
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.post {
            val scroller = itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.viewPager?.getmScroller()
            scroller?.mX = itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.width
        }

        // Forward touches on the whole item to the banner pager
        itemView?.setOnTouchListener { view, event ->
            itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.mBannerPager?.dispatchTouchEvent(
                    event)?:false
        }

        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.viewPager?.setOverScrollMode(View.OVER_SCROLL_NEVER)
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.setImageCycleViewListener(object : ShipImageCycleViewNew.ImageCycleViewListener {
            // This keeps the latest page so that setData and pauseCycle can jump back to it.
            override fun onPageScrolledListener(selectPosition: Int) {
                curSelectPosition = selectPosition
            }

            override fun displayImage(info: Ad?, imageView: ImageView) {
                ImageLoader.getInstance().displayImage(info?.bannerUrl, imageView, NewsApplication.displayImageOptions)
            }

            // An empty or null link returns before any tracking. That early return is also why the
            // later `info?.link!!` calls cannot throw. The tracking map always carries "link"
            // here, and carries "title" only when the title is non-empty.
            override fun onImageClick(info: Ad?, postion: Int) {
                if (TextUtils.isEmpty(info?.link)) {
                    return
                }
                val property = HashMap<String,String>()
                if (!TextUtils.isEmpty(info?.title)){
                    property.put("title", info?.title!!)
                }
                if (!TextUtils.isEmpty(info?.link)){
                    property.put("link", info?.link!!)
                }
                MobclickAgentUtils.mobclick_selected_banner(context, property)

                if (info?.link!!.startsWith("vistaktx://")) {
                    ActUtil.startUri(context, info?.link, null, "KTX_BANNER_AD")
                } else if (info?.link!!.startsWith("http")){
                    MobclickAgentUtils.mobclick_selected_banner_advertisement(context, property)
                    if (info != null && info?.isTemplate == 1) {
                        ActUtil.startVideoDetailAct(context, info?.mediaUrl, info?.link, info?.intro, info?.title)
                    } else {
                        ActUtil.startWeb(context, info?.link, info?.bannerUrl, info?.intro, info?.title, true, false, "KTX_BANNER_AD")
                    }
                }
                // Every click with a non-empty link reaches this counter, whichever branch ran
                // above, and so does an unrecognised scheme.
                AdvertisingStatisticsUtils.admClick(context,info?.id)
            }
        })
    }

    /**
     * The restore of curSelectPosition is posted, so it runs after the images below are loaded.
     * The cycle is stopped, refilled and restarted in that order. A null data or adList throws at
     * the `!!`.
     */
    override fun setData(data: TabItem?, position: Int) {
        super.setData(data, position)

        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.post{
            itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.viewPager?.setCurrentItem(curSelectPosition, false)
        }
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.pushImageCycle()
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.setImageResource(data?.adList!!
                , 0, itemView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator))

        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.startImageCycle()

    }

    /**
     * Pausing first means any pending page restore is queued before cycling resumes.
     */
    fun startCycle() {
        Log.e("==========","startCycle")
        pauseCycle()
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.startImageCycle()
    }

    /**
     * Besides stopping the cycle, this re-posts a jump to the remembered page without animation.
     */
    fun pauseCycle() {
        Log.e("==========","pauseCycle")
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.pushImageCycle()
        itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.post {
            itemView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.viewPager?.setCurrentItem(curSelectPosition, false)
        }
    }
}
