/*
 * Binds one featured video ad. It sets the title text, configures the inline SwitchVideo player
 * with the media URL and cover, and copies the ad link, title, template flag, id and callback onto
 * the player.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.gsyvideoplayer.SwitchUtil
import com.almelia.news.customview.gsyvideoplayer.SwitchVideo
import com.almelia.news.model.App_index_4
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.Callback

/**
 * 首页4 视频广告：列表内播放，点击详情或播放按钮时把播放器交给 callback
 */
@Deprecated("旧版")
class SelectedAdvertVideoViewHolder(viewGroup: ViewGroup?, var callback: Callback<RefreshEvent>?) : BaseRecyclerViewHolder<App_index_4.ArticleFeaturedsBean>(viewGroup, R.layout.item_selected_advert_video) {

    override fun setData(data: App_index_4.ArticleFeaturedsBean?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.title
        // If the player is missing, the title is still set but nothing else is. Null data fields
        // fall back to an empty title and to 0 for isTemplate and rid.
        val video = itemView?.findViewById<SwitchVideo>(R.id.videoplayer) ?: return
        SwitchUtil.optionPlayer(video, data?.mediaUrl, true, data?.title ?: "", View.VISIBLE, true)
        video.loadCoverImage(data?.media)
        video.adLink = data?.link
        video.adcontent = data?.title
        video.isTemplate = data?.isTemplate ?: 0
        video.rid = data?.id ?: 0
        video.callback = callback
    }
}
