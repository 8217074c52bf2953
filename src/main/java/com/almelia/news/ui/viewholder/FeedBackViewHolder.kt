/*
 * Binds one feedback entry to a row that pairs the user's own message with an optional reply. The
 * avatar and nickname come from the global GlobleData.user, while the message, the reply and the
 * flags come from the FeedBackItem passed to setData. The reply views are hidden when the item has
 * no name. Tapping the row hands the bound item to the callback.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.FeedBackItem
import com.almelia.news.util.Callback
import com.almelia.news.util.ImageForNetUtils

/**
 * The callback can be swapped at any time, and when it is null a tap does nothing.
 */
class FeedBackViewHolder(viewGroup: ViewGroup, var callback: Callback<FeedBackItem>?)
    : BaseRecyclerViewHolder<FeedBackItem>(viewGroup, R.layout.item_feedback) {

    override fun setData(data: FeedBackItem?, position: Int) {
        super.setData(data, position)
        // These views are filled only when a global user exists. Without one they keep whatever an
        // earlier bind put there, because holders are reused.
        if (GlobleData.user != null) {
            ImageForNetUtils.showHeadImageView(GlobleData.user?.avatarUrl, GlobleData.user?.isOffical, itemView?.findViewById(R.id.iv_avator))
            itemView?.findViewById<TextView>(R.id.tv_user_name)?.text = GlobleData.user?.nick
            itemView?.findViewById<SkinImageView>(R.id.iv_avator)?.addUserV(GlobleData.user?.isOffical == 1)
        }
        itemView?.findViewById<TextView>(R.id.tv_user_time)?.text = data?.createTimeUserFormat
        itemView?.findViewById<TextView>(R.id.tv_user_content)?.text = data?.contentUser

        // A null name still produces the text "null:" here, but the empty-name branch below then
        // hides this view.
        itemView?.findViewById<TextView>(R.id.tv_name)?.text = data?.name + ":"
        itemView?.findViewById<TextView>(R.id.tv_time)?.text = data?.createTimeFormat
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.content

        // The edit flag shows only while the item is in delete status, and its selected look is
        // set further down from isSelected.
        itemView?.findViewById<SkinImageView>(R.id.tv_edit_flag)?.visibility = if (data?.isDeleteStatus == true) View.VISIBLE else View.GONE

        if (TextUtils.isEmpty(data?.name)) {
            itemView?.findViewById<TextView>(R.id.tv_flag)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_space)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_name)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_time)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
        } else {
            // In delete status the flag and spacer stay hidden even when a reply exists.
            itemView?.findViewById<TextView>(R.id.tv_flag)?.visibility = if (data?.isDeleteStatus != true) View.VISIBLE else View.GONE
            itemView?.findViewById<TextView>(R.id.tv_space)?.visibility = if (data?.isDeleteStatus != true) View.VISIBLE else View.GONE

            itemView?.findViewById<TextView>(R.id.tv_name)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_time)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
        }
        itemView?.findViewById<SkinImageView>(R.id.tv_edit_flag)?.isSelected = data?.isSelected == true
        // The listener is replaced on each bind, so a tap reports the item most recently bound to
        // this row.
        itemView?.setOnClickListener({ callback?.call(data) })
    }

}
