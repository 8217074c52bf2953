/*
 * Shows a five-tab bookshelf screen: a pager of five BookShelfMineItemFragment pages tied to a
 * MagicIndicator tab bar, plus an edit-mode bottom bar with select-all and delete. mPosition
 * tracks the current page, and both the select-all toggle and the refresh handler act on that
 * page. changeEdit shows or hides the bottom bar, sets the GlobleData flag and forwards the change
 * to every child. del gathers the selected ids from all children, asks for confirmation and sends
 * a delete request. On success it posts refresh events and clears downloads on the IO dispatcher;
 * EventBus registration in getViews is paired with unregistration in onDestroy.
 */
package com.almelia.news.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.prirorio.storyship.ui.adapter.PagerAdapter
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.T
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.TabTitleView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.downloadmag.PackageDownloadManager
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookShelfMineFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, KTDialogUtils,
    BookShelfCallBack {

    /**
     * Pages in pager order, so a tab index, a pager position and mPosition all index this list; it
     * is null until getViews runs, and the ?. calls then do nothing.
     */
    var fragment_list: ArrayList<BookShelfMineItemFragment>? = null

    /**
     * Updated only by onPageSelected; it starts at 0, which matches the pager's first page.
     */
    var mPosition = 0
    /**
     * checkall compares tv_checkall's text with this label, so the label itself holds the
     * select-all state.
     */
    val check_str1 = "全选"
    val check_str2 = "取消全选"
    /**
     * Inflated with no parent, so the view is not attached here.
     */
    protected override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_bookshelfmine, null)
    }

    protected override fun getViews(rootView: View?) {
        super.getViews(rootView)
        fragment_list = ArrayList()
        // The initOptions codes go in the order 0, 1, 4, 2, 3, so page 2 gets code 4; the tab
        // titles in setTabItem must follow this same page order.
        fragment_list?.add(BookShelfMineItemFragment().initOptions(0))
        fragment_list?.add(BookShelfMineItemFragment().initOptions(1))
        fragment_list?.add(BookShelfMineItemFragment().initOptions(4))
        fragment_list?.add(BookShelfMineItemFragment().initOptions(2))
        fragment_list?.add(BookShelfMineItemFragment().initOptions(3))

        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.adapter =
            PagerAdapter(childFragmentManager, fragment_list)
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {


            }
            // Changing pages resets the select-all label and icon, because that state belongs to
            // the page that was showing; the children's own selections are left as they are.
            override fun onPageSelected(position: Int) {
                mPosition = position
                resBottom()
            }
        })

        setTabItem()
        // Paired with unregisterEventBus in onDestroy; without that call this fragment would keep
        // getting RefreshEvents after it is destroyed.
        registerEventBus()
    }

    /**
     * Resets only the label and icon; it never calls checkALL(false) on a child.
     */
    private fun resBottom() {
        mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.setText(check_str1)
        mMainView?.findViewById<SkinImageView>(R.id.img_checkall)?.setImageResource(R.drawable.checkall_normal)
    }


    //CommonNavigator 指明使用标题建造器
    private fun setTabItem() {
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.setAdjustMode(true)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Must equal the size of fragment_list; otherwise some tabs have no page or some
                // pages have no tab.
                return 5
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView: TabTitleView = TabTitleView(context)
                when (index) {
                    0 -> simplePagerTitleView.text = "全部"
                    1 -> simplePagerTitleView.text = "看天下"
                    2 -> simplePagerTitleView.text = "专栏"
                    3 -> simplePagerTitleView.text = "V课"
                    4 -> simplePagerTitleView.text = "Vbook"
                }
                simplePagerTitleView.textSize = 15f
                // Tapping a tab moves the pager, which then fires onPageSelected to update
                // mPosition and reset the bottom bar.
                simplePagerTitleView.setOnClickListener {
                    mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val indicator = TabIndicator(context)
                indicator.mode = 2
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)
                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_30)
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)

                return indicator
            }
        })
        mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.setNavigator(commonNavigator)

        //指示器和ViewPager绑定
        ViewPagerHelper.bind(
            mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator),
            mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)
        )
    }


    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun getCache(): Any? {
        return null
    }

    override fun getData() {
        super.getData()

    }

    /**
     * isMag is ignored; the method only removes the loading view.
     */
    fun refreshComplete(isMag: Int) {
        removeLoadingView(false)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            // Both the icon and the label run the same toggle, so either one can switch
            // select-all.
            R.id.img_checkall,
            R.id.tv_checkall -> {
                checkall()
            }
            R.id.tv_del -> {
                del()
            }
        }
    }

    private fun checkall() {
        // Example: if the label reads check_str1, it becomes check_str2, the icon switches to the
        // selected drawable and checkALL(true) runs on the page at mPosition. Other pages are
        // never touched.
        if (check_str1.equals(mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.text)) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.setText(check_str2)
            mMainView?.findViewById<SkinImageView>(R.id.img_checkall)
                ?.setImageResource(R.drawable.down_button_selected)
            fragment_list?.get(mPosition)?.checkALL(true)
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.setText(check_str1)
            mMainView?.findViewById<SkinImageView>(R.id.img_checkall)
                ?.setImageResource(R.drawable.checkall_normal)
            fragment_list?.get(mPosition)?.checkALL(false)
        }
    }

    override fun bindListener() {
        super.bindListener()
        // Each rxClick passes this fragment as the handler, so these clicks reach onViewClick.
        RxUtils.rxClick(mMainView?.findViewById<SkinImageView>(R.id.img_checkall), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_checkall), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_del), this)
    }

    override fun reloadData() {
        getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {

            // Only the three listed tags do anything; other tags and null events fall through. Any
            // exception is swallowed.
            when (data?.tag) {

                100004,
                100001,
                100050
                -> {
                    // The current page reloads at once only when both this fragment and that page
                    // are visible.
                    if (isVisible) {
                        val item = fragment_list?.get(mPosition)
                        if (item != null) {
                            if (item.isVisible) {
                                item.getData(true, false)
                            }
                        }
                    }
                    // Every page is flagged, including the one that was just reloaded.
                    fragment_list?.forEach {
                        it?.isNeedRefresh = (true)
                    }
                }
            }

        } catch (e: java.lang.Exception) {
        }
    }


    override fun getDataSize(): Int {
        // Adds up all children's getDataSize values; if a child throws, the sum so far is
        // returned.
        var size = 0
        try {
            fragment_list?.forEach {
                size += it.getDataSize()
            }
        } catch (e: Exception) {
        }
        return size
    }

    //获取编辑状态0不编辑 1编辑
    override fun getEditState(): Int {
        try {
            // Edit state comes from the bottom bar's visibility, not from the GlobleData flag.
            if (mMainView?.findViewById<RelativeLayout>(R.id.rl_bottom)?.visibility == View.VISIBLE)
                return 1
        } catch (e: Exception) {
        }
        return 0
    }

    override fun changeEdit() {
        try {
            setBottomBt()

            fragment_list?.forEach {
                it.changeEdit()
            }
        } catch (e: Exception) {
        }
    }

    private fun setBottomBt() {
        // Only GONE opens edit mode, which resets select-all, shows the bar and sets the flag. Any
        // other visibility, INVISIBLE included, hides the bar and clears the flag.
        if (mMainView?.findViewById<RelativeLayout>(R.id.rl_bottom)?.visibility == View.GONE) {
            resBottom();
            mMainView?.findViewById<RelativeLayout>(R.id.rl_bottom)?.visibility = View.VISIBLE

            GlobleData.BookShelfMineFragment_IsEdit = true
        } else {
            mMainView?.findViewById<RelativeLayout>(R.id.rl_bottom)?.visibility = View.GONE

            GlobleData.BookShelfMineFragment_IsEdit = false
        }
    }

    /**
     * getSeletIds_2 fills stringBuilder and ids; del reads them again in its confirm and success
     * callbacks, so they hold the last selection gathered.
     */
    var stringBuilder: StringBuilder? = null
    var seletIds: MutableSet<Int>? = null
    var ids: ArrayList<Int>? = null
    private fun getSeletIds_2(): StringBuilder? {
        try {
            // ids gets a new list on each call, while stringBuilder is reused and cleared with
            // setLength(0).
            ids = ArrayList()
            if (stringBuilder == null) {
                stringBuilder = StringBuilder()
            } else {
                stringBuilder?.setLength(0);
            }
            fragment_list?.forEach {
                // Children with a null or empty selectDatas are skipped, even if getSelectIds
                // would return ids for them.
                if (it?.selectDatas != null && it?.selectDatas!!.size > 0) {
                    seletIds = it.getSelectIds()
                    seletIds?.let getSeletIds@{
                        if (it.size == 0)
                            return@getSeletIds


                        var strings = it.iterator()
                        // Example: child A gives {3, 7} and child B gives {9}, which makes "3,7,9"
                        // and ids [3, 7, 9]. The same id in two children appears twice.
                        strings.forEach {
                            val str = it.toInt()
                            ids?.add(str)
                            // A builder length of 0 marks the first id, so a comma goes only
                            // between ids.
                            if (stringBuilder?.length == 0) {
                                stringBuilder?.append(str)
                            } else {
                                stringBuilder?.append(",")?.append(str)
                            }
                        }
                    }
                }

            }

        } catch (e: Exception) {
        }
        return stringBuilder
    }

    private fun del() {
        val aas = getSeletIds_2()

        aas?.let {
            // With nothing selected, a message is shown and no dialog or request follows.
            if (aas.isEmpty()) {
                T.showBlackMessage(mActivity, "未选中任何杂志哦！")
                return
            }
        }
        // The request is built only after the user confirms.
        confirmDialog(mActivity, "确定要移出书架吗?", "取消", "移出") {
            val params = RequestParams()
            // Sends the same builder that aas refers to, as one comma-separated string.
            params.put("ids", "$stringBuilder")
            addLoadingView()
            HttpUtil.delete(
                API.API_DEL_remove_bookshelf,
                params,
                object : CustomerJsonHttpResponseHandler<BaseModel>() {
                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<Header>?,
                        responseString: String?,
                        response: BaseModel?
                    ) {
                        removeLoadingView(false)
                        // Only a non-null response with status 1 counts as success; everything
                        // else shows the failure message.
                        if (response != null && response.status == 1) {
                            EventBus.getDefault().post(
                                RefreshEvent(100039)
                            )
                            // 100050 is one of the tags onEventMain handles, so this fragment's
                            // current page reloads and every page is flagged for refresh.
                            EventBus.getDefault().post(RefreshEvent(100050))

                            addLoadingView()
                            // The download clear runs on IO with the ids list gathered before the
                            // dialog. The loading view is removed on Main afterwards, and
                            // lifecycleScope cancels this work if the fragment's lifecycle ends.
                            lifecycleScope.launch(Dispatchers.IO) {
                                PackageDownloadManager.getInstance().clearMags(ids);
                                withContext(Dispatchers.Main) { removeLoadingView(false) }
                            }
                        } else
                            T.showBlackMessage(mActivity, "移出失败")
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<Header>?,
                        throwable: Throwable?,
                        responseString: String?,
                        errorResponse: BaseModel?
                    ) {
                        removeLoadingView(false)
                        T.showBlackMessage(mActivity, "移出失败")
                    }

                    override fun parseResponse(responseString: String?, isRaw: Boolean): BaseModel? {
                        try {
                            return JSonHelper.DeserializeJsonToObject(
                                BaseModel::class.java,
                                responseString
                            ) as BaseModel
                        } catch (e: Exception) {
                        }

                        // If parsing fails, an empty BaseModel is returned instead of null, and
                        // onSuccess then decides by that model's status.
                        return BaseModel()
                    }
                }, mActivity)
            // Runs right after the request is sent, whatever its result.
            MobclickAgentUtils.mobclick_bookshelf_remove(context)
        }
    }
}
