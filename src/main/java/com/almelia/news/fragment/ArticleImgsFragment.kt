/*
 * A fragment that shows one magazine article as a swipeable pager of images, with like, favourite,
 * comment and back controls. onCreate reads the arguments, and onActivityCreated calls
 * getDataForNet. For downloaded magazines that method first loads a saved article file, then it
 * requests the article detail from the server. Both results go through setData, which refreshes
 * the counters and icons and may build the pager adapter. The like and favourite requests flip
 * flags on the shared data object before the icons and counts are redrawn, EventBus events trigger
 * reloads, and a lazily created UploadLogHelp tracks visibility until onDestroyView.
 */
package com.almelia.news.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.T
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.welcomview.indicator.MagicIndicator
import com.almelia.news.customview.welcomview.indicator.ViewPagerHelper
import com.almelia.news.customview.welcomview.indicator.circlenavigator.CircleNavigator
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.Article_detail
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.ArticleImgsPagerAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.UserUtil
import com.almelia.news.util.uploadreadlog.UploadLogHelp

import java.io.File

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 单独页面（用于杂志的文章图片）
 */
class ArticleImgsFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf {

    /**
     * Page index that setData restores when it rebuilds the adapter. It starts at 0, and the
     * paging listener sets it to 1 when it blocks a swipe past that page.
     */
    private var postion: Int = 0



    /**
     * Article being shown. It is replaced by the local file load and by each successful server
     * response, and the like and favourite handlers change its isLike, isFav and counts in place.
     */
    var data: Mag_column_detail.ColumnListBean.ArticlesBean? = null
    var magId: Int? = null
    var articleId: Int? = null
    /**
     * Nullable flag, so getDataForNet tests it with == true and == false. When the arguments are
     * missing it is null, and it then matches neither the local-load branch nor the online branch.
     */
    var isDownload: Boolean? = false
    var mAdapter: ArticleImgsPagerAdapter? = null

    /**
     * Updates the adapter's isPortrait flag and redraws every page. Before setData has built an
     * adapter, mAdapter is null and nothing happens.
     */
    override fun onConfigurationChanged(newConfig: Configuration) { //配置发生变化时调用，例如横竖屏
        super.onConfigurationChanged(newConfig)
        //configuration即为最新的配置
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            mAdapter?.isPortrait = true
            mAdapter?.notifyDataSetChanged()
        } else {//横屏
            mAdapter?.isPortrait = false
            mAdapter?.notifyDataSetChanged()
        }

    }

    override fun bindListener() {
        // Clicks on edit_comment go through RxUtils.rxClick to onViewClick, because this fragment
        // is the click interface.
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.edit_comment), this)
    }

    /**
     * No caching is done here: getCache always returns null and cache ignores what it is given.
     */
    override fun getCache(): Any? {
        return null
    }

    override fun cache(value: Any?, type: Int) {
    }

    override fun getRootView(inflater: LayoutInflater?): View? {
        // Falls back to a margin of 0 when there is no context.
        bottomMargin = context?.resources?.getDimension(R.dimen.newsbottom)?.toInt() ?: 0
        return inflater?.inflate(R.layout.fragment_articleimgs, null)
    }

    override fun getViews(rootView: View?) {
    }

    var uploadLogHelp: UploadLogHelp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With arguments present, a missing magid or articleId reads as 0 (Bundle.getInt's
        // default). With no arguments, all three fields become null.
        isDownload = arguments?.getBoolean("isDownload", false)
        magId= arguments?.getInt("magid")
        articleId= arguments?.getInt("articleId",0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading runs here rather than in onCreate because setData finds its widgets through
        // view, which exists only after onCreateView.
        getDataForNet(false)
        RxUtils.rxClick(view?.findViewById(R.id.back), this)
        registerEventBus()

    }



    override fun setUserVisibleHint(userVisibleHint: Boolean) {
        super.setUserVisibleHint(userVisibleHint)
        // Goes through the upload getter, so the log helper is created on first use.
        upload?.setUserVisibleHint(userVisibleHint)
    }

    override fun onDestroyView() {
        // The mag type comes from the article if it is loaded. Otherwise it is 1 for a downloaded
        // magazine, else null. For example, with data null and isDownload true, end receives 1.
        upload?.end(userVisibleHint, data?.mag?.magType ?: if (isDownload == true) 1 else null, true, magId, articleId, 1f, 100, data?.title, data?.articleType)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in onActivityCreated. An event that
        // arrives after onDestroyView finds view null, so its view lookups find nothing.
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Creates UploadLogHelp on first access and returns the same instance afterwards.
     */
    val upload: UploadLogHelp?
        get() {
            if (this@ArticleImgsFragment.uploadLogHelp == null) {
                this@ArticleImgsFragment.uploadLogHelp = UploadLogHelp()
            }
            return this@ArticleImgsFragment.uploadLogHelp
        }


    /**
     * With isChangeComment true, setData only refreshes counters and icons and leaves the pager as
     * it is.
     */
    private fun getDataForNet(isChangeComment: Boolean) {
        try {
            // 已下载的杂志先读取本地保存的文章数据
            if (isDownload == true && magId != null) {
                try {
                    // The path is the magazine's folder, a separator, FILENAME_article_detail, the
                    // article id and ".txt". Any read or parse exception is swallowed, and the
                    // network request below still runs.
                    var article_detail = JSonHelper.LoadFromFile<Article_detail>(FileUtil.getMagPathById(magId!!) + File.separatorChar + GlobleData.FILENAME_article_detail + articleId + ".txt", Article_detail::class.java)
                    article_detail?.let {
                        data = it.article
                        // isDataDownload is true here, so for a downloaded magazine the pager is
                        // built from the local images straight away.
                        setData(isChangeComment,true)
                    }
                } catch (ex: Exception) {
                }
            }
            // Online articles only: the reload view is hidden, and when isShowNoNet is set the
            // method returns without sending a request. Otherwise the loading view is replaced.
            if (isDownload == false) {
                setReloadViewGone()
                if (isShowNoNet) {
                    return
                }
                removeLoadingView(true)
                addLoadingView()
            }
            val params = RequestParams()
            params.put("articleId", articleId)
            params.put("isShowNext", 0)
            HttpUtil.get(API.API_GET_article_detail, params, object : CustomerJsonHttpResponseHandler<Article_detail>() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, articleDetail: Article_detail?) {
                    try {
                        refreshComplete()
                        // Status 1 means success, and magId is then overwritten from the response.
                        // The call passes isDataDownload false, so a downloaded magazine
                        // (isDownload true) gets fresh counters from the server but keeps its
                        // local pager; an online article builds its pager here.
                        if (articleDetail != null && articleDetail.status == 1) {
                            data = articleDetail.article
                            magId = data?.magId
                            setData(isChangeComment,false)
                        } else if (isDownload == false) {
                            // Downloaded articles keep their local content, so only online ones
                            // show the reload view.
                            setReloadViewVisible(SHOHWRELOAD)
                        }
                    } catch (ex: Exception) {

                    }

                }

                override fun parseResponse(responseString: String?, fromCache: Boolean): Article_detail {
                    return try {
                        // A parse failure yields an empty Article_detail instead of throwing, so
                        // onSuccess gets an object.
                        JSonHelper.DeserializeJsonToObject(Article_detail::class.java, responseString)
                    } catch (ex: Exception) {
                        Article_detail()
                    }

                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, articleDetail: Article_detail?) {
                    // For downloaded articles a failure is silent. No loading view was added for
                    // them, so there is nothing to remove.
                    if (isDownload == false) {
                        refreshComplete()
                        setReloadViewVisible(SHOHWRELOAD)
                    }

                }
            }, context)
        } catch (ex: Exception) {

        }
    }

    /**
     * Every request callback calls this, which also removes the loading view.
     */
    override fun refreshComplete() {
        super.refreshComplete()
        removeLoadingView(false)
    }

    /**
     * Created on the first edit_comment tap and reused after that.
     */
    var commentDialog: CommentDialog? = null
    /**
     * Created on the first edit_comment tap and handed to both the dialog and sendComment.
     */
    private var replies: SparseArray<String>? = null
    /**
     * Passed unchanged to startBuyMagzineAct.
     */
    var eventStyle: String? = null
    /**
     * 收藏或取消收藏
     */
    private fun doFav() {
        // Stops when UserUtil.isLogin reports no login. Otherwise it picks the cancel endpoint
        // when isFav is 1 and the add endpoint otherwise.
        try {
            if (!UserUtil.isLogin(true, activity)) {
                return
            }
            val params = RequestParams()
            params.put("articleId", articleId)
            var url = if (data?.isFav == 1) API.API_POST_cancel_favorite_article else API.API_POST_favorite_article
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.post(url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, model: BaseModel?) {
                    // isFav is flipped only on success, so it still holds the state before the
                    // request and picks the right failure text.
                    if (data?.isFav == 1) {
                        T.showBlackMessage(context, "取消收藏失败")
                    } else {
                        T.showBlackMessage(context, "收藏失败")
                    }
                    refreshComplete()

                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String, model: BaseModel?) {
                    refreshComplete()
                    if (model != null && model.status == 1) {
                        // Flips the flag, posts the event, then moves favCount in the direction of
                        // the new state. For example, isFav 0 with favCount 5 becomes isFav 1 with
                        // favCount 6, and the icon switches.
                        if (data?.isFav == 1) {
                            data?.isFav = 0
                        } else {
                            data?.isFav = 1
                        }
                        EventBus.getDefault().post(RefreshEvent(100054))
                        if (data?.isFav == 1) {
                            T.showBlackMessage(context, "收藏成功")
                            data?.let{
                                it.favCount=it.favCount+1
                            }
                        } else {
                            T.showBlackMessage(context, "取消收藏成功")
                            data?.let{
                                it.favCount=it.favCount-1
                            }
                        }
                        resetFavNum()
                    } else {
                        // A status other than 1 leaves the flag unflipped, so the message comes
                        // from the old state.
                        if (data?.isFav == 1) {
                            T.showBlackMessage(context, "取消收藏失败")
                        } else {
                            T.showBlackMessage(context, "收藏失败")
                        }
                    }
                }

                override fun parseResponse(responseString: String?, fromCache: Boolean): BaseModel? {
                    return try {
                        JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                    } catch (ex: Exception) {
                        BaseModel()
                    }

                }
            }, context)
        } catch (ex: Exception) {

        }
    }

    /**
     * The comment badge is hidden for a null or zero count. Otherwise its size follows the digit
     * count: 1234 shows "999+" at 6dip, 120 shows at 8dip, 45 at 9dip and 7 at 10dip.
     */
    private fun setData(isChangeComment: Boolean, isDataDownload: Boolean) {
        try {
            var num = data?.commentCount
            val tv_num = view?.findViewById<SkinTextView>(R.id.tv_num)
            if (num == null || num == 0) {
                tv_num?.visibility = View.GONE
            } else {
                val text = num!!.toString()
                tv_num?.text = text
                val length = text.length
                if (length > 3) {
                    tv_num?.text = "999+"
                    tv_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
                } else if (length > 2) {
                    tv_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
                } else if (length > 1) {
                    tv_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
                } else {
                    tv_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                }
                tv_num?.visibility = View.VISIBLE
            }
            val tv_like = view?.findViewById<SkinTextView>(R.id.tv_like)
            if (data?.isLike == 1) {
                tv_like?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nav_like_h), null, null)
            } else {
                tv_like?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nav_like), null, null)
            }
            resetFavNum()
            this.resetLikeNum()
            // Comment refreshes stop here so the pager and the current page are left alone.
            if (isChangeComment) {
                return
            }
            // Only a call whose source matches the mode builds the pager: local data for
            // downloaded magazines, server data for online articles.
            if (isDataDownload!=isDownload) {
                return
            }
            // A new adapter is created each time there is at least one image.
            if (data?.articleImgs != null && data?.articleImgs!!.size > 0) {
                mAdapter = ArticleImgsPagerAdapter(context, data!!.articleImgs, isDownload, magId, data)
                mAdapter?.articleData = data
                mAdapter?.isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                mAdapter?.columnTypeId = data?.column?.columnTypeId
                view?.findViewById<ViewPagerFixed>(R.id.viewpager)?.adapter = mAdapter
                // The saved page is restored only if it is still a valid index for the new image
                // list.
                if (postion < data?.articleImgs?.size!!) {
                    view?.findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(postion, false)
                }
                // The paging limit is attached only when the article belongs to a magazine, has
                // not been bought, and the magazine's isfree is 0 or 1.
                var isBuy = false
                if (data?.mag != null && data?.isBuyArticle==0) {
                    if (data?.mag!!.isfree == 0 || data?.mag!!.isfree == 1) {
                        isBuy = true
                    }
                }
                // Clearing first keeps repeated setData calls from stacking limit listeners on the
                // pager.
                view?.findViewById<ViewPagerFixed>(R.id.viewpager)?.clearOnPageChangeListeners() //先移除所有监听，再看是否需要设置
                if (isBuy) {
                    view?.findViewById<ViewPagerFixed>(R.id.viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                            // Selecting any page after index 1 snaps back to index 1. If the
                            // magazine's isfree is 0 and the article is not bought, the buy screen
                            // opens. In every other case a logged-in user is sent to the
                            // subscription screen.
                            if (position > 1) {
                                postion = 1
                                view?.findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(1, false) //设置回第1页
                                var mag = data?.mag
                                if (mag != null && mag.isfree == 0 && data?.isBuyArticle==0) {
                                    ActUtil.startBuyMagzineAct(activity, mag, eventStyle,null)
                                } else {
                                    if (!UserUtil.isLogin(true, context)) {
                                        return
                                    } else {
                                        ActUtil.startSubscriptionHomeAct(context)
                                    }
                                }
                            }
                        }
                    })
                }
                // The indicator gets one circle per image.
                var navigator = CircleNavigator(context)
                navigator.circleCount = data!!.articleImgs!!.size
                navigator.circleColor = -0x32ffe5
                navigator.mCircleColor02 = -0x333334
                view?.findViewById<MagicIndicator>(R.id.pager_banner_nav)?.navigator = navigator


                // Ties the indicator to the pager using the image count, and only when both views
                // are found.
                view?.findViewById<MagicIndicator>(R.id.pager_banner_nav)?.let {
                    view?.findViewById<ViewPager>(R.id.viewpager)?.let { it1 ->
                        // 绑定一起
                        ViewPagerHelper.bindCycle(it, it1, data!!.articleImgs!!.size)
                    }
                }
            }
            // These clicks are bound after data arrives, even when there are no images, and each
            // setData call binds them again.
            RxUtils.rxClick(view?.findViewById(R.id.tv_like), this)
            RxUtils.rxClick(view?.findViewById(R.id.tv_fav), this)
            RxUtils.rxClick(view?.findViewById(R.id.tv_comment), this)
        } catch (ex: Exception) {
        }
    }

    /**
     * 重设收藏按钮
     */
    private fun resetFavNum() {
        // The icon follows isFav. This lookup uses mMainView, while the other methods use view.
        if (data?.isFav == 1) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_fav)?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.article_fav2), null, null)
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_fav)?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.article_fav), null, null)

        }
    }

    /**
     * 重设点赞数
     */
    private fun resetLikeNum() {

        // The count's selected state follows isLike.
        var like_num = view?.findViewById<SkinTextView>(R.id.tv_like_num)
        if (data?.isLike == 1) {
            like_num?.isSelected = true
        } else {
            like_num?.isSelected = false
        }
        var num = data?.likeCount
        if (num == null) {
            num = 0
        }
        // A count of 0 (or a null count treated as 0) is INVISIBLE, so it keeps its layout space.
        view?.findViewById<SkinTextView>(R.id.tv_like_num)?.visibility = if (num == 0) View.INVISIBLE else View.VISIBLE
        view?.findViewById<SkinTextView>(R.id.tv_like_num)?.text = num.toString()
        // Same sizing as the comment badge but by value: 1000 shows "999+" at 6dip, and 100, 10
        // and 0–9 get 8, 9 and 10dip.
        if (num > 999) {
            view?.findViewById<SkinTextView>(R.id.tv_like_num)?.text = "999+"
            view?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
        } else if (num > 99) {
            view?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        } else if (num > 9) {
            view?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        } else {
            view?.findViewById<SkinTextView>(R.id.tv_like_num)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
    }

    /**
     * The retry path does a full reload, which can rebuild the pager.
     */
    override fun reloadData() {
        getDataForNet(false)
    }

    /**
     * Set by an event for this article and cleared in onResume, so the counters are refreshed once
     * when the fragment is next resumed.
     */
    var isNeedRefrshComment = false

    override fun onResume() {
        super.onResume()
        if (isNeedRefrshComment) {
            isNeedRefrshComment = false
            // Passing true refreshes only the counters.
            getDataForNet(true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // Inside this method, data is the event parameter, which hides the article field. Tag
            // 100002 carries an Int article id and flags a refresh when it matches articleId. Tags
            // 100032 and 100004 reload everything, and other tags are ignored.
            when (data?.tag) {
                100002 -> {
                    var article_id = data?.data
                    if (article_id is Int)
                        if (articleId != null && article_id == articleId) {
                            isNeedRefrshComment = true
                        }
                }
                100032, 100004 -> {

                    getDataForNet(false)
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Every click handler below shares one try block, and any exception is swallowed.
     */
    override fun onViewClick(view: View?) {
        try {
            when (view?.id) {
                R.id.back -> {
                    activity?.finish()
                }
                R.id.tv_like -> {
                    if (!UserUtil.isLogin(true, activity)) {
                        return
                    }
                    var mag=data?.mag
                    // When the magazine's isfree is 0 and the article is neither a preview nor
                    // bought, the buy screen opens and no like request is sent.
                    if(mag!=null&&mag.isfree == 0&&data?.isPreview==0&&data?.isBuyArticle==0){
                        ActUtil.startBuyMagzineAct(activity, data?.mag, eventStyle, null)
                        return
                    }
                    val params = RequestParams()
                    params.put("targetStyle", "ARTICLE")
                    // The target is the loaded article's id, not the articleId argument.
                    params.put("targetValue", data?.id ?: null)
                    var sub = if (data?.isLike == 1) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
                    removeLoadingView(true)
                    addLoadingView()
                    // The first argument is 2 for the cancel endpoint and 1 for the like endpoint.
                    HttpUtil.client(if (sub != API.API_POST_like_one_item) 2 else 1, sub, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                        override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, model: BaseModel?) {
                            if (data?.isLike == 1) {
                                T.showBlackMessage(context, "取消点赞失败")
                            } else {
                                T.showBlackMessage(context, "点赞失败")
                            }
                            refreshComplete()

                        }

                        override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String, model: BaseModel?) {
                            refreshComplete()
                            if (model != null && model.status == 1) {
                                // Works like favourites: the flag flips only on success, the like
                                // icon is set here, and the count moves with the new state before
                                // resetLikeNum redraws it.
                                if (data?.isLike == 1) {
                                    data?.isLike = 0
                                } else {
                                    data?.isLike = 1
                                }
                                EventBus.getDefault().post(RefreshEvent(100003))
                                if (data?.isLike == 1) {
                                    T.showBlackMessage(context, "点赞成功")
                                    this@ArticleImgsFragment.view?.findViewById<SkinTextView>(R.id.tv_like)?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nav_like_h), null, null)
                                    data?.let {
                                        it.likeCount=it.likeCount+1
                                    }
                                } else {
                                    T.showBlackMessage(context, "取消点赞成功")
                                    this@ArticleImgsFragment.view?.findViewById<SkinTextView>(R.id.tv_like)?.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.nav_like), null, null)

                                    data?.let {
                                        it.likeCount=it.likeCount-1
                                    }
                                }
                                resetLikeNum()
                            } else {
                                if (data?.isLike == 1) {
                                    T.showBlackMessage(context, "取消点赞失败")
                                } else {
                                    T.showBlackMessage(context, "点赞失败")
                                }
                            }
                        }

                        override fun parseResponse(responseString: String?, fromCache: Boolean): BaseModel? {
                            return try {
                                JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                            } catch (ex: Exception) {
                                BaseModel()
                            }
                        }
                    }, context)

                }
                R.id.tv_fav -> {
                    doFav()
                }
                R.id.tv_comment -> {
                    // The comment list opens only once the article id is known.
                    if (data?.id != null) {
                        ActUtil.startArticleCommentAct(activity, data?.id!!)
                    }

                }
                R.id.edit_comment -> {
                    // The first tap only builds the dialog, and later taps call show(). The
                    // dialog's callback sends the text for articleId and shows "已留言" when the
                    // result is 1.
                    if (null == this@ArticleImgsFragment.replies) {
                        this@ArticleImgsFragment.replies = SparseArray()
                    }
                    if (null == this@ArticleImgsFragment.commentDialog) {
                        this@ArticleImgsFragment.commentDialog = CommentDialog(this@ArticleImgsFragment.mActivity) { text ->
                            APIHelper.sendComment(this@ArticleImgsFragment.mActivity, 1, articleId!!, text, 0, this@ArticleImgsFragment.commentDialog, this@ArticleImgsFragment.replies, -1, object : Callback<Int> {
                                override fun call(arg: Int?) {
                                    if (arg != null && arg == 1) {
                                        T.showBlackMessage(this@ArticleImgsFragment.mActivity, "已留言")
                                    }
                                }
                            })
                        }
                    } else {
                        this@ArticleImgsFragment.commentDialog!!.show()
                    }
                    // The prompt text and replies are reset on every tap, including the first.
                    this@ArticleImgsFragment.commentDialog?.setEditStatus("留言将经过筛选后显示", 0, this@ArticleImgsFragment.replies)
                }

            }
        } catch (ex: Exception) {

        }
    }
}
