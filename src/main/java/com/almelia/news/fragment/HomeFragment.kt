/*
 * Builds the home screen: a pager of per-channel HomeTabFragment pages under a scrollable tab
 * strip, with search, sign-in and reading-history entry points. Tab data is first read from a
 * per-user JSON cache in getViews and then fetched from the home API, and both paths end in
 * setData, which rebuilds the pages and tab titles. channelList, fragmentList and itemIdList are
 * kept index-aligned, and pages are reused by column id whenever the list is rebuilt. A reorder
 * from TabEditDialog swaps all three lists in place, refreshes the pager, uploads the order for
 * logged-in users and rewrites the cache, while EventBus events with specific tags trigger a
 * reload or a sign-label update.
 */
package com.almelia.news.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseFragmentPagerAdapter
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.ViewPagerFixed
import com.almelia.news.customview.skin.ScaleTransitionPagerTitleView
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinMagicIndicator
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.TabIndicator
import com.almelia.news.customview.skin.VerticalTextview
import com.almelia.news.dialog.TabEditDialog
import com.almelia.news.model.BaseModel
import com.almelia.news.model.ChannelItem
import com.almelia.news.model.HomeIndex
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the VerticalTextview click listener for the rotating search words and as the Callback
 * through which TabEditDialog reports a picked tab.
 */
class HomeFragment : AddLoadingViewFragment(), VerticalTextview.OnItemClickListener, Callback<ChannelItem> {

    /**
     * Created once in initViewPager; each rebuilt or reordered fragmentList is handed to it
     * through notifyViewPagerData.
     */
    private var pagerAdapter: BaseFragmentPagerAdapter? = null
    /**
     * The ChannelItem whose isSelected flag is set; onPageSelected, setData and call move the
     * flag, and updataTabOrder reads it to find where the visible tab lands after a reorder.
     */
    private var currentSelectTab: ChannelItem? = null
    private var commonNavigator: CommonNavigator? = null
    /**
     * Last index shown, from the cache or a status 1 response; while null, failures show the
     * reload or network view instead of keeping old tabs.
     */
    private var homeIndex: HomeIndex? = null
    private var tabEditDialog: TabEditDialog? = null
    /**
     * Drives both the title strip, whose getCount reads it live, and the page list; replaced
     * wholesale by setData.
     */
    private var channelList: ArrayList<ChannelItem> = ArrayList()
    private var fragmentList: ArrayList<Fragment> = ArrayList()

    /**
     * Column ids aligned index by index with fragmentList; getCacheFragment searches it to reuse
     * an existing page.
     */
    private var itemIdList: ArrayList<Long> = ArrayList()

    override fun getCache(): Any? {
        return null
    }

    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_home_layout, null)
    }

    /**
     * Order matters: initViewPager must create the adapter and navigator before getCacheData(true)
     * pushes cached tabs through setData, and the cache is read before loadData so a failed fetch
     * leaves the cached tabs on screen.
     */
    override fun getViews(rootView: View?) {
        super.getViews(rootView)
        registerEventBus()
        val layoutParams = mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams
        // Sizes the placeholder view to the status bar height.
        layoutParams?.height = PhoneManager.getStatusBarHeight(context)
        mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams = layoutParams
        // Keeps up to three pages on each side of the current one alive.
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.setOffscreenPageLimit(3)
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.overScrollMode = View.OVER_SCROLL_NEVER
        initViewPager()
        bindListener()
        getCacheData(true)
        loadData()
        showGui()
    }

    private fun changeTipsStatus() {

    }

    private fun getCacheData(isNeedSetData: Boolean) {
        try {
            // The cache key embeds the user id, or 0 for guests, so each account keeps its own tab
            // order; any exception is swallowed and homeIndex keeps its previous value.
            val flag = if (GlobleData.user != null) ("home_tab_srot_" + GlobleData.user.id) else ("home_tab_srot_" + "0")
            homeIndex = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, flag),
                    HomeIndex::class.java)
            // With isNeedSetData false only homeIndex is refreshed, as the event handler does
            // before calling loadData.
            if (isNeedSetData && homeIndex != null) {
                setData(homeIndex!!)
            }
        } catch (e: Exception) {

        }

    }

    private fun saveCacheData(result: HomeIndex?) {
        try {
            val flag = if (GlobleData.user != null) ("home_tab_srot_" + GlobleData.user.id) else ("home_tab_srot_" + "0")
            // Uses the same per-user key as getCacheData; write failures are ignored.
            JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, flag), result)
        } catch (e: Exception) {

        }

    }

    private fun initViewPager(){
        pagerAdapter = BaseFragmentPagerAdapter(childFragmentManager, fragmentList)
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.adapter=(pagerAdapter)

        commonNavigator = CommonNavigator(context)
        // Non-adjust mode lets each title keep its own width so the strip can scroll horizontally.
        commonNavigator?.isAdjustMode = false
        var leftPadding=0
         context?.resources?.let {
            leftPadding = it.getDimension(R.dimen.dp_9).toInt()
        }
        commonNavigator?.leftPadding = leftPadding
        commonNavigator?.adapter = object :CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Read on every notifyDataSetChanged, so the strip follows whatever channelList
                // currently holds.
                return channelList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val simplePagerTitleView = ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.text = channelList[index].name
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                simplePagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                var resId=0
                context?.resources?.let {
                    resId= it.getDimension(R.dimen.dp_7_5).toInt()
                }
                simplePagerTitleView.setPadding(resId,0,resId,0)

                // Tapping a title jumps the pager to that index and reports the channel name to
                // analytics.
                RxUtils.rxClick(simplePagerTitleView) {
                    mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.currentItem = index
                    MobclickAgentUtils.mobclick_main_column(context, channelList[index].name)
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = TabIndicator(context)
                indicator.isNeedGray = true
                indicator.mode = 2
                indicator.lineHeight = context.resources.getDimension(R.dimen.dp_3)
                indicator.lineWidth = context.resources.getDimension(R.dimen.dp_20)
                indicator.roundRadius = context.resources.getDimension(R.dimen.dp_0)
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.applySkin()
                return indicator
            }
        }
        mMainView?.findViewById<SkinMagicIndicator>(R.id.magic_indicator)?.navigator = commonNavigator


        // Links pager scrolling and selection to the indicator so the underline follows swipes.
        ViewPagerHelper.bind(mMainView?.findViewById<MagicIndicator>(R.id.magic_indicator),mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager))

    }
    /**
     * Builds the new lists first and swaps them in at the end, because getCacheFragment must still
     * search the old itemIdList and fragmentList. Example: old ids [1,2] and new channels [2,5]:
     * the page for 2 is reused, a HomeTabFragment with columnId 5 is created, and the page for 1
     * is dropped.
     */
    private fun initFragments() {
        val tagFragmentList=ArrayList<Fragment>()
        val tagItemIdList=ArrayList<Long>()

        val size = channelList?.size ?: 0

        if(size>0){
            var i=0
            while (true){
                val item = channelList?.get(i)

                var cacheFragment: Fragment? = getCacheFragment(item!!.id)
                if (cacheFragment == null) {
                    cacheFragment = HomeTabFragment()
                    val bundle = Bundle()
                    bundle.putInt("columnId", item.id)
                    cacheFragment.setArguments(bundle)
                }
                tagFragmentList.add(cacheFragment)
                tagItemIdList.add(item.id.toLong())
                if(i+1>=size){
                    break
                }
                i++
            }
        }



        fragmentList.clear()
        itemIdList.clear()
        fragmentList = tagFragmentList
        itemIdList = tagItemIdList
    }

    /**
     * Linear search of itemIdList that returns the fragment at the matching index, or null when
     * the id is absent or the lists are empty.
     */
    private fun getCacheFragment(columnId: Int): Fragment? {

        if (itemIdList.size > 0) {
         val   size = itemIdList.size
            var i=0
            while (true) {
                if( itemIdList[i].toInt() == columnId){
                    return fragmentList[i]
                }
                if(i+1>=size){
                    return null
                }
                i++
            }
        }


        return null
    }

    override fun bindListener() {
        super.bindListener()


        // The sign button opens the points center only when UserUtil.isLogin passes, then logs the
        // button's current label.
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_sign)){

            if (UserUtil.isLogin(true, activity)) {
                ActUtil.startPointCenterAct(activity)
                MobclickAgentUtils.mobclick_main_sign(activity, mMainView?.findViewById<SkinTextView>(R.id.tv_sign)?.text?.toString())
            }

        }

        RxUtils.rxClick(mMainView?.findViewById<SkinImageView>(R.id.iv_editor)){

            // Nothing to edit until tabs have loaded.
            if (channelList.size == 0) {
                return@rxClick
            }
            // The dialog is created once and reused; a new order comes back through updataTabOrder
            // and a tapped tab through call.
            if (tabEditDialog == null) {
                tabEditDialog = TabEditDialog(mActivity, this, object : TabEditDialog.OnDataChangedListener{
                    override fun dataChanged(idList: MutableList<Int>?) {
                        updataTabOrder(idList)
                    }
                })
            }
            tabEditDialog?.setData(channelList)
            tabEditDialog?.show()

        }




        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }


            // Moves the isSelected flag to the newly shown channel.
            override fun onPageSelected(p0: Int) {
                if (currentSelectTab !=null ) {
                    currentSelectTab?.isSelected = false
                }
                currentSelectTab = channelList[p0]
                if(currentSelectTab !=null ) {
                    currentSelectTab?.isSelected = true
                }

            }

        })

        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_history)){
            MobclickAgentUtils.mobclick_main_readLog(mActivity)
            ActUtil.startReadLogAct(mActivity)

        }


    }

    override fun reloadData() {
        super.reloadData()
        loadData()
    }

    // For guests, reorders the fresh tab list to follow the cached local order
    private fun initTabOrder(result: HomeIndex?) {

        // Returns early for a logged-in user, whose order comes from the server, when there is no
        // cached order, or when the response has no columns. homeIndex here is still the previous
        // cache, because loadData only assigns the result after this call.
        if (GlobleData.user != null || homeIndex == null || homeIndex?.featuredColumns?.size == 0 || result == null
                        || result.featuredColumns == null || result.featuredColumns?.size == 0) {
            return
        }
        var size = 0;
        homeIndex?.let{
            size=it.featuredColumns?.size?:0
        }
        var matched = 0
        // Walks the cached order and swaps each matching id from the response into the next free
        // slot, so ids found only in the response end up after all matched ones. Example: cached
        // [3,1] and response [1,2,3]: 3 moves to slot 0, giving [3,2,1], then 1 moves to slot 1,
        // giving [3,1,2].
        if(size>0){
            for ( i1 in 0 until size) {
                val temItem = homeIndex?.featuredColumns?.get(i1)
                for ( j1 in matched until (result.featuredColumns?.size?:0)) {
                    val tempReslt = result.featuredColumns?.get(j1)
                    if (temItem?.id == tempReslt?.id) {
                        if (matched != j1) {
                            val temp = result.featuredColumns?.get(matched)
                            result.featuredColumns?.set(j1, temp)
                            result.featuredColumns?.set(matched, tempReslt)
                        }
                        matched++
                        break
                    }
                }
            }
        }



    }

    fun loadData(){

        // When offline, a toast is shown, plus the network error view only if there is no cached
        // index.
        if (!NetWorkUtils.dataConnected(context)) {
            ToastUtil.showToast("无法连接到网络")

            if (homeIndex == null) {
                setReloadViewVisible(SHOHWNETWORK)
            }

            return
        }

        setReloadViewGone()
        val params = RequestParams()
        HttpUtil.get(API.API_GET_app_home, params,object: CustomerJsonHttpResponseHandler<HomeIndex>(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, result: HomeIndex?) {

                try {
                    // The gray skin is switched on only when the response sets isGrey to 1.
                    SkinConfig.setIsGray(result != null && result.isGrey == 1)
                    setReloadViewGone()

                    removeLoadingView(false)
                    // Only a status 1 response is cached and shown.
                    if (result != null && result.status == 1) {
                        // Must run before homeIndex is overwritten, since it reads the old cached
                        // order from homeIndex.
                        initTabOrder(result)
                        homeIndex = result
                        saveCacheData(result)
                        setData(result)
                    }
                } catch (e: Exception) {

                }

                // Shown when neither the cache nor this response has supplied any data.
                if (homeIndex == null) {
                    setReloadViewVisible(SHOHWRELOAD)
                }

            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, result: HomeIndex?) {
                setReloadViewGone()
                removeLoadingView(false)
                refreshComplete()
                if (homeIndex == null) {
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }


            // A parse failure yields an empty HomeIndex instead of throwing, so onSuccess still
            // runs with a non-null result.
            override fun parseResponse(responseStr: String?, isAsync: Boolean): HomeIndex? {

                return try {
                    JSonHelper.DeserializeJsonToObject(HomeIndex::class.java, responseStr)
                } catch (e: Exception) {
                    HomeIndex()
                }

            }

        },context)

    }

    /**
     * Runs only when online and a user is logged in; guests keep their order only in the local
     * cache, which initTabOrder reapplies.
     */
    private fun upLoadTabSort(idList: MutableList<Int>?) {

        if (!NetWorkUtils.dataConnected(context) || GlobleData.user == null) {
            return
        }

        // Joins the ids with a trailing comma; for example, [5,2,9] becomes "5,2,9,".
        val sb = StringBuilder()

        val  size = idList?.size ?: 0;
        if(size>0){
            var i=0
            while (true){
                sb.append(idList?.get(i))
                sb.append(",")
                if(i+1>=size){
                    break
                }
                i++
            }
        }
        val params = RequestParams()
        params.add("columnIdsStr", sb.toString())

        HttpUtil.put(API.API_sort_home_tabs, params,object: CustomerJsonHttpResponseHandler<BaseModel>(){
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, result: BaseModel?) {
                Log.e("----", ""+ result?.status)
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, result: BaseModel?) {
                setReloadViewGone()
                refreshComplete()
            }

            override fun parseResponse(responseStr: String?, isAsync: Boolean): BaseModel? {
                return try {
                    JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseStr)
                } catch (e: Exception) {
                    HomeIndex()
                }
            }

        },context)



    }


    /**
     * For each position i of the new order, the matching id is searched from i onward and swapped
     * into i, first in channelList and then in the aligned itemIdList and fragmentList pair.
     * Example: channels with ids [1,2,3] and the order [3,1,2] become [3,1,2] after two swaps.
     * currentIndex records where the selected tab lands and stays 0 if no item is marked.
     */
    private fun updataTabOrder(idSortList: MutableList<Int>?) {
        var currentIndex=0
        var size = idSortList?.size ?: 0
        if(size>0){
            var i=0;
            while (true){
                val id = idSortList?.get(i) ?: 0
                val channelSize = channelList.size
                // Positions at or beyond the channel count are skipped, leaving channelList
                // unchanged there.
                if(i<channelSize){
                var j=i
                    while (true){
                        if(channelList[j].id == id){
                            val temSortItem = channelList[i]

                            if(channelList[j].isSelected){
                                currentIndex = i
                            }
                            if(i!=j){
                                channelList.set(i, channelList[j])
                                channelList.set(j, temSortItem)
                            }
                            break
                        }
                        if(j+1>=channelSize){
                            break;
                        }
                        j++
                    }

                }
                // Applies the same swap to the page lists, so each tab's fragment stays at its
                // tab's index.
                val tepIdSize = itemIdList.size
                if(i<tepIdSize){
                    var j=i
                    while (true){

                        if(itemIdList[j] == id.toLong()){
                            if(i!=j){
                                itemIdList.set(j, itemIdList.get(i))
                                itemIdList.set(i, id.toLong())
                                val tempItemFragment = fragmentList.get(i)
                                fragmentList.set(i, fragmentList.get(j))
                                fragmentList.set(j, tempItemFragment)
                            }


                           break
                        }
                        if(j+1>=tepIdSize){
                           break
                        }
                        j++
                    }

                }

                if(i+1>=size){
                    break
                }

                i++
            }
        }
        //刷新列表
        notifyViewPagerData()
        // Keeps the previously visible tab on screen at its new position, without animation.
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(currentIndex,false)
        //上传接口保存
        upLoadTabSort(idSortList)
        //保存缓存
        saveCacheData(homeIndex)


    }

    /**
     * Hands the current fragmentList to the adapter and rebuilds the titles; required after every
     * list replacement or swap.
     */
    private fun notifyViewPagerData(){
        pagerAdapter?.setData(fragmentList)
        commonNavigator?.notifyDataSetChanged()
    }

    private fun setData(homeData: HomeIndex) {
            // Replaces the tab list, rebuilds the pages, then selects the first tab.
            channelList = homeData.featuredColumns
            initFragments()
            notifyViewPagerData()

        if (channelList.size > 0) {
            currentSelectTab = channelList[0]
            currentSelectTab?.isSelected = true
        }
        mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(0,false)

        changeSignStatus()

        try {
            // When recommended words are present, the rotating text replaces the static search
            // hint and starts scrolling; otherwise the static hint stays.
            if (homeData.searchRecommentWords != null) {
                mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.setTextStillTime(3500)
                mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.setAnimTime(500)
                mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.setOnItemClickListener(this)
                mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.setTextList(homeData.searchRecommentWords)
                mMainView?.findViewById<SkinTextView>(R.id.tv_search)?.setVisibility(View.INVISIBLE)
                mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.setVisibility(View.VISIBLE)
                changeStatus(true)
            } else {
                mMainView?.findViewById<SkinTextView>(R.id.tv_search)?.setVisibility(View.VISIBLE)
                mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.setVisibility(View.INVISIBLE)
            }
        } catch (e: Exception) {

        }



    }


    /**
     * Tapping a rotating word opens search with that word.
     */
    override fun onItemClick(title: String?) {
        ActUtil.startSearchAct(context, title)
    }

    private fun changeStatus(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.startAutoScroll()
        } else {
            mMainView?.findViewById<VerticalTextview>(R.id.tv_vertical)?.stopAutoScroll()
        }

    }

    private fun changeSignStatus() {

        // A checkInStatus of 0 picks the first label; any other value, or a null index, picks the
        // second.
        mMainView?.findViewById<SkinTextView>(R.id.tv_sign)?.text = if (homeIndex?.checkInStatus == 0) "签到抵现" else "任务抵现"

    }


    /**
     * The rotating words scroll only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        changeStatus(true)
    }


  override  fun onPause() {
        super.onPause()
        changeStatus(false)
    }


    fun showGui(){

    }


    /**
     * Tag 100004 reloads the cache without redrawing and then refetches; tag 100042 sets
     * checkInStatus to 1 on the current index and refreshes the sign label. Runs on the main
     * thread, and exceptions are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  onEventMain(data: RefreshEvent?) {
      try {
          val tag=data?.tag
          if (tag == 100004) {
              getCacheData(false)
              loadData()
          } else if (tag == 100042) {
              if(homeIndex!=null){
                  homeIndex?.checkInStatus = 1
              }
              changeSignStatus()
          }
      }catch (e:Exception){

      }


    }


    /**
     * Unregisters before the superclass teardown, pairing the registration made in getViews.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Finds the selected channel by id and jumps to it without animation; if there is no match,
     * the pager stays where it is.
     */
    private fun switchSelectTab() {
        val size = channelList.size
        if(size>0){
            var i=0
        while (true){
            if (channelList[i]?.id == currentSelectTab?.id) {
                mMainView?.findViewById<ViewPagerFixed>(R.id.viewpager)?.setCurrentItem(i, false)
                return
            }

            if(i+1>=size){
                break
            }
            i++
        }

        }

    }
    /**
     * Called by TabEditDialog when a tab is picked: closes the dialog, moves the isSelected flag
     * to that channel and shows its page.
     */
    override fun call(type: ChannelItem?) {

        tabEditDialog?.dismiss()
        currentSelectTab?.isSelected = false
        currentSelectTab = type
        currentSelectTab?.isSelected = true
        switchSelectTab()

    }
}
