/*
 * Shows a two-sided topic vote as two panes whose widths and percentage labels reflect the
 * positive and negative counts, and sends a vote when a pane is tapped. setData copies the counts
 * from a topic and writes the percentages. After layout, it measures half the container width into
 * dW and sizes rl01 from it. Tapping rl01 or rl02 calls postVote with 1 or 2. A successful reply
 * goes through refreshData and then setRl, which recomputes the labels and animates rl01 to its
 * new width; setRl relies on dW having been set by setData's posted step.
 */
package com.almelia.news.customview

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Topics
import com.almelia.news.model.Vote
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import com.loopj.android.http.RequestParams

/**
 * Keeps the last known counts and the user's vote in fields, so setRl can redraw after a vote
 * without being given a topic object.
 */
class TopicRedBlueView : RelativeLayout {
    var topicId: Int = 0
    var anim: ValueAnimator? = null
    /**
     * Half the width of relativeLayout in pixels, set only inside setData's posted runnable;
     * rl01's width is 0.8, 1.0 or 1.2 times this, and it stays 0 until that runnable has run.
     */
    var dW: Float = 0f
    var negativeCount: Int = 0
    var positiveCount: Int = 0
    /**
     * The user's vote on this topic, where 0 means no vote yet; postVote sends nothing unless it
     * is 0.
     */
    var mVoteType: Int = 0
    /**
     * The layout params object of rl01 itself; widths are written into it and then assigned back
     * so the pane is laid out again.
     */
    var wParms: ViewGroup.LayoutParams? = null
    /**
     * When true, a successful vote is also posted as a RefreshEvent on the default EventBus.
     */
    var isNeedSend: Boolean = false
    var isValue: Boolean = false
    /**
     * Invoked with the vote type at the start of every setRl call.
     */
    var voteCallBack: Callback<in Int>? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
        // Stays -1 until refreshData copies a topic id in.
        this.topicId = -1
    }

    private fun init(context: Context) {
        // The layout must be inflated before initRl, because initRl looks up its children.
        View.inflate(context, R.layout.view_topicdetails, this)
        this.initRl()
    }

    private fun initRl() {
        // Captured once so that every later width change reuses the same params object.
        this.wParms = this.findViewById<ConstraintLayout>(R.id.rl01).layoutParams
        // rl01 votes with type 1 and rl02 with type 2; postVote decides whether a tap is acted on.
        RxUtils.rxClick(this.findViewById<ConstraintLayout>(R.id.rl01)) {
            this.postVote(1)
        }
        RxUtils.rxClick(this.findViewById<ConstraintLayout>(R.id.rl02)) {
            this.postVote(2)
        }

        if (this.findViewById<RelativeLayout>(R.id.relativeLayout) != null) {
            // The block stays hidden until setData has sized the bar.
            this.findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.INVISIBLE
        }
    }

    fun setData(data: Topics.TopicBean) {
        // Fields are filled first so mVoteType is current when the posted runnable reads it.
        this.refreshData(data)
        if (this.findViewById<RelativeLayout>(R.id.relativeLayout) != null) {
            this.findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.INVISIBLE
        }
        // Only voteStatus 1 shows the vote block; any other value hides it with GONE in the else
        // branch.
        if (data.voteStatus == 1) {
            try {
                if (this.findViewById<TextView>(R.id.topic01_title) != null) {
                    this.findViewById<TextView>(R.id.topic01_title).text = data.positiveContent
                }
                if (data.positiveCount == 0) {
                    if (this.findViewById<TextView>(R.id.topic01_num) != null) {
                        this.findViewById<TextView>(R.id.topic01_num).text = "0%"
                    }
                } else {
                    if (this.findViewById<TextView>(R.id.topic01_num) != null) {
                        // The positive share is an integer percent, truncated: 3 positive and 1
                        // negative gives 75%, and 1 and 2 gives 33%.
                        this.findViewById<TextView>(R.id.topic01_num).text = (data.positiveCount * 100f / (data.positiveCount + data.negativeCount)).toInt().toString() + "%"
                    }
                }

                if (this.findViewById<TextView>(R.id.topic02_title) != null) {
                    this.findViewById<TextView>(R.id.topic02_title).text = data.negativeContent
                }
                if (data.negativeCount == 0) {
                    if (this.findViewById<TextView>(R.id.topic02_num) != null) {
                        this.findViewById<TextView>(R.id.topic02_num).text = "0%"
                    }
                } else {
                    if (this.findViewById<TextView>(R.id.topic02_num) != null) {
                        // The negative share is 100 minus the truncated positive share, so the two
                        // add to 100: 1 and 2 gives 33% and 67%, and 0 and 5 gives 0% and 100%.
                        this.findViewById<TextView>(R.id.topic02_num).text = (100 - (data.positiveCount * 100f / (data.positiveCount + data.negativeCount)).toInt()).toString() + "%"
                    }

                }
                // With no votes both labels were set to 0% above, and no division ran; here they
                // are overwritten with an even split.
                if (data.negativeCount == 0 && data.positiveCount == 0) {
                    if (this.findViewById<TextView>(R.id.topic01_num) != null) {
                        this.findViewById<TextView>(R.id.topic01_num).text = "50%"
                    }
                    if (this.findViewById<TextView>(R.id.topic02_num) != null) {
                        this.findViewById<TextView>(R.id.topic02_num).text = "50%"
                    }
                }
                if (this.findViewById<RelativeLayout>(R.id.relativeLayout) != null) {
                    // Posted so the width is read after layout, when relativeLayout has a measured
                    // width.
                    this.findViewById<RelativeLayout>(R.id.relativeLayout).post({
                        // For a 600 px wide container dW is 300, so rl01 becomes 300, 360 or 240
                        // px.
                        this.dW = (this.findViewById<RelativeLayout>(R.id.relativeLayout).width / 2).toFloat()
                        this.setAlphaView(mVoteType)
                        // Without a user vote the panes stay equal and setAlphaView hides the
                        // percentages; after a vote the leading side gets the wider pane.
                        if (mVoteType == 0) {
                            if (this.wParms != null) {
                                this.wParms!!.width = (this.dW * 1.0f).toInt()
                            }
                        } else {
                            if (data.positiveCount > data.negativeCount) {
                                if (this.wParms != null) {
                                    this.wParms!!.width = (this.dW * 1.2f).toInt()
                                }
                            } else if (data.positiveCount < data.negativeCount) {
                                if (this.wParms != null) {
                                    this.wParms!!.width = (this.dW * 0.8f).toInt()
                                }
                            } else {
                                if (this.wParms != null) {
                                    this.wParms!!.width = (this.dW * 1.0f).toInt()
                                }
                            }
                        }
                        // Reassigning the params makes rl01 lay out again at the new width.
                        this.findViewById<ConstraintLayout>(R.id.rl01).layoutParams = this.wParms
                        if (this.findViewById<RelativeLayout>(R.id.relativeLayout) != null) {
                            // Shown only now, so the bar never appears at its unsized width.
                            this.findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.VISIBLE
                        }
                    })
                }
            } catch (e: Exception) {

            }
        } else {
            if (this.findViewById<RelativeLayout>(R.id.relativeLayout) != null) {
                this.findViewById<RelativeLayout>(R.id.relativeLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Null input leaves every field unchanged, for example when a vote reply carries no topic.
     */
    fun refreshData(data: Topics.TopicBean?) {
        if (data != null) {
            this.topicId = data.id
            this.positiveCount = data.positiveCount
            this.negativeCount = data.negativeCount
            this.mVoteType = data.userVoteType
        }
    }

    /**
     * Redraws from the stored counts, not from an argument, so refreshData must run first for new
     * numbers to appear.
     */
    fun setRl(compulsory: Boolean, voteType: Int?) {
        // The callback fires before anything is redrawn, even when the bar does not move.
        voteCallBack?.call(voteType)
        if (this.positiveCount == 0) {
            if (this.findViewById<TextView>(R.id.topic01_num) != null) {
                this.findViewById<TextView>(R.id.topic01_num).text = "0%"
            }
        } else {
            if (this.findViewById<TextView>(R.id.topic01_num) != null) {
                this.findViewById<TextView>(R.id.topic01_num).text = (positiveCount * 100f / (positiveCount + negativeCount)).toInt().toString() + "%"
            }
        }
        if (this.negativeCount == 0) {
            if (this.findViewById<TextView>(R.id.topic02_num) != null) {
                this.findViewById<TextView>(R.id.topic02_num).text = "0%"
            }
        } else {
            if (this.findViewById<TextView>(R.id.topic02_num) != null) {
                this.findViewById<TextView>(R.id.topic02_num).text = (100 - (this.positiveCount * 100f / (this.positiveCount + this.negativeCount)).toInt()).toString() + "%"
            }
        }
        if (this.negativeCount == 0 && this.positiveCount == 0) {
            if (this.findViewById<TextView>(R.id.topic01_num) != null) {
                this.findViewById<TextView>(R.id.topic01_num).text = "50%"
            }
            if (this.findViewById<TextView>(R.id.topic02_num) != null) {
                this.findViewById<TextView>(R.id.topic02_num).text = "50%"
            }
        }
        // While an earlier width animation is still running, only the labels change; the new
        // target width is dropped.
        if (this.anim != null && this.anim!!.isRunning) {
        } else {
            if (this.wParms != null) {
                this.anim?.cancel()
                val startWidth = this.wParms!!.width
                val endWidth: Int

                // The side with more votes gets the wider bar
                if (voteType == null || voteType != 0) {
                    // The second test is reached only when positive is not below negative, so it
                    // holds only when the two counts are equal.
                    endWidth = if (this.positiveCount < this.negativeCount) {
                        (this.dW * 0.8f).toInt()
                    } else if (this.positiveCount <= this.negativeCount) {
                        (this.dW * 1.0f).toInt()
                    } else {
                        (this.dW * 1.2f).toInt()
                    }
                } else {
                    // A vote type of 0 resets to equal panes, matching the no-vote case in
                    // setData.
                    endWidth = (this.dW * 1.0f).toInt()
                }
                // No animation starts when the width is already right, so the alpha is applied
                // here instead of in onAnimationStart.
                if (startWidth == endWidth) {
                    this.setAlphaView(voteType)
                } else {
                    // Animates rl01 from its current width to its target over 500 ms, for example
                    // from 300 to 360 after the positive side takes the lead.
                    this.anim = ValueAnimator.ofInt(startWidth, endWidth)
                    this.anim?.setDuration(500)
                    this.anim?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            // The alpha changes as soon as the animation begins, not when it ends.
                            this@TopicRedBlueView.setAlphaView(voteType)
                        }


                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    this.anim?.addUpdateListener {
                        if (this.wParms != null) {
                            // Each frame writes the animated int into the shared params and
                            // reassigns them, so rl01 is laid out again.
                            this.wParms!!.width = it.animatedValue as Int
                        }

                        this.findViewById<ConstraintLayout>(R.id.rl01).layoutParams = this.wParms
                    }
                    this.anim?.start()
                }

            }
        }
    }

    /**
     * Type 0 keeps both panes opaque and hides both percentages. Type 1 dims rl02. Null, 2 and any
     * other value dim rl01. Percentages show for every type except 0.
     */
    private fun setAlphaView(voteType: Int?) {
        when {
            voteType == 0 -> {
                findViewById<ConstraintLayout>(R.id.rl01)?.alpha = 1f
                findViewById<ConstraintLayout>(R.id.rl02)?.alpha = 1f
                findViewById<TextView>(R.id.topic01_num)?.alpha = 0f
                findViewById<TextView>(R.id.topic02_num)?.alpha = 0f
            }
            voteType == 1 -> {
                findViewById<ConstraintLayout>(R.id.rl01)?.alpha = 1f
                findViewById<ConstraintLayout>(R.id.rl02)?.alpha = 0.5f
                findViewById<TextView>(R.id.topic01_num)?.alpha = 1f
                findViewById<TextView>(R.id.topic02_num)?.alpha = 1f
            }
            else -> {
                findViewById<ConstraintLayout>(R.id.rl01)?.alpha = 0.5f
                findViewById<ConstraintLayout>(R.id.rl02)?.alpha = 1f
                findViewById<TextView>(R.id.topic01_num)?.alpha = 1f
                findViewById<TextView>(R.id.topic02_num)?.alpha = 1f
            }
        }
    }

    /**
     * Returns true once the request is sent, and false when the user is not logged in, has already
     * voted, or a request is still pending. The visible progress bar marks a pending request, so
     * every reply path hides it again.
     */
    fun postVote(voteType: Int): Boolean {
        if (!UserUtil.isLogin(true, this.context)) {
            return false
        }
        // A nonzero mVoteType means a vote is already recorded, so further taps do nothing.
        if (this.mVoteType != 0) {
            return false
        }
        if (findViewById<ProgressBar>(R.id.pic_pb) != null) {
            if (findViewById<ProgressBar>(R.id.pic_pb).visibility == View.VISIBLE) {
                return false
            }
        }

        if (findViewById<ProgressBar>(R.id.pic_pb) != null) {
            // Showing the bar also blocks further taps until a reply arrives.
            findViewById<ProgressBar>(R.id.pic_pb).visibility = View.VISIBLE
        }
        val pramas = RequestParams()
        pramas.put("topicId", this.topicId)
        pramas.put("voteType", voteType)
        HttpUtil.post(API.API_POST_vote, pramas, object : CustomerJsonHttpResponseHandler<Vote?>() {
            // If parsing fails, an empty Vote is returned instead of null, and onSuccess then
            // decides by its status field.
            override fun parseResponse(responseString: String?, isFailure: Boolean): Vote? {
                try {
                    return JSonHelper.DeserializeJsonToObject(Vote::class.java, responseString) as Vote
                } catch (e: Exception) {
                }
                return Vote()
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String, response: Vote?) {
                if (findViewById<ProgressBar>(R.id.pic_pb) != null) {
                    findViewById<ProgressBar>(R.id.pic_pb).visibility = View.GONE
                }
                if (response != null && response!!.status == 1) {
                    ToastUtil.showToast("投票成功")
                    // The returned topic is stamped with the vote type just sent, so refreshData
                    // stores it in mVoteType and later taps are refused.
                    response?.topic?.userVoteType = voteType
                    this@TopicRedBlueView.refreshData(response?.topic)
                    // setRl runs after refreshData, so it draws the server's new counts.
                    this@TopicRedBlueView.setRl(false, voteType)
                    if (this@TopicRedBlueView.isNeedSend) {
                        // The updated topic is broadcast to other subscribers along with a fixed
                        // event code.
                        EventBus.getDefault().post(RefreshEvent(100043, response.topic))
                    }
                } else {
                    ToastUtil.showToast("投票失败了哦~")
                }
            }

            // On a network or HTTP failure the progress bar is hidden so the user can tap again,
            // and no field changes.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, rawData: String?, errorResponse: Vote?) {
                if (findViewById<ProgressBar>(R.id.pic_pb) != null) {
                    findViewById<ProgressBar>(R.id.pic_pb).visibility = View.GONE
                }
                ToastUtil.showToast("投票失败了哦~")
            }
        }, this.context)
        return true
    }
}
