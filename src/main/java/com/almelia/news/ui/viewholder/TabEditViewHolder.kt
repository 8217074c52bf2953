/*
 * Binds one channel tab in an editable channel grid. Background follows isEdit and the skin, and
 * text colour follows selection, gray mode and skin. A rotation animator built once per holder in
 * init wiggles the label while editing is on. Taps go to the callback except during editing, and
 * pauseAnim stops the wiggle outside binding.
 */
package com.almelia.news.ui.viewholder

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.ChannelItem
import com.almelia.news.util.Callback
import com.almelia.news.util.SkinConfig
import skin.support.content.res.SkinCompatResources

class TabEditViewHolder(viewGroup: ViewGroup, var callBack: Callback<ChannelItem>?) : BaseRecyclerViewHolder<ChannelItem>(viewGroup, R.layout.item_tab_edit_layout) {
    var animator: ObjectAnimator?
    override fun setData(data: ChannelItem?, position: Int) {
        super.setData(data, position)
        itemView!!.findViewById<TextView>(R.id.tv_channel)?.text = data?.name
        // isEdit 0 gets the aaaaaa stroke; any other value, or null data, gets the e7e7e7 stroke.
        if(data != null && data.isEdit == 0){
            //设置高亮背景
            itemView!!.findViewById<TextView>(R.id.tv_channel)?.setBackgroundResource(if (SkinCompatResources.getInstance().isDefaultSkin()) R.drawable.shape_stoke_color_aaaaaa_round else R.drawable.shape_stoke_color_aaaaaa_round_night)
        }else
            itemView!!.findViewById<TextView>(R.id.tv_channel)?.setBackgroundResource(if (SkinCompatResources.getInstance().isDefaultSkin()) R.drawable.shape_stoke_color_e7e7e7_round else R.drawable.shape_stoke_color_e7e7e7_round_night)

        if (data != null && data.isSelected) {
            // In gray mode a selected tab uses the plain text colours rather than the highlight.
            if(SkinConfig.isGray())
                itemView!!.findViewById<TextView>(R.id.tv_channel)?.setTextColor(context.resources.getColor(if (SkinCompatResources.getInstance().isDefaultSkin()) R.color._323232 else R.color._dddddd))
            else
                itemView!!.findViewById<TextView>(R.id.tv_channel)?.setTextColor(context.resources.getColor(if (SkinCompatResources.getInstance().isDefaultSkin()) R.color._hightlightToNight else R.color._hightlightToNight_night))
        } else
        {
            if(SkinConfig.isGray())
                itemView!!.findViewById<TextView>(R.id.tv_channel)?.setTextColor(Color.GRAY)
            else
                itemView!!.findViewById<TextView>(R.id.tv_channel)?.setTextColor(context.resources.getColor(if (SkinCompatResources.getInstance().isDefaultSkin()) R.color._323232 else R.color._dddddd))
        }

        // Wiggles only channels with isEdit 0 while editing is on; every other case stops the
        // animator.
        if (data != null && data.isEditing == 1 && data.isEdit==0) {
            // Starting only when paused or idle keeps a running wiggle from restarting on each
            // rebind.
            if (animator?.isPaused == true || animator?.isRunning == false) {
                animator?.start()
            }
        } else {
            animator?.pause()
            // end jumps to the last keyframe, 0 degrees, so a stopped tab is left upright.
            animator?.end()
        }
        // Taps are ignored while editing; otherwise the channel, possibly null, goes to the
        // callback.
        itemView!!.findViewById<TextView>(R.id.tv_channel)?.setOnClickListener { if (data != null && data.isEditing == 1) {
                return@setOnClickListener;
            }
            callBack?.call(data)
        }
    }

    fun pauseAnim() {
        animator?.pause()
        animator?.end()
    }

    init {
        // Rotates through 0, 2, 0, -2 and 0 degrees in 240 ms, about 60 ms per linear segment,
        // repeating without end.
        animator = ObjectAnimator.ofFloat(itemView!!.findViewById<TextView>(R.id.tv_channel), "rotation", 0f, 2f, 0f, -2f, 0f)
        animator?.duration = 240
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.interpolator = LinearInterpolator()
    }
}
