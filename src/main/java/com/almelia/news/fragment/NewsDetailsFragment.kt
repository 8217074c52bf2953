/*
 * Shows one article in a WebView that sits inside a CustomScrollView, with comment, like,
 * favourite, share, font-size, night-mode and audio controls around it. onCreate takes isDownload,
 * magid and articleId from the arguments, and saved state overrides them. onActivityCreated
 * configures the WebView in initView and then calls getDataForNet. For a downloaded article,
 * getDataForNet renders the saved JSON at once; it then requests the article over HTTP unless the
 * no-network view stops it. setData fills detail_template.html with the serialized article and
 * loads it, and onPageFinished then calls page JavaScript, restores the stored reading position
 * and installs the bar-hiding scroll listener. Lifecycle hooks, EventBus events and music
 * callbacks share the fields data, size, precent, lasePrecent, moveY, onScroll and dertaY.
 */
package com.almelia.news.fragment

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import com.tencent.mmkv.MMKV
import com.almelia.news.BaseActivity
import com.almelia.news.LineNoteActivity
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.CustomScrollView
import com.almelia.news.customview.T
import com.almelia.news.customview.customactionwebview.CustomActionWebView
import com.almelia.news.customview.floatingview.FloatingViewManager
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.AllLineByArticleBean
import com.almelia.news.model.Article_detail
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Music
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.ShareArticlePic
import com.almelia.news.music.MusicCallback
import com.almelia.news.music.MusicState
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImgJavascriptInterface
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.OssUrlUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SPUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.StartArticleImgsJavascriptInterface
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.WebMediaJsInterface
import com.almelia.news.util.WebUtils
import com.almelia.news.util.pay.SelectCouponUtils
import com.almelia.news.util.uploadreadlog.UploadLogHelp

import java.io.File
import java.util.HashMap

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 新闻详情
 */
class NewsDetailsFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, MusicCallback, KTDialogUtils {

    /**
     * Article key. It is sent as the articleId request parameter, names the offline txt and html
     * files, is the MMKV key for the stored reading position, and is the first argument of the
     * page's ktxadm call. It is set from the arguments in onCreate and then overwritten by any
     * saved state.
     */
    var articleId: Int? = 0                    // 文章编号
    private var shareUtil: ShareUtil? = null
    /**
     * Latest article payload. It comes either from the offline file or from a response whose
     * status is 1. It stays null until one of those succeeds, so every reader below goes through
     * safe calls.
     */
    var data: Article_detail? = null// 文章数据
    /**
     * When true, the article belongs to a downloaded magazine. setData saves each online response
     * into the magazine folder and rewrites remote hosts to file paths. The WebView may read local
     * files, and network failures never show the reload view.
     */
    var isDownload: Boolean? = false          // 是否已下载
    /**
     * Loaded from article_loop_anim and started on img_loop by setMusic only while this article's
     * audio is the one playing.
     */
    var loopAnim: Animation? = null
    var trumpetAnim: AnimationDrawable? = null
    /**
     * Font step from 1 to 5, as written by the size dialog, with a default of 2. It reaches the
     * page as "f" plus the number, so 3 becomes f3 in both the template and changeFontSize.
     */
    private var size = 2                                  // 字体大小
    /**
     * Created on the first tap of tv_text and shown again on later taps. systemChangeSkin reaches
     * its night switch through this field.
     */
    private var chooseSizeDialog: Dialog? = null    // 选择字体大小弹框
    /**
     * Magazine key used for the offline folder and as the MMKV id of the stored reading position.
     * After a successful online load it is replaced by article.magId.
     */
    var magId: Int? = null                     // 所属杂志编号
    var commentDialog: CommentDialog? = null  // 评论弹框
    /**
     * Holds the reply targets shared by CommentDialog and APIHelper.sendComment. It is created on
     * the first comment click and kept for the fragment's life.
     */
    private var replies: SparseArray<String>? = null     // 评论弹框的@用户
    var uploadLogHelp: UploadLogHelp? = null //用户阅读情况上传
    var eventStyle: String? = null
    /**
     * Kept so that systemChangeSkin can detach it, set the switch, and attach it again without
     * firing it.
     */
    private var chooseSizeCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null
    // 是否刷新评论状态
    var isNeedRefrshComment = false

    /**
     * Analytics parameters built once by getMap. The title is captured from data at the first call
     * only, so later loads do not update it.
     */
    var mobclickMap: HashMap<String, String>? = null
    /**
     * When true, the detail request sends recommentMag 0 instead of 1.
     */
    var isHasBottomBar: Boolean? = false
    /**
     * Set through setData(Boolean). When true, clickTrumpet hands the player a Music whose magId
     * is 0 instead of this magazine's id.
     */
    var isSingle = false

    /**
     * Coupon helper built when the page asks to buy a single article. The previous one is
     * destroyed before it is replaced, and again in onDestroy.
     */
    private var selectCouponUtils: SelectCouponUtils? = null
    /**
     * Inflates without a parent. The base class keeps the result as mMainView, which every
     * findViewById below searches.
     */
    override fun getRootView(inflater: LayoutInflater): View? {
        return inflater.inflate(R.layout.fragment_newsdetails, null)
    }

    /**
     * Chaining setter for isSingle. It is separate from the private setData(Boolean, Boolean) that
     * renders the article.
     */
    fun setData(isSingle: Boolean): NewsDetailsFragment {
        this.isSingle = isSingle
        return this
    }

    /**
     * Stores the three keys needed to reload the same article after recreation, with null ids
     * written as 0. It also reports the end of the reading session to the upload helper.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putBoolean("isDownload", isDownload == true)
            outState.putInt("magid", if (magId == null) 0 else magId!!)
            outState.putInt("articleId", if (articleId == null) 0 else articleId!!)
            // Back to -1 so the next onPageFinished treats the page as a first load and scrolls to
            // the stored position again.
            lasePrecent = -1f
            val upload = getUpload()
            if (upload != null)
                // magType falls back to 1 when the article is downloaded and has no magType. The
                // access flag is false only when the article is online and both isfree and
                // isBuyArticle are 0; for example, isfree 0 with isBuyArticle 1 gives true.
                // precent is the scroll fraction that onPause last measured, and a null title is
                // sent as an empty string.
                upload.end(userVisibleHint, if (isDownload == true && data?.article?.mag?.magType == null) 1 else data?.article?.mag?.magType,
                        isDownload == true || !(data?.article?.mag?.isfree == 0 && data?.article?.isBuyArticle == 0),
                        magId, articleId, precent, 500,
                        if (data?.article?.title != null) data?.article?.title else "",
                        data?.article?.articleType)// 阅读杂志结束
        } catch (e: Exception) {
        }

    }

    /**
     * Lets saved values win over the arguments. A missing key yields false or 0. lasePrecent is
     * reset so the stored position is applied again after the page reloads.
     */
    fun restoreInstanceState(savedInstanceState: Bundle?) {
        try {
            lasePrecent = -1f
            if (savedInstanceState != null) {
                isDownload = savedInstanceState.getBoolean("isDownload", false)
                magId = savedInstanceState.getInt("magid", 0)
                articleId = savedInstanceState.getInt("articleId", 0)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The arguments are read first and then restoreInstanceState overwrites them. With no
     * arguments, the three fields become null through the safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isDownload = arguments?.getBoolean("isDownload", false)
        magId = arguments?.getInt("magid", 0)
        articleId = arguments?.getInt("articleId", 0)
        restoreInstanceState(savedInstanceState)
    }

    /**
     * Sends "1" or "0" to the page's setDarkMode. Fifty milliseconds later it re-applies the like
     * and favourite drawables, which depend on the current skin resources.
     */
    @Synchronized
    private fun changeDarkMode(isAppDark: Boolean) {
        val isDark = if (isAppDark) 1 else 0
        try {
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:setDarkMode('$isDark')")
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.postDelayed({
                resetLikeNum()
                resetFavNum()
            }, 50)
        } catch (e: Exception) {
        }
    }

    /**
     * Creates the helper on first use, so the lifecycle hooks and onSaveInstanceState all report
     * to the same instance.
     */
    fun getUpload(): UploadLogHelp? {
        if (uploadLogHelp == null) {
            uploadLogHelp = UploadLogHelp()
        }
        return uploadLogHelp
    }

    /**
     * Hiding the fragment stops page media through stopMedias, and the upload helper receives
     * every visibility change so it can time reading.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            stopWebMedia()
        }
        getUpload()?.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Tears down in order: the coupon helper, the music callback, EventBus, share resources and
     * the WebView scale. Then super.onDestroy runs, and finally release destroys the WebView.
     */
    override fun onDestroy() {
        try {
            selectCouponUtils?.onDestroy()
            NewsApplication.instance?.musicManger?.removeMusicCallback(this)
            unregisterEventBus()
            shareUtil?.releaseResource()
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.setInitialScale(100)
            super.onDestroy()
            release()
        } catch (e: Exception) {
        }

    }

    /**
     * Reports the end of reading with the same arguments as onSaveInstanceState, before the base
     * class drops the view.
     */
    override fun onDestroyView() {
        getUpload()?.end(userVisibleHint, if (isDownload == true && data?.article?.mag?.magType == null) 1 else data?.article?.mag?.magType,
                isDownload == true || !(data?.article?.mag?.isfree == 0 && data?.article?.isBuyArticle == 0),
                magId, articleId, precent, 500,
                if (data?.article?.title != null) data?.article?.title else "",
                data?.article?.articleType)// 阅读杂志结束
        super.onDestroyView()
    }

    override fun getViews(view: View) {
        super.getViews(view)
    }

    /**
     * initView must run before getDataForNet, so the WebView already has JavaScript, its
     * interfaces and its client when setData loads HTML. bind runs after loading starts and relies
     * on size having been read.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            initView()
            // Read before getDataForNet, because an offline article is rendered synchronously and
            // the template needs "f" plus size.
            size = SPUtils.get(context, "spkey_size", 2) as Int
            getDataForNet(true, false)
            registerEventBus()
            NewsApplication.instance?.musicManger?.addMusicCallback(this)
            bind()
        } catch (e: Exception) {
        }

    }


    /**
     * 网络获取数据
     *
     * @param isFirst `true`表示首次加载，`false`表示非首次加载
     */
    private fun getDataForNet(isFirst: Boolean, isChangeComment: Boolean) {
        // For a downloaded article, the existence check looks at articleId.html in the magazine
        // folder, but the data is read from the txt named FILENAME_article_detail plus articleId.
        // setData(isChangeComment, true) then renders it before any network call.
        try {
            // 离线数据
            if (isDownload == true && magId != null) {
                try {
                    var file = File(
                            FileUtil.getMagPathById(magId!!), "$articleId" + ".html")
                    if (file.exists()) {
                        data = JSonHelper.LoadFromFile(FileUtil
                                .getMagPathById(magId!!)
                                + File.separatorChar
                                + GlobleData.FILENAME_article_detail
                                + articleId + ".txt", Article_detail::class.java)
                        setData(isChangeComment, true)
                    }
                } catch (e: Exception) {
                }

            }
            // Clears any reload or loading view left from the previous attempt before the online
            // spinner is chosen.
            setReloadViewGone()
            removeLoadingView(true)
            // 在线数据
            if (isDownload == false) {
                // For an online article with no network, isShowNoNet ends the load here. A
                // downloaded article skips this check and still requests the fresh copy.
                if (isShowNoNet()) {
                    return
                }
                // The first load uses the loading view with a top bar; reloads use the plain one.
                if (isFirst)
                    addLoadingViewWithTop()
                else
                    addLoadingView()
            }

            val params = RequestParams()
            params.put("articleId", articleId)
            // recommentMag is 1 unless the fragment is marked as having a bottom bar.
            if (isHasBottomBar == true) {
                params.put("recommentMag", 0)
            } else {
                params.put("recommentMag", 1)
            }
            HttpUtil.get(API.API_GET_article_detail, params,
                    object : CustomerJsonHttpResponseHandler<Article_detail>() {
                        override fun onSuccess(statusCode: Int,
                                               headers: Array<Header>?, response: String?,
                                               data: Article_detail?) {
                            try {
                                refreshComplete()
                                // Only a payload with status 1 replaces data. magId is then taken
                                // from the article itself, and setData runs with isDataDownload
                                // false.
                                if (data != null && data.status == 1) {
                                    this@NewsDetailsFragment.data = data
                                    if (data.article != null)
                                        magId = this@NewsDetailsFragment.data?.article?.magId
                                    setData(isChangeComment, false)
                                } else {
                                    // A downloaded article keeps what the offline path showed, so
                                    // the reload view appears only for online articles.
                                    if (isDownload == false)
                                        setReloadViewVisible(SHOHWRELOAD)
                                }
                            } catch (e: Exception) {
                            }

                        }

                        // Failure handling mirrors onSuccess: an online article gets the reload
                        // view, and a downloaded one stays as rendered from the file.
                        override fun onFailure(statusCode: Int,
                                               headers: Array<Header>?, throwable: Throwable?,
                                               response: String?, data: Article_detail?) {
                            if (isDownload == false) {
                                refreshComplete()
                                setReloadViewVisible(SHOHWRELOAD)
                            }
                        }

                        // A JSON error yields a new Article_detail instead of null, so onSuccess
                        // always receives an object and decides by its status.
                        override fun parseResponse(
                                responseString: String?, isCache: Boolean): Article_detail? {
                            try {
                                return JSonHelper.DeserializeJsonToObject(
                                        Article_detail::class.java,
                                        responseString)
                            } catch (e: Exception) {
                                return Article_detail()
                            }

                        }

                    }, activity)
        } catch (e: Exception) {
        }

    }

    /**
     * Also removes the loading view added by getDataForNet, doFav or doLike.
     */
    override fun refreshComplete() {
        super.refreshComplete()
        removeLoadingView(false)
    }


    /**
     * Builds the map only once. The title is added only when it is non-empty. A null articleId
     * becomes the text null through toString.
     */
    private fun getMap(): HashMap<String, String>? {
        if (mobclickMap == null) {
            mobclickMap = HashMap()
            if (!TextUtils.isEmpty(data?.article?.title)) {
                mobclickMap?.put("title", data?.article?.title!!)
            }
            mobclickMap?.put("articleId", articleId.toString())
        }
        return mobclickMap
    }

    /**
     * 设置数据
     *
     * @param isChangeComment 是否刷新评论
     * @param isDataDownload  设置的数据是在线还是离线
     */
    private fun setData(isChangeComment: Boolean, isDataDownload: Boolean) {
        // A downloaded article's online copy is written back to the same txt file the offline path
        // reads. This needs magId to be non-null.
        if (isDownload == true && !isDataDownload)
            JSonHelper.SaveToFile(
                    FileUtil.getMagPathById(magId!!) + File.separatorChar
                            + GlobleData.FILENAME_article_detail
                            + articleId + ".txt", data)
        // 绑定音乐
        setMusic()
        // Comment badge sizing. A count of 1234 (four digits) shows 999+ at 6 dp, 150 shows at 8
        // dp, 42 at 9 dp and 7 at 10 dp. A count of 0 or null hides the badge.
        if (data?.article?.commentCount != null && data?.article?.commentCount != 0) {
            val num = data?.article?.commentCount.toString()
            mMainView?.findViewById<SkinTextView>(R.id.tv_num)?.text = num
            val numLength = num.length
            if (numLength > 3) {
                mMainView?.findViewById<SkinTextView>(R.id.tv_num)?.text = "999+"
                mMainView?.findViewById<SkinTextView>(R.id
                        .tv_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
            } else if (numLength > 2) {
                mMainView?.findViewById<SkinTextView>(R.id
                        .tv_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
            } else if (numLength > 1) {
                mMainView?.findViewById<SkinTextView>(R.id
                        .tv_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
            } else {
                mMainView?.findViewById<SkinTextView>(R.id
                        .tv_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            }
            mMainView?.findViewById<SkinTextView>(R.id.tv_num)?.visibility = View.VISIBLE
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_num)?.visibility = View.GONE
        }
        resetFavNum()
        resetLikeNum()
        // A comment refresh only updates the counters and leaves the loaded page and its scroll
        // position as they are.
        if (isChangeComment)
            return
        // A downloaded article is rendered from the file (true, true). When its online copy
        // arrives (false against true), it is only saved and the counters updated, without
        // reloading the page. Online articles always pass, with false against false.
        if (isDataDownload != isDownload)
            return
        try {
            // Label image URL from OssUrlUtils. A null magId or a missing column type is passed as
            // -1.
            ImageLoader.getInstance().displayImage(OssUrlUtils.getLabelUrl(
                    magId ?: -1, isDownload == true, data?.article?.column?.columnTypeId
                    ?: -1, data?.article?.column?.columnTypeData), mMainView?.findViewById<SkinImageView>(R.id.img_type), NewsApplication.unImageOnLoadingOptions)
            // The template gets the article JSON, "0", the font class, the stored typeface
            // (default "default"), "1" or "0" for dark mode, and "true" or "false" for login.
            var html = WebUtils.getFromAssets(context, "detail_template.html")
            val technology = if (PhoneManager.isAppDark()) "1" else "0"
            val haslogin = if (GlobleData.user != null) "true" else "false"
            html = WebUtils.replaceFirst(html, JSonHelper
                    .SerializeToJson(data?.article), "0",
                    "f" + size, SPUtils.get(activity, "spkey_typeface", "default").toString(), technology, haslogin)
            //加入荐读杂志
            try {
                // The recommended magazine is serialized when present; otherwise the literal text
                // null is substituted.
                if (data?.recommentMag != null)
                    html = WebUtils.replaceMag(html, JSonHelper.SerializeToJson(data?.recommentMag))
                else
                    html = WebUtils.replaceMag(html, "null")
            } catch (e: Exception) {

            }

            //如果是离线数据，将离线数据替换成本地文件链接
            if (isDownload == true) {
                html = html.replace("https://cdn.news.example", "file://" + FileUtil.getMagPathById(magId!!))
                html = html.replace("https://oss.news.example", "file://" + FileUtil.getMagPathById(magId!!))
                html = html.replace("https://test.news.example", "file://" + FileUtil.getMagPathById(magId!!))
                html = html.replace("vistastorybasepath", "file://" + FileUtil.getMagPathById(magId!!) + "/")
            }
            // The base URL is null, and the HTML is passed as a string in utf-8.
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        } catch (e: Exception) {
        }

    }

    /**
     * Shows the audio entry only when hasAudio is 1 and chooses between the static trumpet and the
     * animated one.
     */
    private fun setMusic() {
        // 音乐入口
        if (data?.article?.hasAudio == 1) {
            mMainView?.findViewById<RelativeLayout>(R.id.rl_trumpet)?.visibility = View.VISIBLE
            // Because && binds tighter than ||, the icon is static when the player is on another
            // article, has no status, or is not playing. It is also static when the article's
            // magId is 0 or differs from the player's while the player's magId is non-zero. For
            // example, with the player on this article, playing, and its magId 0, the animated
            // branch is chosen.
            if ((data?.article?.magId == 0
                            || NewsApplication.instance.musicManger?.music?.magId != data?.article?.magId)
                    && NewsApplication.instance.musicManger?.music?.magId != 0 || NewsApplication.instance.musicManger?.music?.articleId != data?.article?.id || NewsApplication.instance.musicManger?.status == null || !MusicState.isPlay(NewsApplication.instance.musicManger?.status!!)) {
                mMainView?.findViewById<SkinImageView>(R.id.img_trumpet)?.visibility = View.VISIBLE
                mMainView?.findViewById<SkinImageView>(R.id.img_loop)?.visibility = View.GONE
                trumpetAnim?.stop()
                mMainView?.findViewById<SkinImageView>(R.id.img_trumpet)?.setImageResource(R.drawable.article_trumpet_2)
                mMainView?.findViewById<SkinImageView>(R.id.img_loop)?.clearAnimation()
            } else {
                trumpetAnim?.stop()
                mMainView?.findViewById<SkinImageView>(R.id.img_loop)?.clearAnimation()
                mMainView?.findViewById<SkinImageView>(R.id.img_trumpet)?.visibility = View.VISIBLE
                mMainView?.findViewById<SkinImageView>(R.id.img_trumpet)?.setImageResource(R.drawable.article_trumpet_anim)
                // The frame animation is read back from the drawable just set. Starting it here
                // and stopping it in either branch keeps only one running.
                trumpetAnim = mMainView?.findViewById<SkinImageView>(R.id.img_trumpet)?.getDrawable() as AnimationDrawable?
                trumpetAnim?.start()
                mMainView?.findViewById<SkinImageView>(R.id.img_loop)?.visibility = View.VISIBLE
                loopAnim = AnimationUtils.loadAnimation(mActivity, R.anim.article_loop_anim)
                mMainView?.findViewById<SkinImageView>(R.id.img_loop)?.startAnimation(loopAnim)
            }
            // The tap is routed to onViewClick under rl_trumpet and from there to clickTrumpet.
            RxUtils.rxClick(mMainView?.findViewById<RelativeLayout>(R.id.rl_trumpet), this)
        } else {
            mMainView?.findViewById<RelativeLayout>(R.id.rl_trumpet)?.visibility = View.GONE
        }
    }

    /**
     * 重置收藏文字及内容
     */
    private fun resetFavNum() {
        if (data?.article?.isFav == 1) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_fav)?.setCompoundDrawablesWithIntrinsicBounds(null, resources
                    .getDrawable(R.drawable.article_fav2), null, null)
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_fav)?.setCompoundDrawablesWithIntrinsicBounds(null, resources
                    .getDrawable(R.drawable.article_fav), null, null)
        }
    }

    /**
     * 重置点赞文字及内容
     */
    private fun resetLikeNum() {
        if (data?.article?.isLike == 1) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_like)?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nav_like_h), null, null)
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_like)?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nav_like), null, null)
        }
        mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.setSelected(data?.article?.isLike == 1)
        val d = if (data?.article?.likeCount == null) 0 else data?.article?.likeCount
        mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.setVisibility(if (d == 0) View.INVISIBLE else View.VISIBLE)
        mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.text = d?.toString()
        if (d!! > 999) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.text = "999+"
            mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
        } else if (d > 99) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        } else if (d > 9) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
    }

    /**
     * Shared across scroll events so that a running slide is not interrupted.
     */
    var bottomAnim: ValueAnimator? = null

    /**
     * Slides ll_bottom by animating its bottomMargin over 150 ms, to 0 to show it or to minus
     * dp_60 to hide it. While an animation is still running, further requests in either direction
     * are ignored.
     */
    private fun startBottomAnim(isVISIBLE: Boolean) {
        if (bottomAnim != null && bottomAnim!!.isRunning)
            return

        var bottomMargin = bottomMargin
        bottomAnim?.cancel()
        bottomAnim?.removeAllUpdateListeners()
        val layoutParams = mMainView?.findViewById<RelativeLayout>(R.id.ll_bottom)?.layoutParams as RelativeLayout.LayoutParams?
        if (isVISIBLE) {
            if (layoutParams != null) {
                bottomAnim = ValueAnimator.ofFloat(layoutParams.bottomMargin.toFloat(), resources
                        .getDimension(R.dimen.dp_0))
            }
        } else {
            if (layoutParams != null) {
                bottomAnim = ValueAnimator.ofFloat(layoutParams.bottomMargin.toFloat(), -resources
                        .getDimension(R.dimen.dp_60))
            }
        }
        // Each frame writes the value back as an int and reassigns the layout params, which is
        // what makes the view lay out again.
        bottomAnim?.addUpdateListener { animation ->
            if (layoutParams != null) {
                layoutParams.bottomMargin = (animation?.animatedValue as Float).toInt()
            }
            val laynot = mMainView?.findViewById<RelativeLayout>(R.id.ll_bottom)
            laynot?.layoutParams = layoutParams
        }
        bottomAnim?.setDuration(150)
        bottomAnim?.start()
    }


    /**
     * 像素转换
     */

    fun getPx(dp: Float): Float {
        val r = Resources.getSystem()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
    }


    /**
     * WebView setup. The settings, JavaScript bridges and client are installed here, before the
     * first HTML is loaded.
     */
    private fun initView() {
        // The first callback receives selected text and, for a logged-in user, opens the
        // share-picture screen with it. The second stores the selection in noteString, which is
        // later sent as articleRange for line notes.
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.setWebAction(activity, Callback<String> { info ->
            if (UserUtil.isLogin(true, activity)) {
                ActUtil.startShareArticlePicAct(
                        activity, ShareArticlePic(
                        data?.article?.title,
                        info, data?.article?.firstCoverUrl, data?.article?.id ?: 0))
            }
        }, Callback<String> { info ->
            if (UserUtil.isLogin(true, activity)) {
                noteString = info
            }
        })
        // The first MOVE marks a user scroll: it records moveY and cancels the pending
        // moveRunnable. UP or CANCEL schedules moveRunnable five seconds later. While onScroll is
        // true, audio progress does not auto-scroll. Returning false lets the scroll view still
        // handle the event.
        mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.getAction()
                if (action == MotionEvent.ACTION_UP) {
                    mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.postDelayed(moveRunnable, 5000)
                    Log.e("ACTION_UP", "ACTION_UP")
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (!onScroll) {
                        onScroll = true
                        moveY = mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.scrollY!!
                        mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.removeCallbacks(moveRunnable)
                        Log.e("ACTION_DOWN", "ACTION_DOWN")
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.postDelayed(moveRunnable, 5000)
                    Log.e("ACTION_CANCEL", "ACTION_CANCEL")
                }
                return false
            }
        })
        // A transparent WebView background lets the skin behind it show through.
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.setBackgroundColor(0)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getBackground()?.setAlpha(0);

        // 启用javascript
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setJavaScriptEnabled(true)

        // 插件支持
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setPluginState(WebSettings.PluginState.ON)

        //支持javascript打开新的窗口
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setJavaScriptCanOpenWindowsAutomatically(true)

        // 禁止缩放
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setSupportZoom(false)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setDisplayZoomControls(false)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setBuiltInZoomControls(false)

        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setUseWideViewPort(false)
        // 自适应屏幕
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setLoadWithOverviewMode(true)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setDomStorageEnabled(true)
        // 仅离线文章需要从本地文件读取资源
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setAllowUniversalAccessFromFileURLs(isDownload == true)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setAllowFileAccess(true)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setAllowFileAccessFromFileURLs(isDownload == true)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setDefaultTextEncodingName("utf-8")
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.linkJSInterface()
        // 与js交互,显示图片大图
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.addJavascriptInterface(ImgJavascriptInterface(activity), "imagelistener")
        // 网页音视频回调
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.addJavascriptInterface(WebMediaJsInterface(activity, Callback<String> { info ->
            activity?.runOnUiThread {
                // JavaScript bridge calls arrive off the main thread, hence runOnUiThread. "1" and
                // "3" stop parents from intercepting touches, "2" allows it again, and any other
                // value is logged as a web event with the title and id.
                when (info) {
                    "1" -> mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.requestDisallowInterceptTouchEvent(true)
                    "3" -> mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.requestDisallowInterceptTouchEvent(true)
                    "2" -> {
                        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.requestDisallowInterceptTouchEvent(false)
                    }
                    else -> MobclickAgentUtils.mobclickWeb(activity, info, data?.article?.title, data?.article?.id ?: 0)
                }

            }
        }), "webMediaJsInterface")
        // 跳转到文章插图页面
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.addJavascriptInterface(StartArticleImgsJavascriptInterface(activity, articleId!!, isDownload == true, magId ?: 0, Callback<Int> {
            // Login is required. An unpaid article (isfree 0, isBuyArticle 0, with a non-null mag)
            // leads to the purchase flow instead of the image screen.
            if (!UserUtil.isLogin(true, context)) {
                return@Callback
            }
            if (data?.article?.mag?.isfree == 0
                    && data?.article?.isBuyArticle == 0
                    && data?.article?.mag != null) {
                startBuy(false)
                return@Callback
            }
            if (articleId != null) {
                ActUtil.startArticleImgsAct(context, articleId!!, isDownload == true, if (magId == null) 0 else magId!!)
            }
        }), "startactjavascriptinterface")
        // Custom client: it defers images, handles the app's own link scheme, and runs the page
        // setup when loading finishes.
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.setWebViewClient(object : WebViewClient() {

            // Network images stay blocked until onPageFinished unblocks them.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setBlockNetworkImage(true)
            }

            // An http or https link is counted as a link event. A vistaktx link is read by its
            // method query value. Toast and the three line_* methods are consumed here and return
            // true. The KTX_ methods are only logged and then fall through to WebUtils.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (TextUtils.isEmpty(url) || url?.startsWith("http:") == false && url?.startsWith("https:") == false) {
                } else {
                    MobclickAgentUtils.mobclickWeb(activity, "link", data?.article?.title, data?.article?.id ?: 0)
                }
                if (!TextUtils.isEmpty(url) && url!!.startsWith("vistaktx://")) {
                    val uri = Uri.parse(url)
                    val method = uri.getQueryParameter("method")
                    val map = HashMap<String, String>()
                    map.put("title", "${data?.article?.title}")
                    when (method) {
                        "Toast" -> {
                            ToastUtil.showToast(uri.getQueryParameter("toastTip"))
                            return true
                        }
                        "KTX_OpenPaidSubject" -> MobclickAgentUtils.mobclick_web_article(context, "open_paid", map)
                        "KTX_OpenBuyMag" -> MobclickAgentUtils.mobclick_web_article(context, "buy_mag", map)
                        "KTX_OpenBuyArticle" -> MobclickAgentUtils.mobclick_web_article(context, "buy_article", map)
                        "KTX_OpenMag" -> MobclickAgentUtils.mobclick_web_article(context, "open_mag", map)
                        "KTX_OpenBuyVIP" -> MobclickAgentUtils.mobclick_web_article(context, "buy_vip", map)
                        "line_click" ->// 查看划线笔记
                        {
                            if (UserUtil.isLogin(true, context)) {
                                val intent = Intent(context, LineNoteActivity::class.java)
                                intent.putExtra("newNote", false)
                                intent.putExtra("lineId", uri.getQueryParameter("line_id"))
                                context?.startActivity(intent)
                            }
                            return true
                        }
                        "line_range" ->// 新建划线笔记
                        {
                            // New note: begin, end and range come from the URL, and articleRange
                            // is the selection saved earlier by the second setWebAction callback.
                            // releaseAction then clears the selection menu.
                            if (UserUtil.isLogin(true, context)) {
                                val intent = Intent(context, LineNoteActivity::class.java)
                                intent.putExtra("newNote", true)
                                intent.putExtra("begin", uri.getQueryParameter("begin"))
                                intent.putExtra("end", uri.getQueryParameter("end"))
                                intent.putExtra("range", uri.getQueryParameter("range"))
                                intent.putExtra("articleId", data?.article?.id)
                                intent.putExtra("articleRange", noteString)
                                context?.startActivity(intent)
                                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.releaseAction()
                            }
                            return true
                        }
                        "line_range_update" ->// 修改划线笔记
                        {
                            if (UserUtil.isLogin(true, context)) {
                                // Edit note: it passes the same fields as a new note, plus
                                // updateNote true and the existing line_id.
                                val intent = Intent(context, LineNoteActivity::class.java)
                                intent.putExtra("newNote", false)
                                intent.putExtra("updateNote", true)
                                intent.putExtra("begin", uri.getQueryParameter("begin"))
                                intent.putExtra("end", uri.getQueryParameter("end"))
                                intent.putExtra("range", uri.getQueryParameter("range"))
                                intent.putExtra("articleId", data?.article?.id)
                                intent.putExtra("articleRange", noteString)
                                intent.putExtra("line_id", uri.getQueryParameter("line_id"))
                                context?.startActivity(intent)
                                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.releaseAction()
                            }
                            return true
                        }
                    }
                }
                // Other links go to WebUtils. When it reports a RefreshEvent with tag 8, a new
                // coupon helper is built for the article id in datas[0]. The type is "KTX_ARTICLE"
                // when that value is 1 and "HAOWAI_ARTICLE" otherwise, and the usable-coupon count
                // is then fetched.
                return WebUtils.shouldOverrideUrlLoading(
                        true, activity, view, url,
                        Callback<RefreshEvent> { info ->
                            if (info != null && info.tag == 8) {
                                mActivity?.runOnUiThread {
                                    selectCouponUtils?.onDestroy()
                                    selectCouponUtils = SelectCouponUtils("ARTICLE", info.datas?.get(0) as Int, false, if (info.datas!![0] == 1) "KTX_ARTICLE" else "HAOWAI_ARTICLE", mActivity as BaseActivity?, 0, 0)
                                    selectCouponUtils?.getCouponUsableCount(true)
                                    MobclickAgentUtils.mobclick_articledetail_buysingle(
                                            context)
                                }
                            }
                        }, null)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Once the HTML has loaded, it unblocks images, sets column mode 0 and calls ktxadm.
            // It then tags images, starts audio, video and line handling, fetches the reader's
            // lines, and restores the reading position.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.e("TAG", "onPageFinished: ")
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.getSettings()?.setBlockNetworkImage(false)
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:setColumnMode(0)")
                // A missing token is sent as an empty string, so the JavaScript call stays well
                // formed.
                val mumengToken = if (TextUtils.isEmpty(GlobleData.getMumengToken())) "" else GlobleData.getMumengToken()
                // The flag is 1 or 2 when API.Host equals one of two fixed hosts, and 0 otherwise.
                val debug = if ("https://news.example/" == API.Host) 1 else if ("https://news.example/beta/" == API.Host) 2 else 0
                val imgMumengToken = if (TextUtils.isEmpty(GlobleData.user?.token)) "" else GlobleData.user?.token
                // Without a context, the page is told it is on Wi-Fi.
                val isWifi = if (context != null) if (CommonUtil.isWifiConnected(context)) 1 else 0 else 1
                // For article 57, with debug 0 and Wi-Fi, online, the result reads
                // javascript:ktxadm(57,'token','ANDROID',0,'usertoken',1,0). The last value is 1
                // only for a downloaded article with no network.
                val data = "javascript:ktxadm($articleId" + ",'" + mumengToken + "','ANDROID'," + debug + "," + "'" + imgMumengToken + "'" + "," + isWifi + "," + (if (isDownload == true && !NetworkUtils.isConnected(mActivity)) 1 else 0) + ")"
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl(data)
                // This runs after ktxadm. The injected script skips any image whose parent markup
                // contains ktxadm=, so those images get no preview click.
                addImageClickListener(view)
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:initAudios()")
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:initVideos()")
                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:lineInit()")
                if (UserUtil.isLogin(false, context)) {
                    val params = RequestParams()
                    params.put("articleId", articleId)
                    // Lines are fetched for logged-in users only; onResume repeats this with its
                    // own handler.
                    HttpUtil.get(API.API_GET_line_find_all_line_by_article, params, LineFindAllResponseHandler(this@NewsDetailsFragment), context)
                }
                //第一次加载页面的时候
                if (lasePrecent < 0) {
                    // Runs only while lasePrecent is below 0, which means a first load or a load
                    // after saved-state handling. The stored fraction is read from MMKV, with
                    // magId as the store id (a null magId gives "null") and articleId as the key.
                    // Once set, it stays at 0 or more, so later reloads skip this block.
                    try {
                        lasePrecent = MMKV.mmkvWithID(magId.toString()).getFloat(articleId.toString(), 0f)
                        if (lasePrecent > 0) {
                            // After 50 ms the page is scrolled to fraction times content height,
                            // so 0.4 of 5000 px gives 2000. After another 50 ms, the bar listener
                            // is attached and moveY is recorded, so audio auto-scroll starts from
                            // that position.
                            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.postDelayed(Runnable {
                                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.visibility = View.VISIBLE
                                if (mMainView?.findViewById<CustomScrollView>(R.id.scrollView) != null) {
                                    val webview = mMainView?.findViewById<CustomScrollView>(R.id.scrollView)
                                    var height = mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.getChildAt(0)?.height
                                    if (height == null) {
                                        height = 0
                                    }
                                    webview?.scrollTo(0, (lasePrecent * height).toInt())
                                }
                                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.postDelayed(Runnable {

                                    setBottomViewAnim()
                                    moveY = mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.scrollY!!
                                }, 50)
                            }, 50)
                        } else {
                            // With no stored position, the bar listener is attached at once.
                            setBottomViewAnim()
                        }
                    } catch (e: Exception) {
                    }

                }
            }
        })

        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.requestFocus()
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.setWebChromeClient(NewsWebChromeClient(this))
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * 切换全屏和普通模式
     */


    fun fullScreen(lanscape: Boolean) {
        // 切换为横屏
        if (lanscape && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Each branch acts only when the current orientation differs from the requested one
            // and then returns. A matching request does nothing.
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            return
        }
        // 切换为竖屏
        if (!lanscape && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            return
        }
    }


    /**
     * Called from JavaScript and click callbacks, so it hops to the UI thread. magType 0 leads to
     * the subscription screen. Any other value, including a missing mag, leads to the magazine
     * purchase screen. For shares, a confirm dialog comes first and only its confirm action opens
     * the screen.
     */
    private fun startBuy(isShare: Boolean) {
        mActivity?.runOnUiThread {
            val flag = data?.article?.mag?.magType == 0
            if (flag) {
                if (isShare)
                    confirmDialog(mActivity, "无分享权限，请先开通vip") { ActUtil.startSubscriptionHomeAct(activity) }
                else
                    ActUtil.startSubscriptionHomeAct(activity)
            } else {
                if (isShare)
                    confirmDialog(mActivity, "无分享权限，请先购买杂志") { ActUtil.startBuyMagzineAct(activity, data?.article?.mag, eventStyle, null) }
                else
                    ActUtil.startBuyMagzineAct(activity, data?.article?.mag, eventStyle, null)
            }
        }
    }

    /**
     * 文章详情头部和底部上滑下滑动画
     */


    private fun setBottomViewAnim() {
        // Scrolling up by more than dp_3 shows the bottom bar and rl_top. Scrolling down by more
        // than dp_3 hides the bottom bar, and hides rl_top only once y reaches the top bar height.
        // Smaller moves change nothing, and nothing happens unless the view can scroll vertically.
        val height = mActivity.resources.getDimension(R.dimen.top_bar_height).toInt()
        mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.mScrollViewListener = object : CustomScrollView.OnScrollChangeListener {
            override fun onScrollChange(scrollView: View?, x: Int, y: Int, oldx: Int, oldy: Int) {
                if (mMainView?.findViewById<CustomScrollView>(R.id.scrollView) != null && mMainView?.findViewById<CustomScrollView>(R.id.scrollView)!!.canScrollVertically()) {
                    if (y < oldy && Math.abs(y - oldy) > resources.getDimension(R.dimen.dp_3)) {
                        startBottomAnim(true)
                        if (mMainView?.findViewById<RelativeLayout>(R.id.rl_top) == null || mMainView?.findViewById<RelativeLayout>(R.id.rl_top)?.visibility != View.VISIBLE)
                            mMainView?.findViewById<RelativeLayout>(R.id.rl_top)?.visibility = View.VISIBLE
                    } else if (y > oldy && Math.abs(y - oldy) > resources.getDimension(R.dimen.dp_3)) {
                        startBottomAnim(false)

                        if (y >= height) {
                            if (mMainView?.findViewById<RelativeLayout>(R.id.rl_top) == null || mMainView?.findViewById<RelativeLayout>(R.id.rl_top)?.visibility != View.GONE)
                                mMainView?.findViewById<RelativeLayout>(R.id.rl_top)?.visibility = View.GONE
                        }
                    }
                }

            }
        }
    }


    /**
     * WebView timers are process-wide. resumeTimers here pairs with pauseTimers in onPause.
     */
    override fun onResume() {
        super.onResume()
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.onResume()
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.resumeTimers()
        // Set by event 100002 for this article. The reload passes isChangeComment true, so only
        // the counters change and the page is not reloaded.
        if (isNeedRefrshComment) {
            isNeedRefrshComment = false
            getDataForNet(false, true)
        }
        // Every resume re-fetches the reader's lines. The raw lineList value from the response
        // text is passed to lineLoad, not the parsed bean.
        if (UserUtil.isLogin(false, context)) {
            val params = RequestParams()
            params.put("articleId", articleId)
            HttpUtil.get(API.API_GET_line_find_all_line_by_article, params,
                    object : CustomerJsonHttpResponseHandler<AllLineByArticleBean>() {

                        override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, data: AllLineByArticleBean?) {
                            try {
                                val json = JSONObject(response)
                                mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:lineLoad(" + json.get("lineList") + ")")
                            } catch (e: Exception) {
                            }
                        }

                        override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, response: String?, data: AllLineByArticleBean?) {
                            Log.e("TAG", "onFailure: " + statusCode + "   " + response, throwable)
                        }

                        override fun parseResponse(responseString: String?, isCache: Boolean): AllLineByArticleBean {
                            try {
                                return JSonHelper
                                        .DeserializeJsonToObject(
                                                AllLineByArticleBean::class.java,
                                                responseString)
                            } catch (e: Exception) {
                                return AllLineByArticleBean()
                            }

                        }

                    }, context)
        }
        // Resumes reading-time tracking with the current visibility.
        try {
            getUpload()?.onResume(userVisibleHint)
        } catch (e: Exception) {
        }

    }

    /**
     * Used on pause and when the fragment becomes invisible, so audio and video in the page stop
     * playing in both cases.
     */
    fun stopWebMedia() {
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:stopMedias()")
    }

    /**
     * Media stops before super.onPause. Then the upload helper, the WebView and its timers pause.
     */
    override fun onPause() {
        stopWebMedia()
        super.onPause()
        getUpload()?.onPause()
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.onPause()
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.pauseTimers()
        try {
            // Reading fraction is scrollY over content height, so 1500 of 6000 gives 0.25. If the
            // views are missing, the previous value is kept.
            precent = (mMainView?.findViewById<CustomScrollView>(R.id.scrollView)!!.getScrollY() * 1.0f / (mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.getChildAt(0)?.height!!))
        } catch (e: Exception) {
        }

    }


    /**
     * Receives events on the main thread. Tags 100004, 100001 and 100032 reload the whole page.
     * Tag 100002 only flags a comment refresh, and only when the event's Int data equals
     * articleId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(event: RefreshEvent?) {
        try {
            when (event?.tag) {
                100002
                -> if (event.data != null && event.data is Int && event
                        .data as Int == articleId) {
                    isNeedRefrshComment = true
                }
                100004, 100001 -> {
                    getDataForNet(false, false)
                }
                // 字体
                100026 -> mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:setFont('" + SPUtils.get(activity, "spkey_typeface", "default") as String + "')")
                // 字号
                100007 -> {
                    // The page is touched only when the new step differs from size. Every open
                    // detail fragment receives the same event and updates itself.
                    val s = event.data as Int?
                    if (s != null) {
                        if (s != size) {
                            size = s
                            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:changeFontSize('f" + size + "')")
                        }
                    }
                }
                100032 -> getDataForNet(false, false)
                // 夜间模式
                100008 -> {
                    if (event.data != null && event.data is Boolean)
                        // Non-Boolean data is ignored; a Boolean switches the skin and the page's
                        // dark mode.
                        changeSkin( event.data as Boolean)
                }
            }
        } catch (e: Exception) {
        }

    }


    /**
     * Applies the skin through the base class and then tells the page through setDarkMode.
     */
    override fun changeSkin(isNewNight: Boolean) {
        super.changeSkin(isNewNight)
        changeDarkMode(isNewNight)
    }

    /**
     * The listener is detached while the switch is set. Otherwise setChecked would post event
     * 100008 again and loop back into changeSkin.
     */
    override fun systemChangeSkin(isNewNight: Boolean) {
        super.systemChangeSkin(isNewNight)
        chooseSizeDialog?.findViewById<Switch>(R.id.swith_night)?.setOnCheckedChangeListener(null)
        chooseSizeDialog?.findViewById<Switch>(R.id.swith_night)?.setChecked(isNewNight)
        chooseSizeDialog?.findViewById<Switch>(R.id.swith_night)?.setOnCheckedChangeListener(chooseSizeCheckedChangeListener)
    }

    /**
     * Wires the bottom and top controls once, after loading starts. The font size is also pushed
     * to the page here.
     */
    fun bind() {
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.edit_comment), this)
        mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.loadUrl("javascript:changeFontSize('f" + size + "')")
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_text)) {
            MobclickAgentUtils.mobclick_newsdetails_textsize(context, getMap())
            if (chooseSizeDialog == null) {
                // The night switch stores the style and broadcasts 100008, which returns through
                // onEventMain to changeSkin on every subscriber.
                chooseSizeCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    SkinConfig.setSkinStyle(isChecked)
                    EventBus.getDefault().post(RefreshEvent(100008, isChecked))
                }
                chooseSizeDialog = DialogUtil.createChooseSizeDialog(activity, size, RxUtils.OnClickInterf
                { v ->
                    when (v?.id) {
                        R.id.tv_close -> {
                            chooseSizeDialog?.dismiss()
                        }
                        R.id.tv_01 -> {
                            // Each option stores its step in spkey_size, read at the next
                            // onActivityCreated, and broadcasts 100007 with the same number for
                            // the open pages.
                            SPUtils.put(context, "spkey_size", 1)
                            EventBus.getDefault().post(RefreshEvent(100007, 1))
                        }
                        R.id.tv_02 -> {
                            SPUtils.put(context, "spkey_size", 2)
                            EventBus.getDefault().post(RefreshEvent(100007, 2))
                        }
                        R.id.tv_03 -> {
                            SPUtils.put(context, "spkey_size", 3)
                            EventBus.getDefault().post(RefreshEvent(100007, 3))
                        }
                        R.id.tv_04 -> {
                            SPUtils.put(context, "spkey_size", 4)
                            EventBus.getDefault().post(RefreshEvent(100007, 4))
                        }
                        R.id.tv_05 -> {
                            SPUtils.put(context, "spkey_size", 5)
                            EventBus.getDefault().post(RefreshEvent(100007, 5))
                        }
                    }
                }, chooseSizeCheckedChangeListener)
            } else {
                chooseSizeDialog?.show()
            }
        }
        // 返回
        RxUtils.rxClick(mMainView?.findViewById<SkinImageView>(R.id.back)) { activity?.finish() }
        // Opens the full comment list only when articleId is known.
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_comment)) {
            if (articleId != null) {
                MobclickAgentUtils.mobclick_newsdetails_message(context, getMap())
                ActUtil.startArticleCommentAct(activity, articleId!!)
            }
        }
        // Like and favourite are routed to onViewClick, which calls doLike and doFav.
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_like), this) // 点赞
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_fav), this) // 收藏
        // 点击分享
        RxUtils.rxClick(mMainView?.findViewById<SkinImageView>(R.id.tv_share)) {
            // Login is required. An online article that is not free, not a preview and not bought
            // shows the confirm dialog of startBuy instead of the share sheet.
            if (!UserUtil.isLogin(true, activity)) {
                return@rxClick
            }
            if (data?.article?.mag?.isfree == 0
                    && data?.article?.isPreview == 0
                    && data?.article?.isBuyArticle == 0) {
                startBuy(true)
                return@rxClick
            }
            MobclickAgentUtils.mobclick_newsdetails_share(context, getMap())

            // The share helper is created on the first share and reused afterwards; onDestroy
            // releases it.
            if (shareUtil == null)
                shareUtil = ShareUtil(activity)
            val articleWxurl = StringBuilder(API.Host).append("v3/api/share/wx_redirect?articleId=")
                    .append(
                            data?.article?.id).append("&userId=").append(GlobleData.user?.id)
            val articleQqurl = StringBuilder(API.Host).append("v3/api/share/qq_redirect?articleId=")
                    .append(
                            data?.article?.id).append("&userId=").append(GlobleData.user?.id)
            // 没有分享图片时使用默认图片
            if (!TextUtils.isEmpty(data?.article?.getShareImg())) {
                // The share URL from the payload is paired with the article's share image, or with
                // a fixed fallback icon when there is none.
                shareUtil?.setShareAndImgUrl(data?.shareUrl, data?.article?.getShareImg())
            } else {
                shareUtil?.setShareAndImgUrl(data?.shareUrl, "https://cdn.news.example/icon/empty_new.png")
            }
            // Intro text falls back in this order: trimmed subtitle, trimmed columnContent, then
            // the fixed phrase.
            if (data?.article?.subtitle != null && !TextUtils.isEmpty(data
                            ?.article?.subtitle?.trim()?.toString())) {
                shareUtil?.setIntro(data?.article?.subtitle?.trim()?.toString() + "")
            } else if (data?.article?.columnContent != null && !TextUtils.isEmpty(data?.article?.columnContent?.trim()?.toString())) {
                shareUtil?.setIntro(data?.article?.columnContent?.trim()?.toString() + "")
            } else {
                shareUtil?.setIntro("精彩文章，我请你看")
            }
            // Appending "" turns a null title into the text null rather than passing null.
            shareUtil?.setTitle(data?.article?.title + "")
            shareUtil?.weixinarticleUrl = data?.shareUrl
            shareUtil?.qqarticleUrl = data?.shareUrl
            shareUtil?.showShareDialog(3, 1, 1, articleId ?: 0)
        }
    }

    /**
     * webview里面的图片监听处理
     *
     * @param webView
     */
    private fun addImageClickListener(webView: WebView?) {
        // 这段js函数的功能就是，遍历所有的img节点（广告图除外），并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        webView?.loadUrl("javascript:(function(){" +
                "function preview_img2(clickCallback){" +
                "    var imgObjs=document.getElementsByTagName('img');" +
                "    var imgUrls=[];" +
                "    if(imgObjs){" +
                "        for(i=0;i<imgObjs.length;i++){" +
                "            if(imgObjs[i].parentNode.innerHTML.indexOf('ktxadm=')==-1){" +
                "                                imgUrls.push(imgObjs[i].src);" +
                "                if(clickCallback){" +
                "                    imgObjs[i].onclick=function () {" +
                "                        clickCallback(this.src,imgUrls)" +
                "                    }" +
                "                }" +
                "            }" +
                "        }" +
                "    }" +
                "    return imgUrls;" +
                "}" +
                "preview_img2(function(a,b){window.imagelistener.openImage(a,b)})" +
                "})()")
    }


    /**
     * Dispatches the four views registered with this as the click handler.
     */
    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.edit_comment// 评论
            -> try {
                // The reply list and the dialog are created once. Later taps only show the dialog
                // again, and the edit hint is reset on every tap.
                if (replies == null) {
                    replies = SparseArray()
                }
                if (commentDialog == null) {
                    // The send callback posts a type 1 comment on this article, using the shared
                    // replies and CommentSendCallback. It needs articleId to be non-null.
                    commentDialog = CommentDialog(mActivity) { content -> APIHelper.sendComment(mActivity, 1, articleId!!, content, 0, commentDialog, replies, -1, CommentSendCallback(this)) }
                } else {
                    commentDialog?.show()
                }

                commentDialog?.setEditStatus("留言将经过筛选后显示", 0, replies)
            } catch (e: Exception) {
            }
            R.id.rl_trumpet//音频
            -> clickTrumpet()
            R.id.tv_like//点赞
            -> doLike()
            R.id.tv_fav//收藏
            -> doFav()
        }
    }

    /**
     * 头部点击喇叭
     */

    private fun clickTrumpet() {
        // Playback needs isBuyArticle 1 and a non-empty voice list. Otherwise only the toast
        // appears.
        if (data?.article?.isBuyArticle == 1) {
            if (data?.articleAudioVoice != null && data?.articleAudioVoice?.articleAudioVoiceList != null && data?.articleAudioVoice?.articleAudioVoiceList!!.size > 0) {
                // The preferred voice comes from MMKV, keyed by the user id, with 0 as the
                // default. It needs a logged-in user.
                val playVoice = MMKV.mmkvWithID(GlobleData.user.id.toString()).getInt("voice_type", 0)
                val music = Music.ofData(data?.articleAudioVoice, playVoice)
                // Standalone articles give the player magId 0, so setMusic's test treats any
                // playing article with that id as this one.
                if (isSingle) {
                    music.magId = 0
                } else if (magId != null) {
                    music.magId = magId!!
                }
                // playOrPause decides whether to start or pause. The floating player is attached
                // either way, and the music screen opens only when it returns true.
                val updata = NewsApplication.instance.musicManger?.playOrPause(music)
                FloatingViewManager.get().attach(activity)
                FloatingViewManager.get().setMusicFloatViewData(music)
                if (updata == true)
                    ActUtil.startMusicAct(mActivity)
                MobclickAgentUtils.mobclick_articledetails_music(mActivity, music.articleTitle)
            }
        } else {
            ToastUtil.showToast("仅付费用户可收听")
        }
    }

    /**
     * 收藏、取消收藏操作
     */

    private fun doFav() {
        // Login is required. The current isFav decides the action, so isFav 1 calls the cancel
        // endpoint.
        try {
            if (!UserUtil.isLogin(true, activity)) {
                return
            }
            val params = RequestParams()
            params.put("articleId", articleId)
            val isCancel = data?.article?.isFav == 1
            val url = if (isCancel) API.API_POST_cancel_favorite_article else API.API_POST_favorite_article
            if (!isCancel) {
                MobclickAgentUtils.mobclick_newsdetails_collect(context, getMap())
            }
            // Any existing loading view is removed before a fresh one is added, so only one shows.
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.post(url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {


                // On status 1, isFav and favCount flip locally (for example 10 becomes 11) and
                // event 100054 is posted, without reloading the article. Any other status shows a
                // failure toast worded from the unchanged isFav.
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, data: BaseModel?) {
                    refreshComplete()
                    if (data != null && data.status == 1) {
                        if (this@NewsDetailsFragment.data?.article?.isFav == 1) {
                            this@NewsDetailsFragment.data?.article?.isFav = 0
                        } else {
                            this@NewsDetailsFragment.data?.article?.isFav = 1
                        }
                        EventBus.getDefault().post(RefreshEvent(100054))
                        if (this@NewsDetailsFragment.data?.article?.isFav == 1) {
                            T.showBlackMessage(context, "收藏成功")
                            if (this@NewsDetailsFragment.data?.article != null) {
                                this@NewsDetailsFragment.data?.article?.favCount = this@NewsDetailsFragment.data?.article?.favCount?.plus(1)
                            }
                        } else {
                            T.showBlackMessage(context, "取消收藏成功")
                            if (this@NewsDetailsFragment.data?.article != null) {
                                this@NewsDetailsFragment.data?.article?.favCount = this@NewsDetailsFragment.data?.article?.favCount?.minus(1)
                            }
                        }
                        resetFavNum()
                    } else {
                        if (this@NewsDetailsFragment.data?.article?.isFav == 1) {
                            T.showBlackMessage(context, "取消收藏失败")
                        } else {
                            T.showBlackMessage(context, "收藏失败")
                        }
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, response: String?, data: BaseModel?) {
                    if (this@NewsDetailsFragment.data?.article?.isFav == 1) {
                        T.showBlackMessage(context, "取消收藏失败")
                    } else {
                        T.showBlackMessage(context, "收藏失败")
                    }
                    refreshComplete()
                }

                // A parse error yields a new BaseModel, so onSuccess still runs its status check.
                override fun parseResponse(responseString: String?, isCache: Boolean): BaseModel {
                    try {
                        return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                    } catch (e: Exception) {
                        return BaseModel()
                    }

                }
            }, context)
        } catch (e: Exception) {
        }

    }

    /**
     * 点赞、取消点赞操作
     */

    private fun doLike() {
        // Like works the same way as favourite, but the request targets an ARTICLE by articleId.
        // The first argument to HttpUtil.client is 2 for the cancel endpoint and 1 for the like
        // endpoint.
        try {
            if (!UserUtil.isLogin(true, activity)) {
                return
            }
            val params = RequestParams()
            params.put("targetStyle", "ARTICLE")
            params.put("targetValue", articleId)
            val isCancel = data?.article?.isLike == 1
            val url = if (isCancel) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
            if (!isCancel) {
                MobclickAgentUtils.mobclick_newsdetails_collect(context, getMap())
            }
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.client(if (url != API.API_POST_like_one_item) 2 else 1, url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, response: String?, data: BaseModel?) {
                    if (this@NewsDetailsFragment.data?.article?.isLike == 1) {
                        T.showBlackMessage(context, "取消点赞失败")
                    } else {
                        T.showBlackMessage(context, "点赞失败")
                    }
                    refreshComplete()
                }


                // On status 1, isLike and likeCount flip locally and event 100003 is posted. For
                // example, a count going from 0 to 1 makes tv_like_num visible through
                // resetLikeNum.
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: String?, data: BaseModel?) {
                    refreshComplete()
                    if (data != null && data.status == 1) {
                        if (this@NewsDetailsFragment.data?.article?.isLike == 1) {
                            this@NewsDetailsFragment.data?.article?.isLike = 0
                        } else {
                            this@NewsDetailsFragment.data?.article?.isLike = 1
                        }
                        EventBus.getDefault().post(RefreshEvent(100003))
                        if (this@NewsDetailsFragment.data?.article?.isLike == 1) {
                            T.showBlackMessage(context, "点赞成功")
                            if (this@NewsDetailsFragment.data?.article != null) {
                                this@NewsDetailsFragment.data?.article?.likeCount = this@NewsDetailsFragment.data?.article?.likeCount?.plus(1)
                            }
                        } else {
                            T.showBlackMessage(context, "取消点赞成功")
                            if (this@NewsDetailsFragment.data?.article != null) {
                                this@NewsDetailsFragment.data?.article?.likeCount = this@NewsDetailsFragment.data?.article?.likeCount?.minus(1)
                            }
                        }
                        resetLikeNum()
                    } else {
                        if (this@NewsDetailsFragment.data?.article?.isLike == 1) {
                            T.showBlackMessage(context, "取消点赞失败")
                        } else {
                            T.showBlackMessage(context, "点赞失败")
                        }
                    }
                }


                override fun parseResponse(responseString: String?, isCache: Boolean): BaseModel {
                    try {
                        return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                    } catch (e: Exception) {
                        return BaseModel()
                    }

                }
            }, context)
        } catch (e: Exception) {
        }

    }

    /**
     * 释放WebView
     */
    fun release() {
        // Clears the cache and history, and removes every child of the WebView's parent, which
        // detaches the WebView. It then hides it, empties it and destroys it. onDestroy calls this
        // after super.onDestroy.
        try {
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.clearCache(true)
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.clearHistory()
            if (mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.parent != null
                    && mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.parent is ViewGroup?) {
                (mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.parent as ViewGroup?)?.removeAllViews()
            }
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.visibility = View.GONE
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.removeAllViews()
            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.destroy()
        } catch (e: Exception) {
        }
    }


    /**
     * The reload view repeats a non-first load with a full page render.
     */
    override fun reloadData() {
        getDataForNet(false, false)
    }


    //***************************音乐类********************************//////

    override fun onDuration(duration: Int) {

    }

    /**
     * Follows audio playback by scrolling, unless the NoArticleScroll preference is set. It acts
     * only when the player holds this article and is in STATE_STARTED.
     */
    override fun onCurrentProgress(currentProgress: Int, duration: Int) {
        val bool = SPUtils.get(context, "NoArticleScroll", false) as Boolean
        if (!bool && NewsApplication.instance.musicManger?.music?.articleId == data?.article?.id && NewsApplication.instance.musicManger?.status != null && NewsApplication.instance.musicManger?.status == MusicState.STATE_STARTED) {
            val scrollView = mMainView?.findViewById<CustomScrollView>(R.id.scrollView)
            val child = scrollView?.getChildAt(0)
            var heightDiff: Int? = null
            if (child != null) {
                // The scrollable range is content height minus viewport height, so 6000 minus 2000
                // gives 4000.
                heightDiff = child.height - mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.height!!
            }
            // Progress 30 of a duration of 120 gives 0.25, so y becomes 1000.
            val percent = currentProgress * 1.0f / duration
            val y = (heightDiff!! * percent).toInt()
            Log.d("scrollView", "$currentProgress, $duration, $y, $dertaY")
            if (!onScroll) {
                // On the first tick after a user scroll ends, the offset from the playback
                // position is kept. For example, moveY 1500 against y 1000 gives dertaY 500, and
                // later ticks keep adding it.
                if (moveY != -1) {
                    dertaY = moveY - y
                    Log.e("scrollView", "$moveY, $y, $dertaY")
                    moveY = -1
                }
                scrollView?.smoothScrollTo(0, y + dertaY)
            }
            Log.e("scrollView", "onCurrentProgress: " + (percent * (mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.getChildAt(0)?.height ?: 0)).toInt())
        }
    }

    override fun onCurrentMusic(music: Music) {

    }

    /**
     * Any player state change redraws the trumpet, so the animation starts or stops with playback.
     */
    override fun onPlayerStatus(status: Int, allTime: Float, currentTime: Int) {
        setMusic()
    }

    override fun onBufferingPercent(percent: Int) {

    }

    override fun onPlayerMode(mode: Int) {

    }

    override fun onCountdown(time: Long) {

    }

    override fun getCache(): Any? {
        return null
    }

    /**
     * Scroll fraction measured in onPause and reported to the upload helper as reading progress.
     */
    var precent: Float? = 0f


    /**
     * A value below 0 means the stored reading position has not been applied since the last reset;
     * onPageFinished then applies it.
     */
    var lasePrecent = -1f
    /**
     * Scroll position at the start or end of a user scroll. -1 means there is no pending offset
     * for onCurrentProgress to absorb.
     */
    var moveY = -1
    /**
     * True from the first touch MOVE until moveRunnable runs. While it is set, audio progress does
     * not scroll the page.
     */
    var onScroll: Boolean = false
    /**
     * Offset between the user's scroll position and the audio-derived position, added to every
     * auto-scroll target.
     */
    var dertaY: Int = 0
    /**
     * Runs five seconds after the finger lifts. It ends the user-scroll state and records the
     * position that the next progress tick turns into dertaY.
     */
    var moveRunnable: Runnable = Runnable {
        onScroll = false
        moveY = mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.getScrollY()!!
        Log.e("moveRunnable", moveY.toString())
    }
    /**
     * Text selected through the WebView action menu, sent as articleRange when a line note is
     * created or edited.
     */
    var noteString: String? = null


}
