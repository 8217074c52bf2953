/*
 * Renders a membership screen from one network response: a top card with the user's login and
 * membership state plus three items from magsKtx, and three item grids from magsPaidSubject,
 * magsVkan and magsVbook. getData fetches the response, onSuccess passes it to showData, and
 * showData calls setTop, setMid1, setFoot and setMid to fill the matching ConstraintLayout
 * sections. Each item view carries its All_mag_page.MagListBean as its tag, and onViewClick reads
 * the tag back to pick which screen to open. The magsVkan field and the vkanPage counter stay
 * between calls so the change button in the magsVkan section can step through the list in groups
 * of six. The EventBus subscription is registered in getViews and removed in onDestroy, and a
 * refresh event either reloads at once or sets isNeedRefresh for later.
 */
package com.almelia.news.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Vip_info_and_recommend_mags
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils
import com.almelia.news.util.UserUtil
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import java.text.SimpleDateFormat
import java.util.Date
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description: << 会员 >>
 */

class VipFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, KTDialogUtils {

    // mag数据
    var magsVkan: List<All_mag_page.MagListBean>? = null

    /**
     * Zero-based index of the group of six magsVkan items on screen; setMid reads indexes vkanPage
     * * 6 to vkanPage * 6 + 5, showData resets it to 0 and the change button advances it.
     */
    var vkanPage: Int = 0

    /**
     * Shared formatter for the release dates under the three top items; setTop formats the
     * membership end time with its own local pattern.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd")

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_vip, null)
    }

    override fun getCache(): Any? {
        return null
    }

    /**
     * Runs the base class setup first, then registers this fragment with EventBus so onEventMain
     * can receive refresh events; onDestroy removes the registration.
     */
    override fun getViews(rootView: View?) {
        super.getViews(rootView)

        registerEventBus()

        // The pull-to-refresh container is optional here: if the layout has no view with this id,
        // no refresh handler is installed and only getData and reloadData fetch data.
        var ptr = mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)
        if (ptr != null) {
            ptr.setPtrHandler(object : PtrHandler {
                override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                    // Checks the ScrollView rather than the content argument, so a pull starts a
                    // refresh only when that scroll view cannot scroll further up.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<ScrollView>(R.id.scrollView), header)
                }

                override fun onRefreshBegin(frame: PtrFrameLayout) {
                    // Passes false because the pull header already shows progress, so no loading
                    // view is added; refreshComplete later closes the header.
                    getData(false)
                }
            })
        }
    }

    /**
     * Builds a per-user key such as "vipfragment_42" for user id 42, or "vipfragment_0" with no
     * user, and writes the bean under that cache path; a null bean writes nothing and any
     * exception is swallowed.
     */
    fun saveCacheData(currentBean: Vip_info_and_recommend_mags?) {
        try {
            currentBean?.let {
                var tag = "vipfragment_" + (
                        if (GlobleData.user != null)
                            GlobleData.user.id
                        else 0)
                JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, tag), currentBean)
            }
        } catch (e: Exception) {

        }
    }

    private fun getCacheData() {
        try {
            var tag = "vipfragment_" + (
                if (GlobleData.user != null)
                    GlobleData.user.id
                else "0")

            showData(JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, tag), Vip_info_and_recommend_mags::class.java))

        } catch (e: Exception) {

        }
    }

    /**
     * Renders only while the fragment is visible; a hidden fragment or a null bean leaves the
     * screen as it is. The sections are filled in order and each one swallows its own exceptions,
     * so a short list in one section does not stop the next.
     */
    private fun showData(currentBean: Vip_info_and_recommend_mags?) {
        try {
            if (isVisible)
                currentBean?.let {

                    setTop(it)
                    setMid1(it)
                    setFoot(it)

                    // Resets paging before storing the new list, so a fresh response always starts
                    // at the first group of six even if the old list was on a later group.
                    vkanPage = 0
                    magsVkan = it.magsVkan
                    setMid(magsVkan)
                }
        } catch (e: Exception) {

        }
    }

    /**
     * isShowDialogTips chooses between the loading view (initial load, reload, event) and the pull
     * header (pull-to-refresh); on every path that ends, refreshComplete is called so neither
     * indicator is left on screen.
     */
    private fun getData(isShowDialogTips: Boolean) {

        // With no data connection, ends any refresh in progress and shows the network variant of
        // the reload view without sending a request.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            refreshComplete()
            setReloadViewVisible(SHOHWNETWORK)
            return
        }

        if (isShowDialogTips) {
            // Removes any loading view before adding one, so repeated calls do not stack two
            // indicators.
            removeLoadingView(true)
            addLoadingView()
        }

        // Hides a reload view left from an earlier failure before the new request starts.
        setReloadViewGone()

        val params = RequestParams()

        HttpUtil.get(API.API_GET_vip_info_and_recommend_mags, params,
                object : CustomerJsonHttpResponseHandler<Vip_info_and_recommend_mags>() {

                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, rawJsonResponse: String?, response: Vip_info_and_recommend_mags?) {
                        // Only a non-null response with status 1 is rendered; anything else,
                        // including the empty object made by parseResponse, shows the reload view.
                        if (response != null && response.status == 1) {
                            //刷新数据成功,新增弹出会员升级成功弹框
                            if (response.isUpgradeVip == 1) {
                                // vipTipDialog comes from the KTDialogUtils interface and runs
                                // only when the response has isUpgradeVip equal to 1.
                                vipTipDialog(activity)
                            }
                            // 刷新数据成功后把 isUpgradeVip属性更新
                            response.isUpgradeVip = 0
                            showData(response)
                        } else {
                            setReloadViewVisible(SHOHWRELOAD)
                        }
                        refreshComplete()
                    }

                    // A network or HTTP failure keeps whatever is already on screen and offers the
                    // reload view.
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, rawJsonResponse: String?, response: Vip_info_and_recommend_mags?) {
                        refreshComplete()
                        setReloadViewVisible(SHOHWRELOAD)
                    }

                    // Malformed JSON does not throw here: an empty instance is returned and
                    // onSuccess then sends it down the status check.
                    override fun parseResponse(s: String?, b: Boolean): Vip_info_and_recommend_mags {
                        try {
                            return JSonHelper.DeserializeJsonToObject(Vip_info_and_recommend_mags::class.java, s)
                        } catch (e: Exception) {
                            return Vip_info_and_recommend_mags()
                        }
                    }
                }, activity)
    }

    /**
     * Lookups are scoped through each section's ConstraintLayout because the same child ids, such
     * as img_more and the mag slots, repeat in every section. Listeners are bound once here; the
     * item slots are bound again each time data is rendered.
     */
    override fun bindListener() {
        super.bindListener()
        // 开通会员
        var view: View? = mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.bt_vip)
        // Opens the subscription screen for every label, then reads the label at click time to
        // choose the analytics call; setTop sets that label from the login and membership state.
        RxUtils.rxClick(view) {
            ActUtil.startSubscriptionHomeAct(activity)

            // Compares the button text with the literal that setTop writes for members, so
            // changing either string alone sends every click to the buy analytics call.
            var isRenew = mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.bt_vip)?.text?.toString() == "续费"
            if (isRenew) {
                MobclickAgentUtils.mobclick_vip_renewal(context)
            } else {
                MobclickAgentUtils.mobclick_vip_buy(context)
            }

        }

        // 所有会员杂志
        view = mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById(R.id.img_more)
        // Each section's more-button opens the same screen with its own integer: 1 here, 4 for
        // magsPaidSubject, 2 for magsVkan and 3 for magsVbook.
        RxUtils.rxClick(view) {
            ActUtil.startVIPAllMagAct(activity, 1)
        }

        // 专有内容
        view = mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById(R.id.img_more)
        RxUtils.rxClick(view) {
            ActUtil.startVIPAllMagAct(activity, 4)
        }

        // VKAN智选
        view = mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById(R.id.img_more)
        RxUtils.rxClick(view) {
            ActUtil.startVIPAllMagAct(activity, 2)
        }

        // 畅想书影
        view = mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById(R.id.img_more)
        RxUtils.rxClick(view) {
            ActUtil.startVIPAllMagAct(activity, 3)
        }

        // vkan智选换一批
        view = mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById(R.id.bt_change)
        RxUtils.rxClick(view) {
            // Steps to the next group and wraps to 0 when it would pass the last full group: with
            // 14 items, 14 / 6 is 2, so the pages are 0 and 1 and a press on page 1 goes back to
            // 0. The remaining 2 items are never shown.
            vkanPage++
            if (magsVkan != null) {
                // Integer division drops a partial last group; with fewer than 6 items the bound
                // is 0, so the counter always wraps to 0.
                if (vkanPage >= magsVkan!!.size / 6)
                    vkanPage = 0
                setMid(magsVkan)
            } else {
                // With no list yet, the counter is put back to 0 so the first response starts from
                // the first group.
                vkanPage = 0
            }
        }
    }

    /**
     * The base class load path shows the loading view for the first fetch.
     */
    override fun getData() {
        super.getData()

        getData(true)
    }

    /**
     * Unregisters before the base class teardown, pairing with the registration in getViews so
     * events stop reaching a destroyed fragment.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Removes the loading view at once but closes the pull header only 500 ms later; exceptions
     * are swallowed so a call after teardown does not crash.
     */
    override fun refreshComplete() {
        try {
            removeLoadingView(false)

            var ptr = mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)
            if (ptr != null) {
                ptr.postDelayed( {
                    // Looks the container up again when the delayed task runs; if mMainView is
                    // null by then, the call is skipped.
                    mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
                },500)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The reload view's retry path always shows the loading view.
     */
    override fun reloadData() {
        getData(true)
    }


    /**
     * Delivered on the main thread, so the view updates in getData and the isNeedRefresh flag are
     * both touched there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        data?.let {
            // Only events with tag 100004 are handled; any other tag and a null event are ignored.
            if ( it.tag == 100004) {
                // A visible fragment reloads at once; otherwise isNeedRefresh, a base class field,
                // is set and no request is sent.
                if (isVisible) {
                    getData(true)
                }else
                    isNeedRefresh = true
            }
        }
    }

    // 顶部区域
    private fun setTop(currentBean: Vip_info_and_recommend_mags) {
        // Fills the user area by login and membership state, then always fills the three magsKtx
        // slots. If any step throws, the rest of the section keeps its previous values.
        try {
            // Without login, the user area shows placeholder text, the default head image and a
            // login label, and the membership mark is cleared; the user data in the response is
            // not read.
            if (!UserUtil.isLogin(false, activity)) {
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_name)?.setCompoundDrawables(null, null, null, null)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinImageView>(R.id.user_head)?.setImageDrawable(context?.resources?.getDrawable(R.drawable.user_head_default))
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_name)?.text = "未登录"
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinImageView>(R.id.user_head)?.addUserV(false)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_time)?.text = "登录后可享受VIP权益"
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.bt_vip)?.text = "登录"
            } else {
                // The head image URL comes from the response, while the official flag comes from
                // the globally held user.
                ImageForNetUtils.showHeadImageView(currentBean?.user?.image,GlobleData.user?.isOffical ,mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinImageView>(R.id.user_head))
                //加载高亮头像
                currentBean?.user?.pendantIconUrl?.let {
                    // A pendant URL shows the pendant view; when the URL is null the run branch
                    // hides it, so an old pendant does not stay after a user change.
                    ImageLoader.getInstance().displayImage(it, mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinImageView>(R.id.user_pendant))
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.user_pendant)?.visibility = View.VISIBLE
                }?: run {
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.user_pendant)?.visibility = View.GONE
                }
                // isVip equal to 1 adds the vip drawable to the right of the name, shows the end
                // date and sets the renewal label that bindListener's click handler checks.
                if (currentBean?.isVip == 1) {
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_name)?.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.vip,0)
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_time)?.let {
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        // endTime is treated as epoch milliseconds; a null value throws here, is
                        // caught by the section's handler, and the later name, label and magsKtx
                        // updates are skipped.
                        it.text ="VIP会员 "+sdf.format(Date(currentBean.subscriptionVip.endTime!!))+"到期"//会员到期后的时间
                    }
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.bt_vip)?.text = "续费"
                } else {
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.bt_vip)?.text = "立即开通"
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_time)?.text = "开通VIP会员畅享优质内容"
                    //去掉vip标识
                    mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_name)?.setCompoundDrawables(null,null,null,null)
                }
                // The nickname is set after the membership branch, for members and non-members
                // alike.
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<SkinTextView>(R.id.tv_name)?.text = currentBean?.user?.nick
            }

            // releaseDate is converted to a Long and read as epoch milliseconds. The !! makes a
            // null bean throw into the catch, and a magsKtx list shorter than three stops at the
            // first missing index, leaving later slots unchanged.
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<TextView>(R.id.tv_mag_title01)?.text = sdf.format(Date(currentBean!!.magsKtx[0].releaseDate.toLong()))
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<TextView>(R.id.tv_mag_vol01)?.text = "总第" + StringUtils.noLastZero(currentBean.magsKtx[0].vol) + "期"
            ImageLoader.getInstance().displayImage(currentBean.magsKtx[0].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag01), NewsApplication.displayImageOptions)
            // The tag stores the item for onViewClick; this must stay in step with the cover
            // image, or a click opens the wrong item.
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag01)?.tag = currentBean.magsKtx[0]
            // Passes this fragment as the click target, so every slot in all sections goes through
            // onViewClick.
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag01), this)

            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<TextView>(R.id.tv_mag_title02)?.text = sdf.format(Date(currentBean.magsKtx[1].releaseDate.toLong()))
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<TextView>(R.id.tv_mag_vol02)?.text = "总第" + StringUtils.noLastZero(currentBean.magsKtx[1].vol) + "期"
            ImageLoader.getInstance().displayImage(currentBean.magsKtx[1].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag02), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag02)?.tag = currentBean.magsKtx[1]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag02), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<TextView>(R.id.tv_mag_title03)?.text = sdf.format(Date(currentBean.magsKtx[2].releaseDate.toLong()))
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<TextView>(R.id.tv_mag_vol03)?.text = "总第" + StringUtils.noLastZero(currentBean.magsKtx[2].vol) + "期"
            ImageLoader.getInstance().displayImage(currentBean.magsKtx[2].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag03), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag03)?.tag = currentBean.magsKtx[2]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_top)?.findViewById<ImageView>(R.id.mag03), this)
        } catch (e: Exception) {

        }
    }

    //专有内容
    private fun setMid1(currentBean: Vip_info_and_recommend_mags) {
        // Slots one to three read indexes 0 to 2 without a size check; the size rule below covers
        // slots four to six.
        try {
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title01)?.text = currentBean.magsPaidSubject[0].title
            ImageLoader.getInstance().displayImage(currentBean.magsPaidSubject[0].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag01), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag01)?.tag = currentBean.magsPaidSubject[0]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag01), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title02)?.text = currentBean.magsPaidSubject[1].title
            ImageLoader.getInstance().displayImage(currentBean.magsPaidSubject[1].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag02), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag02)?.tag = currentBean.magsPaidSubject[1]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag02), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title03)?.text = currentBean.magsPaidSubject[2].title
            ImageLoader.getInstance().displayImage(currentBean.magsPaidSubject[2].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag03), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag03)?.tag = currentBean.magsPaidSubject[2]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag03), this)
            // Sizes below 6 hide slots four to six. Larger sizes show them and read indexes 3
            // to 5. Slots one to three are always read first, so a list shorter than three stops
            // at the first missing index.
            if (currentBean.magsPaidSubject.size < 6) {
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title04)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag04)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title05)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag05)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title06)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag06)?.visibility = View.GONE
            } else {
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title04)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag04)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title05)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag05)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title06)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag06)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title04)?.text = currentBean.magsPaidSubject[3].title
                ImageLoader.getInstance().displayImage(currentBean.magsPaidSubject[3].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag04), NewsApplication.displayImageOptions)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag04)?.tag = currentBean.magsPaidSubject[3]
                RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag04), this)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title05)?.text = currentBean.magsPaidSubject[4].title
                ImageLoader.getInstance().displayImage(currentBean.magsPaidSubject[4].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag05), NewsApplication.displayImageOptions)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag05)?.tag = currentBean.magsPaidSubject[4]
                RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag05), this)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<TextView>(R.id.tv_mag_title06)?.text = currentBean.magsPaidSubject[5].title
                ImageLoader.getInstance().displayImage(currentBean.magsPaidSubject[5].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag06), NewsApplication.displayImageOptions)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag06)?.tag = currentBean.magsPaidSubject[5]
                RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid1)?.findViewById<ImageView>(R.id.mag06), this)
            }
        } catch (e: Exception) {

        }
    }

    //VKAN智选
    private fun setMid(magsVkan: List<All_mag_page.MagListBean>?) {
        try {
            // Slot k reads index vkanPage * 6 + k - 1: on page 1 the six slots show items 6 to 11.
            // The parameter hides the field of the same name, and a null list throws into the
            // catch before any slot changes.
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<TextView>(R.id.tv_mag_title01)?.text = "总第" + StringUtils.noLastZero(magsVkan!![vkanPage * 6 + 0].vol) + "期"
            // After the first index, reads go past the first null check; an index out of range
            // stops the method there and later slots keep their previous items.
            ImageLoader.getInstance().displayImage(magsVkan!![vkanPage * 6 + 0].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag01), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag01)?.tag = magsVkan[vkanPage * 6 + 0]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag01), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<TextView>(R.id.tv_mag_title02)?.text = "总第" + StringUtils.noLastZero(magsVkan[vkanPage * 6 + 1].vol) + "期"
            ImageLoader.getInstance().displayImage(magsVkan[vkanPage * 6 + 1].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag02), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag02)?.tag = magsVkan[vkanPage * 6 + 1]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag02), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<TextView>(R.id.tv_mag_title03)?.text = "总第" + StringUtils.noLastZero(magsVkan[vkanPage * 6 + 2].vol) + "期"
            ImageLoader.getInstance().displayImage(magsVkan[vkanPage * 6 + 2].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag03), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag03)?.tag = magsVkan[vkanPage * 6 + 2]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag03), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<TextView>(R.id.tv_mag_title04)?.text = "总第" + StringUtils.noLastZero(magsVkan[vkanPage * 6 + 3].vol) + "期"
            ImageLoader.getInstance().displayImage(magsVkan[vkanPage * 6 + 3].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag04), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag04)?.tag = magsVkan[vkanPage * 6 + 3]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag04), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<TextView>(R.id.tv_mag_title05)?.text = "总第" + StringUtils.noLastZero(magsVkan[vkanPage * 6 + 4].vol) + "期"
            ImageLoader.getInstance().displayImage(magsVkan[vkanPage * 6 + 4].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag05), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag05)?.tag = magsVkan[vkanPage * 6 + 4]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag05), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<TextView>(R.id.tv_mag_title06)?.text = "总第" + StringUtils.noLastZero(magsVkan[vkanPage * 6 + 5].vol) + "期"
            ImageLoader.getInstance().displayImage(magsVkan[vkanPage * 6 + 5].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag06), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag06)?.tag = magsVkan[vkanPage * 6 + 5]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_mid)?.findViewById<ImageView>(R.id.mag06), this)


        } catch (e: Exception) {

        }
    }

    //畅想书影
    private fun setFoot(currentBean: Vip_info_and_recommend_mags) {
        try {

            // Slots one to three read magsVbook indexes 0 to 2 without a size check, like the
            // other sections.
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title01)?.text = currentBean.magsVbook[0].title
            ImageLoader.getInstance().displayImage(currentBean.magsVbook[0].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag01), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag01)?.tag = currentBean.magsVbook[0]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag01), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title02)?.text = currentBean.magsVbook[1].title
            ImageLoader.getInstance().displayImage(currentBean.magsVbook[1].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag02), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag02)?.tag = currentBean.magsVbook[1]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag02), this)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title03)?.text = currentBean.magsVbook[2].title
            ImageLoader.getInstance().displayImage(currentBean.magsVbook[2].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag03), NewsApplication.displayImageOptions)
            mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag03)?.tag = currentBean.magsVbook[2]
            RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag03), this)
            // Same rule as the exclusive-content section: sizes below 6 hide slots four to six,
            // and larger sizes read indexes 3 to 5.
            if (currentBean.magsVbook.size < 6) {
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title04)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag04)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title05)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag05)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title06)?.visibility = View.GONE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag06)?.visibility = View.GONE
            } else {
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title04)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag04)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title05)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag05)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title06)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag06)?.visibility = View.VISIBLE
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title04)?.text = currentBean.magsVbook[3].title
                ImageLoader.getInstance().displayImage(currentBean.magsVbook[3].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag04), NewsApplication.displayImageOptions)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag04)?.tag = currentBean.magsVbook[3]
                RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag04), this)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title05)?.text = currentBean.magsVbook[4].title
                ImageLoader.getInstance().displayImage(currentBean.magsVbook[4].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag05), NewsApplication.displayImageOptions)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag05)?.tag = currentBean.magsVbook[4]
                RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag05), this)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<TextView>(R.id.tv_mag_title06)?.text = currentBean.magsVbook[5].title
                ImageLoader.getInstance().displayImage(currentBean.magsVbook[5].coverUrl, mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag06), NewsApplication.displayImageOptions)
                mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag06)?.tag = currentBean.magsVbook[5]
                RxUtils.rxClick(mMainView?.findViewById<ConstraintLayout>(R.id.cl_foot)?.findViewById<ImageView>(R.id.mag06), this)
            }


        } catch (e: Exception) {

        }
    }

    /**
     * Gets every item slot from the four sections. Views without a MagListBean tag fail the cast,
     * and the exception is swallowed, so the click does nothing.
     */
    override fun onViewClick(v: View?) {
        try {

            var currentBean = v?.tag as All_mag_page.MagListBean
            // magType 4 opens the article list using only the item id; any other value opens the
            // details screen with the whole bean and the clicked view.
            if (currentBean.magType==4){
                ActUtil.startMagazineArticleListAct(context,currentBean.id)
            }else {
                ActUtil.startMagzineDetailsAct(activity, currentBean, v, false, null, false)
            }
        } catch (e: Exception) {
        }
    }

}
