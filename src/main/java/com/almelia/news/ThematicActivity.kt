/*
 * Shows one themed activity page: the id from the launching intent is fetched from the server, and
 * the reply is flattened into one list for a RecyclerView, with pull-to-refresh, a reload view and
 * an optional share button. getViews sets up the adapter around the shared datas list and starts
 * the first load. getData sends the request, and its success handler rebuilds datas and passes it
 * back to the adapter. refreshComplete and reloadData close and restart that cycle.
 */
package com.almelia.news

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Get_app_activity
import com.almelia.news.ui.adapter.ThematicAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header

class ThematicActivity : BaseActivity() {

    /**
     * Read from the "key_id" extra, which gives 0 when the extra is missing; it is sent as the
     * activityId request parameter.
     */
    var activityId: Int? = 0
    var adapter: ThematicAdapter? = null
    /**
     * The adapter is given this same list; each successful load clears and refills it, then passes
     * it to the adapter again.
     */
    var datas: ArrayList<Any>? = null
    private var shareUtil: ShareUtil? = null

    /**
     * Ignores the argument and always asks for the changed status bar text colour.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_thematic)
    }

    override fun getViews() {
        super.getViews()

        activityId = intent?.getIntExtra("key_id", 0)
        val topView = findViewById<SkinTopBarView>(R.id.top_bar)
        // The title stays blank until a successful response supplies the activity title.
        topView?.findViewById<TextView>(R.id.title)?.setText("")
        adapter = ThematicAdapter(this)
        datas = ArrayList()
        adapter?.setDatas(datas)

        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(p0: PtrFrameLayout?, p1: View?, p2: View?): Boolean {
                // Pull-to-refresh starts only when the RecyclerView, not the frame's own content
                // view, can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(p0, findViewById<RecyclerView>(R.id.recyclerView), p2)
            }

            override fun onRefreshBegin(p0: PtrFrameLayout?) {
                // A pull refresh skips the loading view, because the pull header already shows
                // progress.
                getData(true, false)
            }

        })
        // The first load shows the loading view.
        getData(true, true)
    }

    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // With no network, the pull header is closed right away and no request is sent.
        if (isShowNoNet()) {
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
            return
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        val params = RequestParams()
        params.put("activityId", activityId)
        HttpUtil.get(API.API_GET_get_app_activity, params, object : CustomerJsonHttpResponseHandler<Get_app_activity>() {
            // Malformed JSON gives a default-built object instead of an exception, so onSuccess
            // still runs and its status check decides what to show.
            override fun parseResponse(datas: String?, isFailure: Boolean): Get_app_activity {
                return try {
                    JSonHelper.DeserializeJsonToObject(Get_app_activity::class.java, datas)
                } catch (e: Exception) {
                    Get_app_activity()
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Get_app_activity?) {
                refreshComplete()
                // Content is shown only when status is 1 and appActivity is present; any other
                // reply shows the reload view.
                if (response?.status == 1 && response.appActivity != null) {
                    findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.setText(response.appActivity.title)
                    setShare(response.appActivity)
                    // The list is rebuilt in reading order: first the activity header, then each
                    // group followed by its items. For example, group A with 2 items and group B
                    // with 1 gives [activity, A, a0, a1, B, b0]. Null groups and null items are
                    // skipped.
                    datas?.clear()
                    datas?.add(response.appActivity)
                    if (response.appActivity.appActivityGroups != null) {
                        for (i in 0 .. response.appActivity.appActivityGroups.size - 1) {
                            if (response.appActivity.appActivityGroups[i] == null) continue
                            datas?.add(response.appActivity.appActivityGroups[i])

                            if (response.appActivity.appActivityGroups[i].activityItems != null) {
                                for (j in 0 .. response.appActivity.appActivityGroups[i].activityItems.size - 1) {
                                    if (response.appActivity.appActivityGroups[i].activityItems[j] == null) continue
                                    // These flags mark the first and last index of each group. A
                                    // one-item group gets both flags on the same item. Indices
                                    // count the skipped null entries too.
                                    response.appActivity.appActivityGroups[i].activityItems[j].isTop = j == 0
                                    response.appActivity.appActivityGroups[i].activityItems[j].isBottom = j == response.appActivity.appActivityGroups[i].activityItems.size - 1
                                    datas?.add(response.appActivity.appActivityGroups[i].activityItems[j])
                                }
                            }
                        }
                    }
                    adapter?.setDatas(datas)
                    if (datas?.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                } else {
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

            // On a network or HTTP failure, the spinners are stopped and the reload view is shown;
            // reloadData then retries with the loading view.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: Get_app_activity?) {
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)
            }

        }, this)
    }

    private fun setShare(appActivity: Get_app_activity.AppActivityBean) {
        try {
            // Only isShare == 1 shows the share button. Any other value hides it.
            if (appActivity.isShare == 1) {
                findViewById<SkinImageView>(R.id.rigth_img)?.visibility = View.VISIBLE
                findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.news_detail_share)
                RxUtils.rxClick(findViewById<SkinImageView>(R.id.rigth_img)) {
                    // The ShareUtil is built on the first click and then reused on later clicks.
                    if (shareUtil == null) {
                        shareUtil = ShareUtil(this@ThematicActivity)
                    }
                    // An empty share image URL is replaced by a fixed fallback image.
                    val shareImgurl: String = if (TextUtils.isEmpty(appActivity.shareImgUrl)) {
                        "https://static.example/icon/empty_new.png"
                    } else {
                        appActivity.shareImgUrl
                    }
                    shareUtil?.setShareAndImgUrl(appActivity.shareUrl,shareImgurl)
                    shareUtil?.setTitle(appActivity.shareTitle)
                    shareUtil?.setIntro(appActivity.shareIntro)
                    shareUtil?.showShareDialog(3, 0, 0, 0);
                }
            } else {
                findViewById<SkinImageView>(R.id.rigth_img)?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Called on both success and failure. It ends the adapter's loading state and the first-load
     * view at once, but closes the pull header after 500 ms.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false) //移除初始化加载
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    override fun bindListener() {
        // The top bar's back icon closes the screen.
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back)) {
            finish()
        }
    }

    /**
     * Reached from the reload view. It repeats the first load, with the loading view shown.
     */
    override fun reloadData() {
        getData(true, true)
    }
}
