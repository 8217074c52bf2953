/*
 * Binds one Music entry in the playlist. The row whose position equals the adapter's index gets a
 * tinted title and an animated icon, and all other rows are reset to plain. Tapping a row that is
 * not current stores its position as the index, refreshes all rows so the old highlight clears,
 * and starts playback through the application's music manager.
 */
package com.almelia.news.ui.viewholder

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Music
import com.almelia.news.ui.adapter.MusicListAdapter
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils

/**
 * 音乐播放
 */
class MusicListViewHolder(viewGroup: ViewGroup, adapter: MusicListAdapter?) : BaseRecyclerViewHolder<Music>(viewGroup, R.layout.item_musiclist) {

    /**
     * The animation this holder last started, kept so a later bind of a recycled row can stop it.
     */
    var anim: AnimationDrawable? = null
    var adapter: MusicListAdapter? = null

    init {
        this.adapter = adapter
    }

    override fun setData(music: Music?, position: Int) {
        super.setData(music, position)

        itemView.findViewById<TextView>(R.id.tv_title)?.setText(music?.articleTitle)

        // With a null adapter no row is treated as current.
        if (adapter != null && position == adapter?.index) {
            // The title colour depends on whether the app is in dark mode.
            if (PhoneManager.isAppDark()) {
                itemView.findViewById<TextView>(R.id.tv_title)?.setTextColor(context.resources.getColor(R.color._hightlightToNight))
            } else {
                itemView.findViewById<TextView>(R.id.tv_title)?.setTextColor(context.resources.getColor(R.color._hightlightToNight_night))
            }

            itemView.findViewById<ImageView>(R.id.img_icon)?.visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.img_icon)?.setImageResource(R.drawable.audio_animation_anim)
            // The previous animation is stopped before it is replaced, so a rebound holder leaves
            // no old animation running.
            anim?.stop()
            anim = itemView.findViewById<ImageView>(R.id.img_icon)?.drawable as AnimationDrawable?
            anim?.start()
        } else {
            anim?.stop()
            itemView.findViewById<ImageView>(R.id.img_icon)?.visibility = View.GONE
            if (PhoneManager.isAppDark()) {
                itemView.findViewById<TextView>(R.id.tv_title)?.setTextColor(context.resources.getColor(R.color._909090))
            } else {
                itemView.findViewById<TextView>(R.id.tv_title)?.setTextColor(context.resources.getColor(R.color._323232))
            }
        }
        RxUtils.rxClick(itemView){
            //设置当前index
            if ((adapter == null || position != adapter?.index) && music != null) {
                adapter?.index = position
                // A full refresh is needed because both the previous and the new current rows
                // change their look.
                adapter?.notifyDataSetChanged()
                //播放
                NewsApplication.instance.musicManger.playMusic(music)
            }
        }

    }

}
