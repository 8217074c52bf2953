/*
 * Shows one article as a swipeable pager of images, with a comment badge and like, favourite and
 * comment controls. getData reads the intent extras and calls getDataForNet. For a downloaded
 * article, that method first draws the article from a local file and then always asks the network
 * for the same article. setData turns the current articleData into counters and icons, and on a
 * full load it also builds the pager. Like and favourite taps flip the flags on articleData once
 * the server accepts them, post a RefreshEvent, and redraw only the affected controls. A matching
 * RefreshEvent marks the comment count stale, and the next onResume reloads only the counters.
 */
package com.almelia.news

import android.content.res.Configuration
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.T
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
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.gyroscope.GyroscopeViewManager
import kotlinx.android.synthetic.main.activity_articleimgs.*
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class ArticleImgsActivity : SinaShareActivityBase(), RxUtils.OnClickInterf {

    /**
     * Read from the "DATA" extra, so it is 0 when the extra is missing. It goes into the request,
     * the local file name and the event match in onEventMain.
     */
    var articleId: Int? = null
    /**
     * Starts from the "magid" extra. Each successful network reply overwrites it with the
     * article's own magId, and that value then feeds the adapter and later local-file paths.
     */
    var magId: Int? = null
    /**
     * The article on screen. Each load replaces it, and the like and favourite handlers change its
     * isLike, isFav and count fields in place.
     */
    var articleData: Mag_column_detail.ColumnListBean.ArticlesBean? = null
    var commentDialog: CommentDialog? = null
    /**
     * Set by onEventMain and cleared in onResume, so a comment change seen in the background costs
     * one counter-only reload when the screen returns.
     */
    var isNeedRefrshComment: Boolean = false
    var mAdapter: ArticleImgsPagerAdapter? = null

    /**
     * Created on the first comment tap and handed both to CommentDialog and to sendComment.
     */
    private var replies: SparseArray<String>? = null
    /**
     * Taken from the "isDownload" extra. It chooses whether the local file is read and whether the
     * loading and reload views are used.
     */
    var isDownload: Boolean? = false

    /**
     * The adapter is told the new orientation and all pages are redrawn. The pager and its data
     * are kept.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdapter?.isPortrait = true
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter?.isPortrait = false
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The argument is ignored: the base class always gets true.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_articleimgs)
    }

    /**
     * The order matters here: the extras must be read before getDataForNet builds its file path
     * and request from them.
     */
    override fun getData() {
        super.getData()

        articleId = intent.getIntExtra("DATA", 0)

        magId = intent.getIntExtra("magid", 0)
        isDownload = intent.getBooleanExtra("isDownload", false)

        getDataForNet(false)
        RxUtils.rxClick(back, this)
        registerEventBus()
    }

    /**
     * A pending comment refresh passes isChangeComment = true. setData then stops after the
     * counters and icons, so the pager and current page stay as they are.
     */
    override fun onResume() {
        super.onResume()
        if (isNeedRefrshComment) {
            isNeedRefrshComment = false
            getDataForNet(true)
        }
        // The gyroscope manager is registered only while the MMKV flag "flash_privacy" is true.
        // onPause undoes this every time, so registration never outlives the resumed state.
        if (MMKV.defaultMMKV().getBoolean("flash_privacy", false)) {
            GyroscopeViewManager.getInstance().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        GyroscopeViewManager.getInstance().unregister(this)
    }

    /**
     * Gyroscope and EventBus are released before super.onDestroy, so no event reaches a destroyed
     * activity.
     */
    override fun onDestroy() {
        GyroscopeViewManager.getInstance().onActivityDestroy(this)
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Loads the article from up to two sources. When isDownload is true, the local file is read
     * first, and any exception is swallowed, so a missing or broken file just means nothing is
     * drawn from disk. The network request below is sent in both cases.
     */
    private fun getDataForNet(isChangeComment: Boolean) {

        if (isDownload == true) {
            if (magId != null) {
                try {
                    // The path is the magazine folder plus the prefix, the article id and ".txt".
                    // For example, articleId 42 gives "<mag dir>/<FILENAME_article_detail>42.txt".
                    val article_detail = JSonHelper.LoadFromFile(
                        FileUtil.getMagPathById(magId!!) + File.separatorChar + GlobleData.FILENAME_article_detail + articleId + ".txt",
                        Article_detail::class.java
                    )

                    if (article_detail != null) {
                        articleData = article_detail.article
                        // isDataDownload = true marks this as the local copy for setData's rebuild
                        // rule.
                        setData(isChangeComment, true)
                    }
                } catch (e: Exception) {
                }

            }
        }



        // Only online articles show the loading and no-network states. If isShowNoNet() returns
        // true, the method returns before any request is sent.
        if (isDownload == false) {
            setReloadViewGone()
            if (isShowNoNet()) return
            removeLoadingView(true)
            addLoadingView()
        }

        val params = RequestParams()
        params.put("articleId", articleId)
        // isShowNext is always sent as 1.
        params.put("isShowNext", 1)

        HttpUtil.get(API.API_GET_article_detail, params, object :
            CustomerJsonHttpResponseHandler<Article_detail>() {
            // A body that cannot be parsed becomes an empty Article_detail rather than an
            // exception, so the handler still reaches onSuccess.
            override fun parseResponse(responseString: String?, isCache: Boolean): Article_detail? {
                var res: Article_detail?
                try {
                    res =
                        JSonHelper.DeserializeJsonToObject(Article_detail::class.java, responseString)
                } catch (e: Exception) {
                    res = Article_detail()
                }

                return res
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>?,
                responseString: String?,
                r: Article_detail?
            ) {
                removeLoadingView(false)
                // Only status 1 counts as success. The magId from the reply replaces the intent's
                // value before setData hands it to the adapter.
                if (r != null && r.status === 1) {
                    articleData = r.article

                    magId = r.article?.magId

                    setData(isChangeComment, false)
                } else {
                    // A downloaded article keeps its local content when the network answer is bad,
                    // so the reload view is shown only for online articles.
                    if (isDownload == false)
                        setReloadViewVisible(SHOHWRELOAD)
                }


            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable?,
                responseString: String?,
                d: Article_detail?
            ) {
                // As in onSuccess, failures stay silent for downloaded articles, whose loading
                // view was never added.
                if (isDownload == false) {
                    removeLoadingView(false)
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

        }, this)
    }

    /**
     * Fills the counters and like icon, then, unless told otherwise, rebuilds the pager.
     * isChangeComment stops after the counters. isDataDownload names the data's source for the
     * rule in the existing comment below.
     */
    private fun setData(isChangeComment: Boolean, isDataDownload: Boolean) {


        // The badge is hidden when the count is null or 0. Otherwise its text size shrinks with
        // the number of digits.
        if (articleData?.commentCount != null && articleData?.commentCount != 0) {
            val s =articleData?.commentCount.toString()
            tv_num?.text = s
            val length = s.length
            // Worked sizes: 7 gives 10dip, 45 gives 9dip, 350 gives 8dip, and 1200 shows "999+" at
            // 6dip.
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
        } else {
            tv_num?.visibility = View.GONE
        }

        if (articleData?.isLike == 1) {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.nav_like_h),
                null,
                null
            )
        } else {
            tv_like.setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.nav_like),
                null,
                null
            )
        }

        // Favourite icon and like count are refreshed on every call, including the counter-only
        // reloads.
        resetFavNum()
        resetLikeNum()
        if (isChangeComment)
            return
        // A downloaded article is drawn first from the local file and then again from the network
        // reply. Once the pager is built, only the call whose source matches isDownload rebuilds it,
        // so network data then only refreshes the counters and icons of a downloaded article.
        if (isDataDownload != isDownload && mAdapter != null)
            return



        tv_share?.alpha=0.3f
        // With no images, no adapter is created, and any pager built earlier stays as it is.
        if (articleData?.articleImgs != null && articleData!!.articleImgs.isNotEmpty()) {





            // A new adapter replaces the old one on each full load. The data source, the magId and
            // the whole article go along with the image list.
            mAdapter =
                ArticleImgsPagerAdapter(
                    this,
                    articleData!!.articleImgs,
                    isDataDownload,
                    magId,
                    articleData
                )
            // resources.configuration.orientation == 1 is Configuration.ORIENTATION_PORTRAIT, so
            // the first layout matches what onConfigurationChanged would set.
            mAdapter?.isPortrait = resources.configuration.orientation == 1
            mAdapter?.columnTypeId = articleData?.column?.columnTypeId
            viewpager.adapter = mAdapter

            // One circle for each image. Both colours are packed ARGB ints.
            val circleNavigator: CircleNavigator = CircleNavigator(this)
            circleNavigator.setCircleCount(articleData!!.articleImgs?.size ?: 0)
            circleNavigator.setCircleColor(-0x32ffe5)
            circleNavigator.mCircleColor02 = -0x333334
            pager_banner_nav?.setNavigator(circleNavigator)
            // Links the circle indicator to the pager, using the image count as the number of
            // positions.
            ViewPagerHelper.bindCycle(
                pager_banner_nav,
                viewpager,
                articleData!!.articleImgs?.size ?: 0
            )


        }


        // These click bindings are made only on full loads, after the counter-only return above.
        RxUtils.rxClick(tv_fav, this)
        RxUtils.rxClick(tv_like, this)
        RxUtils.rxClick(edit_comment, this)
        RxUtils.rxClick(tv_comment, this)

    }


    /**
     * The like badge uses INVISIBLE rather than GONE, so it keeps its space at 0, unlike the
     * comment badge. A null count is treated as 0.
     */
    private fun resetLikeNum() {
        tv_like_num?.isSelected = articleData?.isLike == 1
        val i1 = if(articleData?.likeCount == null) 0 else articleData?.likeCount ?: 0
        tv_like_num?.visibility = if (i1== 0) View.INVISIBLE else View.VISIBLE
        tv_like_num?.text = i1.toString()
        // The size is chosen by value: 5 gives 10dip, 42 gives 9dip, 512 gives 8dip, and 1500
        // shows "999+" at 6dip.
        if (i1> 999) {
            tv_like_num?.text = "999+"
            tv_like_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6f)
        } else if (i1>99) {
            tv_like_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        } else if (i1> 9) {
            tv_like_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        } else {
            tv_like_num?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        }
    }

    /**
     * Runs a full load again, not a counter-only one, so the pager is rebuilt.
     */
    override fun reloadData() {
        super.reloadData()
        getDataForNet(false)
    }


    /**
     * Only tag 100002 with an Int payload equal to articleId matters here. The reload waits for
     * onResume instead of running now, and other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            val tag = data?.tag
            val t = data?.data
            if (tag == 100002) {
                if (t is Int) {
                    val id = t
                    if (articleId != null && id == articleId!!) {
                        isNeedRefrshComment = true
                    }

                }

            }


        } catch (e: Exception) {
        }

    }

    /**
     * Handles taps on every control bound through RxUtils.rxClick.
     */
    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.edit_comment -> {
                try {
                    if (replies == null) replies = SparseArray()
                    // The dialog is built once and reused on later taps. Its send callback posts
                    // the message for articleId, so articleId must be set before sending.
                    if (commentDialog == null) commentDialog = CommentDialog(
                        mActivity
                    ) { msg ->
                        APIHelper.sendComment(
                            mActivity,
                            1,
                            articleId!!.toInt(),
                            msg,
                            0,
                            commentDialog,
                            replies,
                            -1,
                            Callback<Int> { type ->
                                if (type == 1) {
                                    // Only a callback type of 1 shows the confirmation message.
                                    T.showBlackMessage(mActivity, "已留言")
                                }
                            })
                    } else commentDialog?.show()
                    // Runs after both creation and reuse, so the hint text and the shared replies
                    // array are reset on every open.
                    commentDialog?.setEditStatus("留言将经过筛选后显示", 0, replies)
                } catch (e: Exception) {
                }
            }
            // Like and unlike use one button. Not being logged in ends the tap early. The current
            // isLike picks the endpoint, and the first argument to HttpUtil.client picks 1 for
            // like and 2 for cancel.
            R.id.tv_like -> {
                if (!UserUtil.isLogin(true, this)) return
                val passwordparame = RequestParams()
                passwordparame.put("targetStyle", "ARTICLE")
                passwordparame.put("targetValue", articleData?.id)
                val url =
                    if (articleData?.isLike == 1) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
                removeLoadingView(true)
                addLoadingView()
                HttpUtil.client(
                    if (url == API.API_POST_like_one_item) 1 else 2,
                    url,
                    passwordparame,
                    object : CustomerJsonHttpResponseHandler<BaseModel?>() {
                        override fun parseResponse(
                            responseString: String?,
                            isCache: Boolean
                        ): BaseModel? {
                            var res: BaseModel?
                            try {
                                res =
                                    JSonHelper.DeserializeJsonToObject(
                                        BaseModel::class.java,
                                        responseString
                                    ) as BaseModel
                            } catch (e: Exception) {
                                res = BaseModel()
                            }
                            return res
                        }

                        override fun onSuccess(
                            statusCode: Int,
                            headers: Array<Header>?,
                            responseString: String?,
                            r: BaseModel?
                        ) {
                            removeLoadingView(false)
                            // The flag is flipped only after status 1, so a rejected request
                            // leaves the icon and count unchanged. RefreshEvent 100003 then tells
                            // other subscribers about the change.
                            if (r != null && r.status === 1) {
                                articleData?.isLike =
                                    if (articleData?.isLike == 1) 0 else 1
                                EventBus.getDefault().post(
                                    RefreshEvent(
                                        100003
                                    )
                                )

                                if (articleData?.isLike == 1) {
                                    tv_like.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        resources.getDrawable(R.drawable.nav_like_h),
                                        null,
                                        null
                                    )
                                    // The count changes locally by one instead of being fetched
                                    // again. For example, 9 likes become 10 and resetLikeNum then
                                    // picks 9dip.
                                    articleData?.likeCount = articleData!!.likeCount + 1
                                } else {
                                    tv_like.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        resources.getDrawable(R.drawable.nav_like),
                                        null,
                                        null
                                    )
                                    articleData?.likeCount = articleData!!.likeCount - 1
                                }
                                resetLikeNum()
                            } else ToastUtil.showToast("请求失败！")
                        }

                        override fun onFailure(
                            statusCode: Int,
                            headers: Array<Header>?,
                            error: Throwable?,
                            content: String?
                            , r: BaseModel?
                        ) {
                            ToastUtil.showToast("请求失败！")
                            removeLoadingView(false)
                        }
                    },
                    this
                )
            }
            // Favourites go through doFav. The comment control opens the comment screen for
            // articleData's id, and nothing happens when that id is null.
            R.id.tv_fav -> doFav()
            R.id.back -> finish()

            R.id.tv_comment -> {
                articleData?.id?.let {
                    ActUtil.startArticleCommentAct(
                        this,
                        it.toInt()
                    )
                }
            }
        }
    }

    /**
     * Adds or removes the favourite depending on the current isFav, sending articleId from the
     * intent. On status 1 it flips isFav and adjusts favCount by one. Exceptions thrown while
     * building the request are swallowed.
     */
    private fun doFav() {
        try {
            if (!UserUtil.isLogin(true, this)) return
            val passwordparame = RequestParams()
            passwordparame.put("articleId", articleId)
            val url =
                if (articleData?.isFav == 1) API.API_POST_cancel_favorite_article else API.API_POST_favorite_article
            removeLoadingView(true)
            addLoadingView()
            HttpUtil.post(
                url,
                passwordparame,
                object : CustomerJsonHttpResponseHandler<BaseModel?>() {
                    override fun parseResponse(
                        responseString: String?,
                        isCache: Boolean
                    ): BaseModel? {
                        var res: BaseModel?
                        try {
                            res =
                                JSonHelper.DeserializeJsonToObject(
                                    BaseModel::class.java,
                                    responseString
                                ) as BaseModel
                        } catch (e: Exception) {
                            res = BaseModel()
                        }
                        return res
                    }

                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<Header>?,
                        responseString: String?,
                        r: BaseModel?
                    ) {
                        removeLoadingView(false)
                        // Status 1 flips isFav and posts RefreshEvent 100054. Then the message is
                        // chosen by the new value.
                        if (r != null && r.status === 1) {
                            articleData?.isFav =
                                if (articleData?.isFav == 1) 0 else 1
                            EventBus.getDefault().post(
                                RefreshEvent(
                                    100054
                                )
                            )
                            if (articleData?.isFav == 1) {
                                T.showBlackMessage(this@ArticleImgsActivity, "收藏成功")
                                articleData?.favCount = articleData!!.favCount + 1
                            } else {
                                T.showBlackMessage(this@ArticleImgsActivity, "取消收藏成功")
                                articleData?.favCount = articleData!!.favCount - 1
                            }
                            resetFavNum()
                        } else {
                            // On a rejected request isFav is still the old value, so 1 means a
                            // removal failed and 0 means an add failed.
                            if (articleData?.isFav == 1) {
                                T.showBlackMessage(this@ArticleImgsActivity, "取消收藏失败")
                            } else {
                                T.showBlackMessage(this@ArticleImgsActivity, "收藏失败")
                            }
                        }
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<Header>?,
                        error: Throwable?,
                        content: String?
                        , r: BaseModel?
                    ) {
                        // The same choice is made on transport failure, since isFav was never
                        // flipped.
                        if (articleData?.isFav == 1) {
                            T.showBlackMessage(this@ArticleImgsActivity, "取消收藏失败")
                        } else {
                            T.showBlackMessage(this@ArticleImgsActivity, "收藏失败")
                        }
                        removeLoadingView(false)
                    }
                },
                this
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Only the icon is swapped here, so changes to favCount are not shown on this screen.
     */
    private fun resetFavNum() {

        if (articleData?.isFav == 1) {
            tv_fav?.setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.article_fav2),
                null,
                null
            )
        } else {
            tv_fav?.setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.article_fav),
                null,
                null
            )
        }
    }
}
