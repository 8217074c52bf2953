/*
 * Shows the table of contents of one magazine issue, passed in as the "data" extra, and lets the
 * user open articles, buy the issue, add it to the bookshelf, and download or delete it for
 * offline reading. getViews reads the intent flags, builds the catalogue adapter and calls
 * getData. For a downloaded issue getData first shows the saved column file, and in most cases it
 * then also asks the server. setDatas flattens the reply into the datas list shown by the adapter,
 * and setAllList builds the reading list handed to the reader screens. mMagData, isDownload,
 * isFavorite and the download state fields are shared by network callbacks, EventBus events and
 * click handlers, and each of these redraws its part of the screen from them.
 */
package com.almelia.news

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.Bookshelf
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.MagazineType3Top
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.MagazineCatalogueAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.BookShelfCacheUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SPUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.downloadmag.PackageDownloadManager
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements RxUtils.OnClickInterf so that every view registered with RxUtils.rxClick(view, this)
 * lands in onViewClick, and KTDialogUtils for the confirmDialog and confirmcancelDialog prompts
 * used by the download and bookshelf actions.
 */
class MagzineDetailsActivity : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils {
    /**
     * The issue being shown. It is read from the intent, and after a successful server reply it is
     * replaced by detail.mag when that is non-null, with the free and bought flags copied over
     * from the reply.
     */
    var mMagData: All_mag_page.MagListBean? = null
    /**
     * Handle of the coroutine started by delDown. It is kept so that a second delete request is
     * ignored while the first one is still running.
     */
    var delJob: Job? = null
        get() = field

    /**
     * True when the intent carries KEY_Tag set to true. In this mode the close label replaces the
     * back button, catalogue taps are ignored and the continue-reading entries are never shown.
     */
    var isPreview = false
    var nameStr: StringBuilder? = null
    /**
     * Nullable flag for reading the issue from local files. Because it is only ever tested with ==
     * true or == false, a null value takes neither branch of those checks.
     */
    var isDownload: Boolean? = false

    var eventStyle: String? = null
    /**
     * 1 * 60 * 30 = 1800. hideCover compares it with a difference of System.currentTimeMillis
     * values, so the cover stays at least 1800 ms after creatTime.
     */
    var minTime = (1 * 60 * 30).toLong()
    var adapter: MagazineCatalogueAdapter? = null
    /**
     * Mixed rows for the adapter: column headers, ArticlesBean rows and MagazineType3Top rows.
     * After getViews it is never reassigned; it is only cleared and refilled before
     * notifyDataSetChanged.
     */
    var datas: ArrayList<Any>? = null
    /**
     * Flat article list built by ActUtil.getNewsAllList. The reader screens receive it together
     * with an index into it, so the index must come from this same list.
     */
    var allList: ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>? = null
    /**
     * MMKV store named after the issue id. setDatas writes one float per article id into it, -1f
     * or 0f, depending on the server's isRead flag.
     */
    private var mmkv: MMKV? = null
    /**
     * Only ever assigned 0, so every pageNo == 0 check in getData passes and each load clears and
     * rebuilds datas.
     */
    var pageNo: Int = 0

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always asks the base class for the changed status bar text
        // colour.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        // The issue must be read here, before getViews runs, because getViews and getIntentData
        // depend on mMagData.
        mMagData = intent.getSerializableExtra("data") as All_mag_page.MagListBean?
        setContentView(R.layout.activity_magzinedetails)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Any saved state marks the instance as restored. onRestoreInstanceState reads the flag
        // back so the cover is hidden without its fade.
        outState.putBoolean("KEY_Tag", true)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            // Stored in the field so that a later hideCover call also skips the animation.
            isSaveInstanceState = savedInstanceState.getBoolean("KEY_Tag")
            if (isSaveInstanceState) {
                // The cover is hidden directly here because it may otherwise still be visible from
                // a cover layout shown before the restore.
                val rl = findViewById<ConstraintLayout?>(R.id.constraintLayout_cover)
                rl?.setVisibility(View.GONE)
            }
        }
    }

    var isSaveInstanceState = false

    override fun onNewIntent(data: Intent?) {
        super.onNewIntent(data)
        // Compares with the extra of the intent passed in, so only a different magazine is
        // loaded.
        if (mMagData?.id == (data?.getSerializableExtra("data") as All_mag_page.MagListBean?)?.id) {
            //相同data
            return
        }
        // Only reached for a different issue. It re-reads the flags, cover, MMKV store and
        // download state for the new issue, then reloads it with the loading view shown.
        mMagData = data?.getSerializableExtra("data") as All_mag_page.MagListBean?
        getIntentData(data)
        getData(true, true)
    }

    private fun getIntentData(intent: Intent?) {
        // Same key name as the saved-state flag, but here it is read from the intent and sets
        // preview mode.
        isPreview = intent?.getBooleanExtra("KEY_Tag", false) == true
        isDownload = intent?.getBooleanExtra("isDownload", false)
        eventStyle = intent?.getStringExtra("eventStyle")
        // A KEY_Type of 1 shows the cover overlay, and it needs mMagData to pick the image.
        if (intent?.getIntExtra("KEY_Type", 0) == 1 && mMagData != null) {
            //有封面
            val rl = findViewById<ConstraintLayout>(R.id.constraintLayout_cover)
            rl?.setVisibility(View.VISIBLE)
            val imgCover = findViewById<SkinImageView>(R.id.img_cover)
            // A placeholder drawable is set first, so an image from an earlier issue is not left
            // in view while the new one loads.
            imgCover?.setImageDrawable(resources.getDrawable(R.drawable.item_default))
            RxUtils.rxClick(findViewById<ConstraintLayout>(R.id.constraintLayout_cover), this)
            if (isDownload == true) {
                ImageLoader.getInstance().displayImage(
                    ("file://" + FileUtil.getMagPathById(mMagData!!.id)) + File.separatorChar + mMagData?.cover,
                    findViewById<ImageView>(R.id.img_cover),
                    NewsApplication.unImageOnLoadingNoDisplayerOptions
                )
            } else {
                ImageLoader.getInstance().displayImage(
                    mMagData?.coverUrl,
                    findViewById<ImageView>(R.id.img_cover),
                    NewsApplication.unImageOnLoadingNoDisplayerOptions
                )
            }
            // Gives the cover a transition name, so a shared-element transition that uses the name
            // "other" can target it.
            ViewCompat.setTransitionName(findViewById<SkinImageView>(R.id.img_cover), "other")

        } else {
            startGui()
        }

        // Opened before getDownloadData and before the adapter is built in getViews, because both
        // of them use it.
        mmkv = MMKV.mmkvWithID(mMagData?.id.toString())
        (findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.img_magzine01))?.setVisibility(
            View.VISIBLE
        )
        // Must follow the assignment of mMagData, because it looks up the download row by issue
        // id.
        getDownloadData()
    }

    override fun getViews() {
        // Downloaded issues turn off the base class connectivity flag before anything else runs.
        if (isDownload == true) {
            shouldRegisterConnectivetyActition = false
        }
        // Has to run before the adapter is constructed, since the adapter takes isDownload, the
        // issue id and type, and mmkv at construction.
        getIntentData(intent)
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)
            ?.setVisibility(View.GONE)
        setPreView()
        // The click callback decides where a tapped article goes: to the purchase screen when the
        // user may not read it, and otherwise to a reader positioned at the article's index in
        // allList.
        adapter =
            MagazineCatalogueAdapter(this, isDownload, mMagData?.id, mMagData?.magType, mmkv) { bean ->
                if (isPreview) {
                    //预览不走此处
                    return@MagazineCatalogueAdapter
                }
                if (bean == null) {
                    return@MagazineCatalogueAdapter
                }
                // Makes the next onResume rebind the visible rows, so their read state is
                // refreshed after returning from the reader.
                isNeedNotify = true
                var index = allList?.indexOf(bean)
                // An article that is not found in allList opens the reader at the first article.
                if (index == null || index < 0) {
                    index = 0
                }
                if (mMagData?.magType == 3) {
                    // For magType 3 each article is gated on its own. For example, isFree 0,
                    // isPreview 0 and isBuyArticle 0 on an online issue open the purchase screen;
                    // setting any one of the first three to 1, or reading a downloaded issue,
                    // opens the reader.
                    if (bean.isFree != 1 && bean.isPreview != 1 && bean.isBuyArticle == 0 && isDownload == false) {
                        ActUtil.startBuyMagzineAct(this, mMagData, eventStyle, null)
                    } else {
                        ActUtil.startReadNewsDetailsAct(this, allList, index, isDownload == true, mMagData, false)
                    }
                    return@MagazineCatalogueAdapter
                }
                // Article types other than 1, 3, 4 and 6 need the whole issue to be free, bought
                // or downloaded. Both branches open the same list reader once that check passes.
                if (bean.articleType != 1 && bean.articleType != 4 && bean.articleType != 6 && bean.articleType != 3) {
                    //未购买的整本杂志先进入购买页
                    if (mMagData?.isfree != 1 && mMagData?.isBuyMag != 1 && isDownload == false) {
                        ActUtil.startBuyMagzineAct(this, mMagData, eventStyle, null)
                        return@MagazineCatalogueAdapter
                    }
                    ActUtil.startListNewsDetailsAct(
                        this, allList, index, isDownload == true, mMagData?.id ?: 0,
                        null, eventStyle, true, false
                    )
                } else {
                    ActUtil.startListNewsDetailsAct(
                        this, allList, index, isDownload == true, mMagData?.id ?: 0,
                        null, eventStyle, true, false
                    )
                }
            }
        // Created after the adapter, and datas is then handed to it. Later loads only clear and
        // refill these lists.
        datas = ArrayList()
        allList = ArrayList()
        adapter?.datas = datas
        findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(adapter)
        (findViewById<RecyclerView>(R.id.recyclerView)
            ?.getItemAnimator() as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        // Sets up pull-to-refresh on the frame layout.
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(
            object : PtrHandler {
                override fun checkCanDoRefresh(
                    frame: PtrFrameLayout?,
                    content: View?,
                    header: View?
                ): Boolean {
                    // Tests the RecyclerView rather than the content argument, so a pull starts a
                    // refresh only when the list is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame,
                        findViewById<RecyclerView>(R.id.recyclerView),
                        header
                    )
                }

                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    // A pull refresh reloads without the loading view. refreshComplete later ends
                    // the header animation.
                    getData(true, false)
                }
            })
        // Starts the first load. Event subscription comes after it, so events can reach
        // onEventMain only once the lists and adapter exist.
        getData(true, true)
        registerEventBus()
    }

    /**
     * Preview-only top bar and padding changes; nothing is changed when not in preview.
     */
    private fun setPreView() {
        if (isPreview) {
            // Adds dp_130 of bottom padding to the list in preview mode.
            findViewById<RecyclerView>(R.id.recyclerView)?.setPadding(
                0,
                0,
                0,
                resources.getDimension(R.dimen.dp_130).toInt()
            )

            // magType 3 centres img_magzine02 in the top bar, and any other type centres
            // img_magzine01. Each rule is removed before the new one is added, so the image no
            // longer hangs to the right of another view.
            if (mMagData?.magType == 3) {
                var params =
                    findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.img_magzine02)?.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.RIGHT_OF)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.img_magzine02)
                    ?.setLayoutParams(params)
            } else {
                var params =
                    findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.img_magzine01)?.getLayoutParams() as RelativeLayout.LayoutParams
                params.removeRule(RelativeLayout.RIGHT_OF)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.img_magzine01)
                    ?.setLayoutParams(params)
            }
            (findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back))?.setVisibility(
                View.GONE
            )
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.left_text)
                ?.setPadding(
                    resources.getDimension(R.dimen.dp_15).toInt(),
                    0,
                    resources.getDimension(R.dimen.dp_15).toInt(),
                    0
                )
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.left_text)
                ?.setVisibility(View.VISIBLE)
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.left_text)
                ?.setText("关闭")
            findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.left_text)
                ?.setTextColor(resources.getColor(R.color._hightlightToNight))
            RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.left_text), this)
        }
    }

    override fun onDestroy() {
        // Unsubscribes before the base teardown, so no EventBus event reaches a destroyed
        // activity.
        unregisterEventBus()
        super.onDestroy()
    }

    //有阅读记录时显示继续阅读入口
    private fun getVBookReadLog() {
        // Continue-reading entry for magType 3 issues. It reads a per-issue boolean and, when it
        // is set, opens the reader at index 0 with the last argument true.
        if (isPreview) return
        //未购买的不显示
        val i = mMagData?.isfree
        // Returns only for a known issue that is not free, has isBuyMag exactly 0 and is read
        // online; other cases go on to check the read log.
        if (i != 1 && mMagData != null
            && mMagData?.isBuyMag == 0 && isDownload == false
        ) {
            return
        }
        val mmkv = MMKV.mmkvWithID("vbookreadlog")
        // The key is "vbookreadlog_" followed by the issue id, in a store shared by all issues.
        val bool = mmkv.getBoolean("vbookreadlog_" + mMagData?.id, false)
        if (bool) {
            findViewById<TextView>(R.id.tv_goon)?.setVisibility(View.VISIBLE)
            findViewById<SkinImageView>(R.id.img_close)?.setVisibility(View.VISIBLE)
            // The close icon hides only the entry. Nothing is written, so the entry appears again
            // on the next load.
            RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_close)) {
                findViewById<TextView>(R.id.tv_goon)?.setVisibility(View.GONE)
                findViewById<SkinImageView>(R.id.img_close)?.setVisibility(View.GONE)
            }
            RxUtils.rxClick(findViewById<TextView>(R.id.tv_goon)) {
                ActUtil.startReadNewsDetailsAct(this, allList, 0, isDownload == true, mMagData, true)
            }
        }
    }

    private fun getReadlog() {
        // Continue-reading entry for other magazine types. It is shown when the
        // "lastnews_magazine" store holds a positive article id for this issue.
        if (isPreview) return
        val mmkv = MMKV.mmkvWithID("lastnews_magazine")//记录小杂志最后阅读文章id
        val anInt = mmkv?.getInt(mMagData?.id?.toString(), 0)

        if (anInt != null && anInt > 0) {
            findViewById<TextView>(R.id.tv_goon)?.setVisibility(View.VISIBLE)
            findViewById<SkinImageView>(R.id.img_close)?.setVisibility(View.VISIBLE)
            RxUtils.rxClick(findViewById<SkinImageView>(R.id.img_close)) {
                findViewById<TextView>(R.id.tv_goon)?.setVisibility(View.GONE)
                findViewById<SkinImageView>(R.id.img_close)?.setVisibility(View.GONE)
            }
            RxUtils.rxClick(findViewById<TextView>(R.id.tv_goon)) {
                // The id is read again at click time, because the value may have changed while the
                // reader was open after the entry was first shown.
                val mmkv2 = MMKV.mmkvWithID("lastnews_magazine")//记录小杂志最后阅读文章id
                val anInt2 = mmkv2?.getInt(mMagData?.id?.toString(), 0)
                var pos = allList?.indexOfFirst {
                    it?.id == anInt2
                } ?: -1
                // An article id that is not in allList gives -1, which is raised to 0 so the
                // reader opens at the first article.
                var pos1: Int = maxOf(pos, 0)
                ActUtil.startListNewsDetailsAct(
                    this, allList, pos1, isDownload == true, mMagData?.id
                        ?: 0, null, null, true, false
                )
            }
        }
    }

    /**
     * Fades the cover out once it has been visible for minTime. It is called from refreshComplete
     * after every load.
     */
    fun hideCover() {
        if (isSaveInstanceState) {
            //缓存回调时，不播放动画
            val rl = findViewById<ConstraintLayout?>(R.id.constraintLayout_cover)
            rl?.setVisibility(View.GONE)
            return
        }
        // Once a fade has started, animator is set, and later calls do nothing.
        if (animator == null) {
            if (findViewById<ConstraintLayout?>(R.id.constraintLayout_cover)?.visibility == View.GONE) {
                //已隐藏
                return
            }
            // Covers a load that finishes before onResume has recorded the start time.
            if (creatTime == 0L) {
                creatTime = System.currentTimeMillis()
            }
            val now = System.currentTimeMillis()
            // With minTime 1800, a cover shown 500 ms ago waits 1800 - 500 = 1300 ms, and one
            // shown 2000 ms ago fades at once with a delay of 0.
            val hideDelay =
                if ((now - creatTime) > minTime) 0L else Math.abs(
                    minTime - (now - creatTime)
                )
            // The fade is posted on the top bar, so the delay runs on the main thread.
            findViewById<SkinTopBarView>(R.id.top_bar)?.postDelayed({
                animator = ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout?>(R.id.constraintLayout_cover),
                    "alpha",
                    1.0f,
                    0.0f
                )
                animator?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The alpha fade alone would leave the cover in the layout with its click
                        // listener. Making it GONE at the end lets touches reach the list again.
                        findViewById<ConstraintLayout?>(R.id.constraintLayout_cover)?.setVisibility(View.GONE)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                animator?.duration = 500
                animator?.start()
            }, hideDelay)

        }
    }

    /**
     * Shared by hideCover and finish. Being non-null is what tells hideCover a fade has already
     * begun.
     */
    var animator: ObjectAnimator? = null

    override fun onBackPressed() {
        // Routes back presses through finish, so the animator is cancelled and the close
        // transition is used.
        finish()
    }

    /**
     * Time in milliseconds from which minTime is counted. It is set on the first onResume, or on
     * the first hideCover call if that happens earlier.
     */
    var creatTime: Long = 0

    override fun finish() {
        // Stops a fade that is still running, so it does not keep animating the cover of a
        // finishing activity.
        animator?.cancel()
        animator = null
        super.finish()
        // Must follow super.finish so that the custom close animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim)

    }

    /**
     * Ends every load, whether it succeeded, failed or had no network. The pull-to-refresh header
     * is closed 500 ms later.
     */
    public fun refreshComplete() {
        hideCover()
        adapter?.isLoading = false
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {

        try {
            // Each tag picks an action: 100032 and 100004 reload quietly, 100029 rebinds the
            // visible rows, 100008 passes a Boolean to changeSkin, and 100010 carries download
            // progress.
            when (data?.tag) {
                100032, 100004 -> {
                    getData(true, false)
                }
                100029 -> {
                    isNeedNotify = true
                    notifyVisibleItem()
                }

                100008 -> {
                    if (data?.data is Boolean) {
                        changeSkin(data?.data as Boolean)
                    }
                }
                100010 -> {
                    // Download events for other issues are ignored. Any cast failure here is
                    // swallowed by the surrounding catch.
                    var magdown = data?.data as All_mag_page.MagListBean
                    if (magdown.id != mMagData?.id) {
                        //不是本期下载
                        return
                    }
                    mDownloadState = magdown.state
                    mDownloadProgress = magdown.progress
                    // Passes false so that a finished download switches this screen to local
                    // reading.
                    showDownloadState(false)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Download state shown by showDownloadState: 2 means downloaded, 1 means in progress, and any
     * other value shows the plain download label.
     */
    var mDownloadState: Int = 0
    var mDownloadProgress: Int = 0
    /**
     * -1 until a saved row or the server supplies a value; 1 means the issue is on the shelf, and
     * any other value is treated as not on it.
     */
    var isFavorite: Int = -1

    internal fun updateMagisFavorite() {
        // The local database is written only for a logged-in user and a known issue.
        if (mMagData != null && UserUtil.isLogin(false, this)) {
            NewsApplication.dbManager.updateMagisFavorite(mMagData?.id!!, isFavorite)
        }
    }

    private fun getDownloadData() {
        // Restores download progress and shelf state from the local database for a logged-in user.
        // The label is drawn even when no row exists, in which case the state stays 0.
        if (mMagData != null && UserUtil.isLogin(false, this)) {
            var download = NewsApplication.dbManager.getDownloadMag(
                mMagData?.id!!
            )
            if (download != null) {
                mDownloadState = download.state
                mDownloadProgress = download.progress
                isFavorite = download.isFavorite
                // The shelf button is made visible only when a saved row exists; otherwise it
                // waits for the server reply.
                showMagisFavorite()
            }
            showDownloadState(true)
        }
    }

    internal fun showMagisFavorite() {
        // Makes the shelf button visible, then sets its text and selected state from isFavorite ==
        // 1.
        if (findViewById<SkinTextView>(R.id.tv_favorite).getVisibility() != View.VISIBLE) {
            findViewById<SkinTextView>(R.id.tv_favorite).setVisibility(View.VISIBLE)
        }
        if (isFavorite == 1) {
            findViewById<SkinTextView>(R.id.tv_favorite).setText("已加入书架")
            findViewById<SkinTextView>(R.id.tv_favorite).setSelected(true)
        } else {
            findViewById<SkinTextView>(R.id.tv_favorite).setText("加入书架")
            findViewById<SkinTextView>(R.id.tv_favorite).setSelected(false)
        }
    }

    /**
     * isInit is true when the state was restored from the database. Only live updates, with isInit
     * false, switch the screen and adapter into downloaded mode.
     */
    internal fun showDownloadState(isInit: Boolean) {
        if (mMagData == null) {
            return
        }
        if (mDownloadState == 2) {
            //已下载 只显示已下载
            findViewById<SkinTextView?>(R.id.tv_download)?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.magdetails_down2,
                0,
                0
            )
            Log.e("TAG", "showDownloadState: 已下载")

            findViewById<SkinTextView?>(R.id.tv_download)?.setText("已下载")
            if (!isInit) {
                isDownload = true
                adapter?.isDownload = true
            }
        } else if (mDownloadState == 1) {
            // While a download runs, progress is taken from the manager's live task when one
            // exists for this issue. floatPercent is truncated, so 42.7 is shown as "42%".
            if (PackageDownloadManager.getInstance().downloadTasks != null) {
                if (PackageDownloadManager.getInstance().downloadTasks!!
                        .get(mMagData?.id!!) != null
                ) {
                    mDownloadProgress =
                        (PackageDownloadManager.getInstance().downloadTasks!!
                            .get(mMagData?.id!!)!!.floatPercent.toInt())
                }
            }
            findViewById<SkinTextView?>(R.id.tv_download)?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.magdetails_down1,
                0,
                0
            )
            findViewById<SkinTextView?>(R.id.tv_download)?.setText(mDownloadProgress.toString() + "%")
        } else {
            if (mDownloadState == 3 || mDownloadState == 4) {
                findViewById<SkinTextView?>(R.id.tv_download)?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.magdetails_down1,
                    0,
                    0
                )
                findViewById<SkinTextView?>(R.id.tv_download)?.setText("下载")
            } else {
                findViewById<SkinTextView?>(R.id.tv_download)?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.magdetails_down1,
                    0,
                    0
                )
                findViewById<SkinTextView?>(R.id.tv_download)?.setText("下载")
            }
        }
    }

    private fun saveBookSelf(type: Int) {
        // Forwards to getBookSelf, refreshing the cached bookshelf after a shelf change.
        getBookSelf(type)
    }

    private fun getBookSelf(type: Int) {
        val requestParams = RequestParams()
        // Requests the first bookshelf page of 20 entries with magType 0 and stores the reply in
        // BookShelfCacheUtil under type 0.
        requestParams.put("magType", 0)
        requestParams.put("pageNo", 0)
        requestParams.put("pageSize", 20)

        HttpUtil.get(API.API_GET_bookshelf, requestParams, object :
            CustomerJsonHttpResponseHandler<Bookshelf>() {

            override fun parseResponse(responseString: String?, isCache: Boolean): Bookshelf? {
                return try {
                    JSonHelper.DeserializeJsonToObject(
                        Bookshelf::class.java,
                        responseString
                    ) as Bookshelf
                } catch (e: java.lang.Exception) {
                    // A reply that cannot be parsed becomes an empty Bookshelf, which onSuccess
                    // still writes to the cache.
                    Bookshelf()
                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                responseString: String?,
                response: Bookshelf?
            ) {

            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                bookshelf: Bookshelf?
            ) {

                BookShelfCacheUtil.saveCache(mActivity, 0, bookshelf)
            }
        }, mActivity)
    }

    override fun onResume() {
        super.onResume()
        // Records the first visible moment for the cover timer; later resumes keep the original
        // value.
        if (creatTime == 0L) creatTime = System.currentTimeMillis()
        // Rebinds the visible rows only if an article was opened or event 100029 was received
        // since the last refresh.
        notifyVisibleItem()
    }

    var isNeedNotify = false
    fun notifyVisibleItem() {
        if (isNeedNotify) {
            // The flag is cleared before posting, so repeated calls while the delay is pending
            // queue only one refresh.
            isNeedNotify = false
            findViewById<RecyclerView>(R.id.recyclerView)?.postDelayed({
                try {
                    var firstVisibleItem =
                        (findViewById<RecyclerView>(R.id.recyclerView)?.getLayoutManager() as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                    val lastVisibleItem =
                        (findViewById<RecyclerView>(R.id.recyclerView)?.getLayoutManager() as? LinearLayoutManager)?.findLastVisibleItemPosition()
                    if (firstVisibleItem != null && lastVisibleItem != null) {
                        // With rows 2 to 6 on screen, each of rows 2 through 6 is rebound unless
                        // its view type is 1. Errors from a changed list are swallowed.
                        for (i in firstVisibleItem..lastVisibleItem) {
                            if (adapter?.getItemViewType(i) != 1) {
                                adapter?.notifyItemChanged(i)
                            }
                        }
                    }
                } catch (e: Exception) {
                }

            }, 500)
        }
    }

    /**
     * Loads the catalogue. isRefresh is not read here, and isShowDialogTips decides whether the
     * loading view is shown.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isDownload == true && mMagData != null) {
            //下载状态从本地读取数据
            val columnDetail = JSonHelper.LoadFromFile(
                FileUtil.getMagPathById(mMagData!!.id) + File.separatorChar + GlobleData.FILENAME_column_detail,
                Mag_column_detail::class.java
            )
            if (columnDetail != null) {
                if (pageNo == 0) {
                    datas?.clear()
                }
                if (columnDetail?.columnList != null) {
                    setDatas(columnDetail)
                    adapter?.notifyDataSetChanged()
                    setAllList(columnDetail)
                }
                if (datas != null && datas!!.size == 0) {
                    findViewById<TextView>(R.id.tv_nodata)?.setVisibility(View.VISIBLE)
                    ToastUtil.showToast(resources.getString(R.string.no_data))
                } else {
                    findViewById<TextView>(R.id.tv_nodata)?.setVisibility(View.GONE)
                }
                refreshComplete()
            }
        }
        if (isDownload == false) {
            // An online issue with no network only ends the loading state and never sends the
            // request.
            if (isShowNoNet()) {
                //没有网络当做数据加载失败
                refreshComplete()
                return;
            }
        }
        pageNo = 0
        if (isShowDialogTips) {
            // Removes any existing loading view before adding a new one, so repeated loads do not
            // stack them.
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        var params = RequestParams()
        params.put("magId", mMagData?.id)
        // Fetches the issue's columns by magId, on the same flow for both first loads and
        // refreshes.
        HttpUtil.get(API.API_GET_mag_column_detail, params, object :
            CustomerJsonHttpResponseHandler<Mag_column_detail>() {

            override fun parseResponse(responseString: String?, isCache: Boolean): Mag_column_detail? {
                return try {
                    JSonHelper.DeserializeJsonToObject(
                        Mag_column_detail::class.java,
                        responseString
                    ) as Mag_column_detail
                } catch (e: java.lang.Exception) {
                    // A reply that cannot be parsed becomes an empty Mag_column_detail, which is
                    // then judged by the status check in onSuccess.
                    Mag_column_detail()
                }
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                detail: Mag_column_detail?
            ) {
                // Called before anything else, so the cover and loading view are cleared even when
                // the status is not 1.
                refreshComplete()
                if (detail != null && detail.status == 1) {
                    // The server copy of the issue replaces the local one when present, but the
                    // free and bought flags always come from the detail itself.
                    mMagData = detail.mag ?: mMagData
                    mMagData?.isfree = detail.isFree
                    mMagData?.isBuyMag = detail.isBuyMag
                    // Runs before the UI is drawn, so a downloaded issue that the user is no
                    // longer entitled to is treated as online from here on.
                    refreshDownStatus()

                    if (detail.mag != null) {
                        // Only a changed shelf flag triggers the database write and the redraw of
                        // the label.
                        if (isFavorite != detail.mag?.isFavorite) {
                            isFavorite = detail.mag?.isFavorite!!
                            updateMagisFavorite()
                            showMagisFavorite()
                        }

                    }
                    if (mMagData?.isfree != 1 && mMagData?.isBuyMag != 1) {
                        // A locked issue in preview shows an unlock strip naming the series and
                        // issue date; outside preview it shows the bottom bar with the price.
                        if (isPreview) {
                            findViewById<ConstraintLayout>(R.id.rl_bottom)?.setVisibility(
                                View.GONE
                            )
                            findViewById<TextView>(R.id.tv_buy_vbook)?.setVisibility(View.GONE)

                            findViewById<RelativeLayout>(R.id.img_unlock)?.setVisibility(View.VISIBLE)
                            findViewById<RelativeLayout>(R.id.rl_unlock)?.setVisibility(View.VISIBLE)
                            findViewById<TextView>(R.id.tv_unlock_mag)?.let {
                                var sb = StringBuilder("您正在预览")
                                sb.append(if (mMagData?.magType == 2) "《V课》" else "《看天下》")
                                // releaseDate is read as epoch milliseconds and formatted as
                                // year.month.day.
                                var sdf = SimpleDateFormat("yyyy.MM.dd")
                                sb.append(
                                    sdf.format(Date(mMagData?.releaseDate!!.toLong()))
                                ).append("期")
                                it.text = sb
                            }
                            RxUtils.rxClick(findViewById<TextView>(R.id.tv_unlock), this@MagzineDetailsActivity)
                        } else {

                            findViewById<ConstraintLayout>(R.id.rl_bottom)?.setVisibility(
                                View.VISIBLE
                            )
                            findViewById<SkinTextView>(R.id.tv_buy_single)?.let {
                                // price is divided by 100f, so 1250 becomes 12.5 and 1800 becomes
                                // 18.0, before StringUtils.noLastZero formats it ahead of the
                                // fixed text.
                                it.text =
                                    StringUtils.noLastZero((mMagData?.price ?: 0) / 100f) + "元" + " 解锁整本"
                            }
                            findViewById<RelativeLayout>(R.id.img_unlock)?.setVisibility(
                                View.GONE
                            )
                            findViewById<RelativeLayout>(R.id.rl_unlock)?.setVisibility(View.GONE)
                        }
                    } else {
                        // A free or bought issue hides every unlock and buy control.
                        findViewById<RelativeLayout>(R.id.img_unlock)?.setVisibility(
                            View.GONE
                        )
                        findViewById<RelativeLayout>(R.id.rl_unlock)?.setVisibility(View.GONE)
                        findViewById<ConstraintLayout>(R.id.rl_bottom)?.setVisibility(View.GONE)
                        findViewById<TextView?>(R.id.tv_buy_vbook)?.setVisibility(View.GONE)
                    }
                    if (pageNo == 0) {
                        datas?.clear()
                    }
                    if (detail?.columnList != null) {
                        // The list is rebuilt and redrawn before allList, so the continue-reading
                        // entry that setAllList shows matches the new rows.
                        setDatas(detail!!)
                        adapter?.notifyDataSetChanged()
                        setAllList(detail!!)

                    }
                    if (datas != null && datas!!.size == 0) {
                        findViewById<TextView>(R.id.tv_nodata)?.setVisibility(View.VISIBLE)
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<TextView>(R.id.tv_nodata)?.setVisibility(View.GONE)
                    }
                } else {

                    // A failed status shows the reload page only for online issues. A downloaded
                    // issue keeps the list it already loaded from disk.
                    if (isDownload == false && pageNo == 0) {
                        //未下载用户获取不到文章列表需要显示提示页面
                        setReloadViewVisible(SHOHWRELOAD)
                    }

                }
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                responseString: String?,
                detail: Mag_column_detail?
            ) {
                refreshComplete()
                if (isDownload == false && pageNo == 0) {
                    //未下载用户获取不到文章列表需要显示提示页面
                    setReloadViewVisible(SHOHWRELOAD)
                }

            }
        }, this)
    }



    private fun refreshDownStatus() {
        // Drops downloaded mode when the server says the issue is neither free nor bought, so the
        // adapter and the click checks fall back to the online rules.
        if (isDownload == true && mMagData?.isfree != 1 && mMagData?.isBuyMag != 1) {
            isDownload = false
            adapter?.isDownload = false
        }
    }

    /**
     * Appends rows in order: topArticlesOne, topArticlesTwo with its last item marked isLast, then
     * each column.
     */
    private fun setDatas(dataDetails: Mag_column_detail?) {
        if (dataDetails != null) {
            if (dataDetails.topArticlesOne != null && dataDetails.topArticlesOne.size > 0) {
                datas?.addAll(dataDetails.topArticlesOne)
            }
            if (dataDetails.topArticlesTwo != null && dataDetails.topArticlesTwo.size > 0) {
                dataDetails.topArticlesTwo[dataDetails.topArticlesTwo.size - 1].isLast = true;
                datas?.addAll(dataDetails.topArticlesTwo)
            }
            if (dataDetails.columnList != null && dataDetails.columnList.size > 0) {
                for (item in dataDetails.columnList) {
                    if (item == null) {
                        continue
                    }
                    // A column with type id 57 adds a single MagazineType3Top row built from its
                    // first article, and no header row.
                    if (item.columnTypeId == 57) {
                        if (item.articles != null && item.articles.size > 0) {
                            val type3 = MagazineType3Top()
                            type3.articlesBean = item.articles[0]
                            type3.title = item.articles[0]?.title
                            datas?.add(type3)
                        }
                    } else {
                        datas?.add(item)
                        if (item.articles != null && item.articles.size > 0) {
                            var topCount = 0
                            // Pinned articles (top > 0) are skipped. With top values [1, 1, 0, 0],
                            // topCount reaches 2 at i = 2, so article 2 gets isFirst and article 3
                            // gets isLast.
                            for (i in 0..item.articles.size - 1) {
                                if (item.articles[i].top > 0) {
                                    //置顶文章不加入列表
                                    topCount++
                                } else {
                                    item.articles[i].isFirst = (i == topCount)
                                    item.articles[i].isLast = i == item.articles.size - 1
                                    datas?.add(item.articles[i])
                                }
                            }
                        }
                    }
                }
            }
        }
        // Read-state syncing with mmkv happens only when a user is present in GlobleData.
        if (GlobleData.user == null) {
            return
        }
        datas?.let {
            for (i in 0..datas!!.size - 1) {
                val item = datas!![i]
                if (item is Mag_column_detail.ColumnListBean.ArticlesBean) {
                    if (item?.isRead == 1) {
                        // For an article the server marks as read, 0f is written only when no
                        // value is stored yet, so a value already written for that id is kept.
                        var hasOpen = mmkv?.getFloat(item.id.toString(), -1f) ?: -1f
                        if (hasOpen == -1f) {
                            mmkv?.putFloat(item.id.toString(), 0f)
                        }
                    } else {
                        // For an unread article, an online issue resets the stored value to -1f,
                        // while a downloaded issue keeps its local value.
                        if (isDownload == false) {
                            mmkv?.putFloat(item.id.toString(), -1f)
                        }
                    }
                } else if (item is MagazineType3Top) {
                    if (item.articlesBean != null && item?.articlesBean?.isRead == 1) {
                        var hasOpen = mmkv?.getFloat(item.articlesBean?.id?.toString(), -1f) ?: -1f
                        if (hasOpen == -1f) {
                            mmkv?.putFloat(item.articlesBean?.id?.toString(), 0f)
                        }
                    } else {
                        if (isDownload == false) {
                            mmkv?.putFloat(item.articlesBean?.id?.toString(), -1f)
                        }
                    }
                }
            }
        }
    }

    private fun setAllList(datas: Mag_column_detail) {
        // allList is rebuilt from the previous list and the new detail. The continue-reading entry
        // is then chosen by magType.
        allList = ActUtil.getNewsAllList(allList, datas, isDownload == true)
        if (mMagData?.magType == 3) {
            getVBookReadLog()
        } else {
            getReadlog()
        }
    }

    /**
     * 获取期刊名称，用于统计
     */
    fun getNameStr_2(): String? {
        // The name is built once and cached. If building fails, for example because releaseDate or
        // vol is null, nameStr stays null and the next call tries again.
        if (nameStr == null) {
            try {
                val builder = StringBuilder()
                // magType 3 and 4 use the title. Other types use the release date, four spaces,
                // and the volume number wrapped in the fixed prefix and suffix.
                if (mMagData?.magType == 3 || mMagData?.magType == 4) {
                    builder.append(mMagData?.title)
                } else {
                    builder.append(
                        SimpleDateFormat("yyyy.MM.dd")
                            .format((mMagData?.releaseDate?.toLong()!!).toLong())
                    ).append("    ").append("总第")
                        .append(StringUtils.noLastZero(mMagData?.vol?.toFloat()!!))
                        .append("期")
                }
                nameStr = builder
            } catch (e: Exception) {
            }

        }
        return nameStr?.toString()
    }

    override fun bindListener() {
        // Registers the top bar back button, the buy buttons, the shelf button and the download
        // button. All of them are handled in onViewClick.
        var rxClick1 = findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back)
        RxUtils.rxClick(rxClick1, this)
        RxUtils.rxClick(findViewById<SkinTextView?>(R.id.tv_buy), this)
        RxUtils.rxClick(findViewById<SkinTextView?>(R.id.tv_buy_single), this)
        RxUtils.rxClick(findViewById<TextView?>(R.id.tv_buy_vbook), this)
        RxUtils.rxClick(findViewById<SkinTextView>(R.id.tv_favorite), this)
        RxUtils.rxClick(findViewById<SkinTextView?>(R.id.tv_download), this)

    }

    override fun onViewClick(view: View?) {
        var id = view?.id
        when (id) {
            // Any of the close, back or top bar image ids finishes the activity with its close
            // animation.
            R.id.img_magzine03, R.id.left_text, R.id.back -> {
                finish()
            }

            R.id.tv_buy_single -> {
                var typeName = "单本"
                MobclickAgentUtils.mobclick_magazinedetails_purchase(
                    this,
                    mMagData?.magType ?: 0,
                    typeName
                )
                //第三方直接购买
                ActUtil.startBuyMagzineAct(
                    this, mMagData,
                    if (!TextUtils.isEmpty(eventStyle)) eventStyle else "KTX_COLUMN_LIST"
                    , null
                )
            }
            R.id.img_magzine02 -> {
                MobclickAgentUtils.mobclick_magdetail_vip(this, getNameStr_2())
                ActUtil.startSubscriptionHomeAct(this)
            }
            R.id.tv_favorite -> {
                //                        加入书架
                if (!UserUtil.isLogin(true, this) || mMagData == null) {
                    return
                }
                if (isFavorite == 1) {
                    //已加入书架，点击提示取消
                    setBookshelf(false)
                } else {
                    //没有加入书架 点击后加入
                    setBookshelf(true)
                }
            }
            R.id.tv_download -> {
                //                        下载
                if (PermissionsUtils.writeStoragePermissions(this, 1)) return

                if (!UserUtil.isLogin(true, this) || mMagData == null) {
                    return
                }
                // An online issue can be downloaded only when it is free or bought.
                if (isDownload == false && mMagData?.isfree != 1 && mMagData?.isBuyMag != 1) {
                    ToastUtil.showToast("仅付费用户可下载")
                } else {
                    // States 0, 3 and 4 start a download, state 2 offers deletion, and state 1
                    // ignores the click while a download is running.
                    if (mDownloadState == 0 || mDownloadState == 3 || mDownloadState == 4) {
                        //未下载 自动加入书架
                        if (isFavorite != 1) {
                            setBookshelf(true)
                        }
                        // Only the shelf add happens for an issue with isEnd 0; the download
                        // itself is refused.
                        if (mMagData != null && mMagData!!.isEnd == 0) {
                            ToastUtil.showToast("持续更新中，完结后可下载")
                            return
                        }
                        //加入下载队列
                        if (!NetWorkUtils.isWifi(mActivity)) {
                            // On a non-WiFi network, the "Downloadnet" preference must be true.
                            // Otherwise the dialog turns it on and enqueues the download in one
                            // step.
                            var downnet = SPUtils.get(mActivity, "Downloadnet", false) as Boolean
                            if (!downnet) {
                                confirmDialog(mActivity, "设置非WIFI不能下载，是否开启") {
                                    SPUtils.put(mActivity, "Downloadnet", true)
                                    PackageDownloadManager.getInstance().addNew(mMagData)
                                }
                            } else {
                                PackageDownloadManager.getInstance().addNew(mMagData)
                            }
                        } else {
                            PackageDownloadManager.getInstance().addNew(mMagData)
                        }
                        val str = getNameStr_2() + "(下载)"
                        MobclickAgentUtils.mobclick_magdetail_download(this, str)
                    } else if (mDownloadState == 2) {
                        //                                弹出取消 确定对话框
                        confirmDialog(
                            this,
                            "确定要删除已下载内容吗?",
                            "取消",
                            "删除"
                        ) {
                            delDown()
                            MobclickAgentUtils.mobclick_magdetail_download(
                                this,
                                getNameStr_2() + "(删除)"
                            )
                        }
                    }
                }
            }

            R.id.tv_buy_vbook -> {
                var typeName = "单本"
                MobclickAgentUtils.mobclick_magazinedetails_purchase(
                    this,
                    mMagData?.magType ?: 0,
                    typeName
                )
                // Opens the same purchase screen as the single-issue buy button, with the same
                // eventStyle fallback.
                ActUtil.startBuyMagzineAct(
                    this, mMagData,
                    if (!TextUtils.isEmpty(eventStyle)) eventStyle else "KTX_COLUMN_LIST"
                    , null
                )
            }
        }
    }

    private fun delDown() {
        // Ignores the call while an earlier deletion job is still active.
        if (delJob != null && delJob!!.isActive && !delJob!!.isCancelled && !delJob!!.isCompleted) {
            //正在清除中
            return
        }
        removeLoadingView(true)
        addLoadingView()
        // The files are cleared on the IO dispatcher, and the UI is switched back on Main once
        // clearing is done. Being tied to lifecycleScope, the job is cancelled if the activity is
        // destroyed.
        delJob = lifecycleScope.launch(Dispatchers.IO) {
            PackageDownloadManager.getInstance().clearOne(mMagData?.id!!)
            withContext(Dispatchers.Main) {
                removeLoadingView(false)
                // Resets to the not-downloaded state so the button shows the plain download label
                // again.
                mDownloadState = 0
                showDownloadState(false)
            }
        }
    }

    private fun setBookshelf(isAdd: Boolean) {
        // The analytics label adds an add or remove suffix to the issue name from getNameStr_2.
        val str = getNameStr_2() + (if (isAdd) "(加入)" else "(移出)")
        MobclickAgentUtils.mobclick_magdetail_addbookshelf(this, str)
        removeLoadingView(true)
        addLoadingView()
        var params = RequestParams()
        // The issue id is sent as both targetValue and ids; the same params serve the add and the
        // remove request.
        params.put("targetValue", mMagData!!.id)
        params.put("ids", mMagData!!.id)
        var response = object : CustomerJsonHttpResponseHandler<Any>() {

            override fun parseResponse(responseString: String?, isCache: Boolean): Any? {
                // The raw text is returned unparsed; only whether onSuccess or onFailure is called
                // matters here.
                return responseString
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>?,
                responseString: String?,
                result: Any?
            ) {
                removeLoadingView(false)
                // The flag is changed only after the server accepts the request, and the local
                // database, the label and the cached shelf follow it.
                isFavorite = if (isAdd) 1 else 0
                updateMagisFavorite()
                showMagisFavorite()
                saveBookSelf(0)
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                throwable: Throwable?,
                responseString: String?,
                result: Any?
            ) {
                removeLoadingView(false)
            }
        }
        if (isAdd) {
            HttpUtil.post(API.API_POST_add_bookshelf, params, response, this)
        } else {
            // Removal needs confirmation. Confirming sends the delete request and also deletes the
            // downloaded files through delDown.
            confirmcancelDialog(
                this,
                "确定要移出书架吗?",
                "取消",
                "移出书架",
                "移出书架将同步删除下载内容"
            ) { result ->
                if (result == 1) {
                    HttpUtil.delete(API.API_DEL_remove_bookshelf, params, response, this)
                    delDown()
                } else {
                    // The cancel path also receives the result, where removeLoadingView(true) is
                    // called.
                    removeLoadingView(true)
                }
            }
        }
    }

    internal fun startGui() {}

    override fun isNeedUpdataToNet(): Boolean {
        return true
    }
}
