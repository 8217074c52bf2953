/*
 * Header for a topic's detail page that fills in a title, cover image, stats line and content
 * text, and embeds a TopicRedBlueView for voting. Only the constructor that takes a callback
 * inflates the layout; it then hands the callback to the inner vote view and sets isNeedSend so
 * successful votes are also broadcast. setData and setRl forward to that inner view, and each
 * lookup uses a safe call, so a missing child is skipped.
 */
package com.almelia.news.customview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.R
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Topics
import com.almelia.news.util.Callback

class TopicdetailsTopView : ConstraintLayout {

    /**
     * Calls the one-argument constructor first, which inflates nothing, then inflates, so the
     * children exist before the vote view is wired.
     */
    constructor(context: Context, voteCallBack: Callback<Int>) : this(context) {
        this.init(context)
        findViewById<TopicRedBlueView>(R.id.topicRedBlueView)?.voteCallBack = voteCallBack
        findViewById<TopicRedBlueView>(R.id.topicRedBlueView)?.isNeedSend = true
    }

    /**
     * Used alone, this leaves the view empty: each findViewById in setData returns null and the
     * safe calls skip.
     */
    constructor(context: Context) : super(context) {

    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.item_top_topicdetails, this)
    }


    @SuppressLint("SetTextI18n")
    fun setData(data: Topics.TopicBean) {
        findViewById<TopicRedBlueView>(R.id.topicRedBlueView)?.setData(data)
        findViewById<SkinImageView>(R.id.img_cover)?.visibility = View.VISIBLE
        // The cover is loaded by the shared ImageLoader instance from the topic's image URL.
        findViewById<SkinImageView>(R.id.img_cover)?.let { ImageLoader.getInstance().displayImage(data.imgUrl, it) }
        findViewById<TextView>(R.id.tv_title)?.text = data.title
        val sb = StringBuilder()
        // Builds one line from likeCount and userCount, joined by " | ".
        sb.append(data.likeCount.toString() + "人关注").append(" | ").append(data.userCount.toString() + "人参与讨论")
        findViewById<TextView>(R.id.tv_num)?.text = sb.toString()
        setImgs(data)
        findViewById<TextView>(R.id.tv_content)?.text = data.content
    }

    fun setRl(voteType: Int) {
        // Redraws the vote bar with compulsory false; the inner view uses its own stored counts.
        findViewById<TopicRedBlueView>(R.id.topicRedBlueView)?.setRl(false, voteType)
    }

    /**
     * Hides all five image slots each time a topic is set.
     */
    private fun setImgs(data: Topics.TopicBean) {

        findViewById<SkinImageView>(R.id.img01)?.visibility = View.GONE
        findViewById<SkinImageView>(R.id.img02)?.visibility = View.GONE
        findViewById<SkinImageView>(R.id.img03)?.visibility = View.GONE
        findViewById<SkinImageView>(R.id.img04)?.visibility = View.GONE
        findViewById<SkinImageView>(R.id.img05)?.visibility = View.GONE
    }
}
