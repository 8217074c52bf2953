/*
 * Shows two magazine pages in a NoScrollViewPager, with a header image that switches between them.
 * The fragments list holds MagzineAsFragment at index 0 and MagzineBsFragment at index 1. The
 * image's selected state tracks which page is showing: unselected for page 0, selected for page 1.
 * A click on the image passes the current position from the shown page to the other page, while
 * RefreshEvent messages from EventBus switch pages directly.
 */
package com.almelia.news.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import com.almelia.news.R
import com.almelia.news.customview.NoScrollViewPager
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeMagzineFragment  : AddLoadingViewFragment(), RxUtils.OnClickInterf {
    /**
     * The casts in onEventMain and onViewClick depend on this index order.
     */
    var fragments:ArrayList<Fragment>? = null
    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_homemagzine, null);
    }

    override fun getViews(rootView: View?) {
        var lp = mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams
        lp?.height = PhoneManager.getStatusBarHeight(context)
        mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams = lp
        // Starts unselected to match the pager's initial page 0.
        mMainView?.findViewById<SkinImageView>(R.id.rigth_img)?.isSelected=false
        RxUtils.rxClick( mMainView?.findViewById<SkinImageView>(R.id.rigth_img) ,this)

        fragments= ArrayList<Fragment>();
        fragments?.add(MagzineAsFragment())
        fragments?.add(MagzineBsFragment())
        mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.let {
            it.adapter=com.prirorio.storyship.ui.adapter.PagerAdapter(childFragmentManager,fragments!!)
        }

        // Registered after fragments is built, so events can index into the list; onDestroy
        // unregisters.
        registerEventBus()
    }

    override fun getData() {
        super.getData()
        // isNoFirst makes showGui run at most once, on the first getData call made while the
        // fragment is visible.
        if(isVisible==true&&isNoFirst==false){
            isNoFirst=true

            showGui()
        }
    }
    fun showGui(){
    }

    var isNoFirst=false

    override fun getCache(): Any? {
        return null
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try{
            val tag=data?.tag
            // 100018 / 100033: go back to the first page; 100016: select an item on the second page
            if(tag!=null&&(tag==100018||tag==100033)) {
                // Posted so the image and page change run later on the view's message queue rather
                // than inside the event dispatch.
                mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.post {
                    mMainView?.findViewById<SkinImageView>(R.id.rigth_img)?.isSelected=false
                    mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.let {
                        it.setCurrentItem(0,false)
                    }
                }
            }
            else if(tag!=null&&tag==100016) {
                // The data is cast to Int and handed to page 1 before it is shown; a non-Int value
                // throws, and the catch below drops the event.
                if(data?.data!=null){

                    (fragments?.get(1) as MagzineBsFragment).setSelected(data?.data as Int)
                    mMainView?.findViewById<SkinImageView>(R.id.rigth_img)?.isSelected=true
                    mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.let {
                        it.setCurrentItem(1,false)
                    }
                }
            }

        }catch(e:Exception){

        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }
    override fun onViewClick(v: View?) {
        when {
            v?.id==R.id.rigth_img -> {
                // Unselected means page 0 is showing, so its position moves to page 1; for
                // example, position 2 there becomes setSelectedbyPosition(3).
                if(mMainView?.findViewById<SkinImageView>(R.id.rigth_img)!=null&&mMainView?.findViewById<SkinImageView>(R.id.rigth_img)?.isSelected==false){
                    mMainView?.findViewById<SkinImageView>(R.id.rigth_img)?.isSelected=true
                    val A=(fragments?.get(0) as MagzineAsFragment).currentSelectPosition()
                    (fragments?.get(1) as MagzineBsFragment).setSelectedbyPosition(A+1)
                    mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.let {
                        it.setCurrentItem(1,false)
                    }
                    MobclickAgentUtils.mobclick_mag_all(context)
                }else{
                    // In the reverse direction, page 1's position plus one goes to page 0.
                    mMainView?.findViewById<SkinImageView>(R.id.rigth_img)?.isSelected=false
                    val A=(fragments?.get(1) as MagzineBsFragment).currentSelectPosition()
                    (fragments?.get(0) as MagzineAsFragment).setSelectedbyPosition(A+1)
                    mMainView?.findViewById<NoScrollViewPager>(R.id.viewPager)?.let {
                        it.setCurrentItem(0,false)
                    }
                }
            }

        }
    }
}
