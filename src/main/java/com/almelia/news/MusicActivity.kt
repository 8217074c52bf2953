/*
 * Shows and controls the track held by the application-wide music manager on a full-screen player
 * screen. bindListener registers the activity as a MusicCallback and onDestroy removes it; in
 * between, the manager reports status, progress, countdown and the current track, and these
 * refresh the play icon, seek bar, timer label, title, cover and background. Clicks go through
 * onViewClick to manager calls, KTDialogUtils dialogs or article navigation. Changing voice
 * fetches the article detail, saves the choice in MMKV per user, rebuilds the Music and replays
 * it, and `seek` holds the old position until the next STARTED status.
 */
package com.almelia.news

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.model.Article_detail
import com.almelia.news.model.Music
import com.almelia.news.model.RefreshEvent
import com.almelia.news.music.MusicCallback
import com.almelia.news.music.MusicState
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.ViewUtils

import kotlinx.android.synthetic.main.activity_music.*

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class MusicActivity : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils, MusicCallback {
    override fun setActivityContentView() {

        isNeedFloadView = false
        setContentView(R.layout.activity_music)
    }


    /**
     * Comes from the "KEY_Type" extra and picks what tv_article does: 3 always opens the article,
     * while 2 and 1 may post a RefreshEvent back to the earlier screen and close instead.
     */
    var type: Int = 3
    /**
     * Seek bar percentage saved before a voice change; nonzero means a seek is pending, and
     * onPlayerStatus applies it once and clears it to 0, so a saved 0 is never reapplied.
     */
    var seek: Int = 0
    /**
     * Picked by audioId modulo the array size, so the background alternates between the two
     * drawables from one track to the next.
     */
    val bgs = arrayOf(R.drawable.musicactivity_1, R.drawable.musicactivity_3)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the fade-in applies when the activity opens; finish uses
        // the same pair.
        overridePendingTransition(R.anim.alpha_0to1, R.anim.alpha_1to0)
        super.onCreate(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)
    }

    /**
     * Reads the caller's extras, sizes the status bar spacer to the real status bar height, clears
     * both bar backgrounds and shows the track the manager already holds.
     */
    override fun getViews() {
        super.getViews()
        type = intent.getIntExtra("KEY_Type", 3)
        beforeMagId = intent.getIntExtra("magid", 0)
        beforeArticleId = intent.getIntExtra("articleId", 0)
        ViewUtils.setStatusBarTextColor(this, window, false)
        var layoutParams = view_statusbar?.getLayoutParams()
        layoutParams?.height = PhoneManager.getStatusBarHeight(this)
        view_statusbar?.setLayoutParams(layoutParams)
        view_statusbar?.setBackgroundColor(0)
        top_bar?.setBackgroundColor(0)
        mMusic = NewsApplication.instance.musicManger.music
        setData()
    }

    fun setBg() {
        // Example: audioId 5 gives 5 % 2 = 1, so musicactivity_3; with no track the index is 0.
        constraintLayout?.setBackgroundResource(bgs[(if (mMusic != null) mMusic!!.audioId else 0) % bgs.size])
    }

    fun setData() {
        // The background changes only when the shown title differs from the new track's title, so
        // repeated updates for the same track leave it alone; a null track against any shown text
        // also counts as different.
        if (tv_title?.getText()?.toString()?.let { it != mMusic?.articleTitle } == true) {
            setBg()
        }

        tv_title?.setText(mMusic?.articleTitle)
        // A selected TextView is what lets a marquee-ellipsized title scroll.
        tv_title?.setSelected(true)
        ImageLoader.getInstance().displayImage(mMusic?.coverUrl, img_cover, NewsApplication.displayImageOptionsSquare)
    }

    var mMusic: Music? = null
    var seekProgress: Int = 0
    override fun bindListener() {
        super.bindListener()
        // Registering before getCurrentMusic lets any callback that call triggers reach this
        // screen.
        NewsApplication.instance.musicManger.addMusicCallback(this)
        NewsApplication.instance.musicManger.getCurrentMusic()
        RxUtils.rxClick(img_last, this)
        RxUtils.rxClick(img_next, this)
        RxUtils.rxClick(choose_voice, this)
        RxUtils.rxClick(tv_article, this)
        RxUtils.rxClick(tv_speed, this)
        RxUtils.rxClick(img_play, this)
        RxUtils.rxClick(img_back, this)
        RxUtils.rxClick(tv_list, this)
        RxUtils.rxClick(playing_clock, this)
        // Progress is a percentage (onCurrentProgress sets it as current * 100 / duration), and
        // the manager's seekTo receives that percentage only when the drag ends.
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    seekProgress = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                NewsApplication.instance.musicManger.seekTo(seekBar.progress)
            }
        })
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.img_last -> {
                NewsApplication.instance.musicManger.previous()
            }
            R.id.img_play -> {
                NewsApplication.instance.musicManger.playOrPause(mMusic)
            }
            R.id.img_next -> {
                NewsApplication.instance.musicManger.next()
            }
            R.id.tv_list -> {
                var playList = NewsApplication.instance.musicManger.getPlayList()
                // The list may not be loaded yet; a null list shows a wait message and opens no
                // dialog.
                if (playList == null) {
                    ToastUtil.showToast("获取列表数据中请稍后")
                    NewsApplication.instance.musicManger
                    return
                }
                // index is the playlist position cached from the last onPlayerStatus.
                articleList(playList, index, this)
            }
            R.id.choose_voice -> {//语音选择
                changeVoice()
            }
            R.id.img_back -> {
                //返回
                finish()
            }
            R.id.tv_speed -> {
                // The dialog opens at the speed last reported by the manager; the choice goes to
                // the manager and to analytics.
                musicSpeed(this, speed, {
                    NewsApplication.instance.musicManger.setSpeed(it)
                    MobclickAgentUtils.mobclick_music_speed(this, it)
                })
            }
            R.id.playing_clock -> {
                chooseTimer(this, {
                    NewsApplication.instance.musicManger?.setCountdown(it)
                })
            }
            R.id.tv_article -> {//进文章详情
                // Two magazine ids that match both mean "same source", so the screen closes and
                // the earlier one refreshes itself by event; a mismatch opens a new article
                // screen.
                when (type) {
                    3 -> {
                        gotoNewAct()
                    }
                    2 -> {//杂志文章列表
                        if (beforeMagId == mMusic?.magId) {
                            EventBus.getDefault().post(RefreshEvent(100051, beforeMagId, mMusic?.articleId))
                            finish()
                        } else {
                            gotoNewAct()
                        }
                    }
                    1 -> {//文章详情解析里
                        if (beforeMagId == mMusic?.magId) {//magid相同
                            // magId 0 marks a standalone article, so only a matching articleId
                            // counts as the same article; with the default extras of 0 the magIds
                            // always match.
                            if (mMusic?.magId == 0) {
                                if (mMusic?.articleId == beforeArticleId) {
                                    EventBus.getDefault().post(RefreshEvent(100052, beforeMagId, mMusic?.articleId))
                                    finish()
                                } else {
                                    gotoNewAct()
                                }
                            } else {
                                EventBus.getDefault().post(RefreshEvent(100052, beforeMagId, mMusic?.articleId))
                                finish()
                            }
                        } else {
                            gotoNewAct()
                        }
                    }
                }

            }
        }
    }

    fun gotoNewAct() {
        // A true comparison implies mMusic is non-null, so articleId!! is reached only with a
        // track present.
        if (mMusic?.magId == 0) {
            ActUtil.getNewsDetailsDataForStart(
                this@MusicActivity,
                mMusic?.articleId!!,
                1,
                null
            )
            finish()
        } else {
            mMusic?.let { music ->
                ActUtil.startArticleWithMag(this@MusicActivity, music.articleId, music.magId, true, false) {
                    if (it == 1) {
                        finish()
                        return@startArticleWithMag
                    }
                    ToastUtil.showToast(getString(R.string.no_net))
                }
            } ?: ToastUtil.showToast(getString(R.string.no_net))
        }
    }

    /**
     * Cached from the last onPlayerStatus so the speed and list dialogs open at the current
     * values.
     */
    var speed: Float = 1.0f
    var index: Int = 0
    /**
     * Ids of the article and magazine the caller was showing, read from the intent and compared in
     * the tv_article branch.
     */
    var beforeArticleId = 0
    var beforeMagId = 0
    /**
     * The label shows the speed as, e.g., "1.0X"; PREPARED and STARTED show the pause icon, every
     * other state shows play.
     */
    override fun onPlayerStatus(status: Int, speed: Float, index: Int) {
        this.speed = speed
        this.index = index
        tv_speed?.setText("${speed}X")
        when (status) {
            MusicState.STATE_PREPARED, MusicState.STATE_STARTED -> {
                img_play.setImageResource(R.drawable.music_suspended)
            }
            else -> {

                img_play.setImageResource(R.drawable.music_play)
            }
        }
        Log.d("TAG", "onPlayerStatus: ${status}")
        // The pending seek from a voice change waits for STARTED because the new source must be
        // playing before the position can be set.
        if (seek != 0 && status == MusicState.STATE_STARTED) {
            NewsApplication.instance.musicManger.seekTo(seek - 1)
            seek = 0
        }

    }

    /**
     * Left empty so the base class does not alter the status bar text color here.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {

    }

    /**
     * Ignores both colors and only makes the status bar translucent, so the background drawable
     * shows behind it.
     */
    override fun changeStatusBarColor(light: Int, dark: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun fitSystemWindow() {
    }


    /**
     * Both values are milliseconds and are shown as seconds; example: 30000 of 120000 puts the bar
     * at 25. A duration of 0 throws ArithmeticException in the integer division.
     */
    override fun onCurrentProgress(currentProgress: Int, duration: Int) {
        tv_time?.setText(StringUtils.showTimeString(duration / 1000))
        tv_progress?.setText(StringUtils.showTimeString(currentProgress / 1000))
        seekbar?.setProgress(currentProgress * 100 / duration)
    }

    /**
     * Time is in milliseconds; zero or less hides the label and restores the plain clock icon.
     */
    override fun onCountdown(time: Long) {
        tv_timing?.visibility = if (time <= 0) View.INVISIBLE else View.VISIBLE//定时
        playing_clock?.setImageResource(if (time <= 0) R.drawable.play_clock_seletor else R.drawable.timing_check_selector)
        if (time <= 0) {
            return
        }
        // Under a minute shows seconds, e.g. 45000 gives 45″; otherwise whole minutes, truncated,
        // so 150000 gives 2′.
        if (time < 1000 * 60) {
            val timeSec = time / 1000
            tv_timing?.setText("${timeSec}″")
        } else {
            val time = time / (1000 * 60)
            tv_timing?.setText("${time}′")
        }
    }

    override fun onDuration(duration: Int) {
        tv_time?.setText(StringUtils.showTimeString(duration / 1000))
    }

    /**
     * Replaces the shown track, for example after next, previous or a list pick, and refreshes the
     * title, cover and background.
     */
    override fun onCurrentMusic(music: Music?) {
        Log.d("TAG", "onCurrentMusic1: $seek")
        mMusic = music
        setData()
    }

    override fun onPlayerMode(mode: Int) {
    }

    override fun onBufferingPercent(percent: Int) {
    }

    fun changeVoice() {//切换音色
        //        切换当前播放的  mMusic
        val kv = MMKV.mmkvWithID(GlobleData.user.id.toString())
        // Stored zero-based, while the dialog returns a one-based choice with 0 meaning no new
        // choice.
        var voiceType = kv.getInt("voice_type", 0)
        val params = RequestParams()
        params.put("articleId", mMusic?.articleId)
        HttpUtil.get(
                API.API_GET_article_detail, params,
                object : CustomerJsonHttpResponseHandler<Article_detail>() {
                    override fun onSuccess(statusCode: Int, headers: Array<Header>?,
                                           response: String?, response_has_fliter: Article_detail?) {
                        Log.d("TAG", "onSuccess: $response")
                        val articleAudioVoiceList = response_has_fliter?.articleAudioVoice?.articleAudioVoiceList
                        // With fewer than two voices the dialog opens in mode 1 with an empty
                        // action, so nothing is switched.
                        if (articleAudioVoiceList == null || response_has_fliter?.articleAudioVoice?.articleAudioVoiceList?.size!! < 2) {
                            //            传个弹框
                            chooseVoice(1, 0, this@MusicActivity, {
                            })
                        } else {
                            chooseVoice(0, voiceType, this@MusicActivity, {
                                // Example: stored 0, user picks 2, so 1 is saved and list entry 1
                                // is played; picking the stored voice again does nothing.
                                if (it != 0 && !voiceType.equals(it - 1)) {
                                    kv.putInt("voice_type", it - 1)
                                    val playList = NewsApplication.instance.musicManger.getPlayList()
                                    var progress = seekbar.progress
                                    seek = progress
                                    Log.d("TAG", "onCurrentMusic: $seek")
                                    // The manager's changeVoice runs only for a missing or
                                    // multi-item playlist, and the same condition with size 1 then
                                    // clears magId.
                                    if (playList == null || playList.size > 1) {

                                        NewsApplication.instance.musicManger.changeVoice()
                                    }
                                    val bean = response_has_fliter?.articleAudioVoice?.articleAudioVoiceList?.get(it - 1)
                                    val s = bean?.audioUrl
                                    val articleTitle = response_has_fliter?.articleAudioVoice?.articleTitle
                                    val coverUrl = response_has_fliter?.articleAudioVoice?.coverUrl
                                    val cover = response_has_fliter?.articleAudioVoice?.cover
                                    val articleId = response_has_fliter?.articleAudioVoice?.articleId
                                    val id = bean?.id
                                    val magId = response_has_fliter?.articleAudioVoice?.magId
                                    mMusic = Music(s, articleTitle, coverUrl, cover, articleId!!, id!!, magId!!)
                                    if (playList == null || playList.size == 1) {
                                        mMusic?.magId = 0
                                    }
                                    Log.d("TAG", "onSuccess: ${mMusic}")
                                    NewsApplication.instance.musicManger?.playOrPause(mMusic)
                                }
                            })
                        }
                    }

                    override fun onFailure(statusCode: Int, headers: Array<Header>?,
                                           throwable: Throwable?, response: String?, jsonHome: Article_detail?) {
                        ToastUtil.showToast(getString(R.string.no_net))

                    }

                    // An unparseable body yields an empty Article_detail instead of failing, so
                    // onSuccess still runs on it.
                    @Throws(Throwable::class)
                    override fun parseResponse(responseBody: String?, isFailure: Boolean): Article_detail {
                        return try {
                            JSonHelper.DeserializeJsonToObject(Article_detail::class.java, responseBody)

                        } catch (e: Exception) {
                            Article_detail()
                        }

                    }


                }, this)

    }

    /**
     * Plays the same fade as onCreate on every close, including the finish calls after navigation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_0to1, R.anim.alpha_1to0)
    }

    /**
     * Unregisters so the manager stops sending updates to a destroyed activity and its views.
     */
    override fun onDestroy() {
        NewsApplication.instance.musicManger.removeMusicCallback(this)
        super.onDestroy()
    }
}
