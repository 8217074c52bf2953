/*
 * Connects the article web view to the fragment's layout for full-screen video and page-load
 * progress. onShowCustomView hides the web view, saves how far down the scroll view was, makes the
 * fragment full screen and puts the video view in flVideoContainer. onHideCustomView undoes each
 * step and scrolls back to the same fraction. onProgressChanged drives the progress bar and shows
 * the web view once loading completes.
 */
package com.almelia.news.fragment

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.almelia.news.R
import com.almelia.news.customview.CustomScrollView
import com.almelia.news.customview.customactionwebview.CustomActionWebView
import com.almelia.news.model.RefreshEvent

import org.greenrobot.eventbus.EventBus

internal class NewsWebChromeClient(private val fragment: NewsDetailsFragment) : WebChromeClient() {

    /**
     * Scroll position kept from show to hide as a fraction of content height: scrollY 600 of 2000
     * gives 0.3, and after exit a child 2400 high is scrolled to 720.
     */
    var saveP: Float = 0.toFloat()

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        fragment.mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.visibility = View.INVISIBLE
        val customScrollView = fragment.mMainView?.findViewById<CustomScrollView>(R.id.scrollView)
        if (customScrollView != null) {
            val scrollY = customScrollView.scrollY.toFloat()
            val childHeight = customScrollView.getChildAt(0).height
            saveP = scrollY / childHeight
        }
        fragment.fullScreen(true)
        fragment.mMainView?.findViewById<FrameLayout>(R.id.flVideoContainer)?.visibility = View.VISIBLE
        fragment.mMainView?.findViewById<FrameLayout>(R.id.flVideoContainer)?.addView(view)
        // Code 100049 is posted with true here and with false in onHideCustomView.
        EventBus.getDefault().post(RefreshEvent(100049, true))
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        fragment.fullScreen(false)
        EventBus.getDefault().post(RefreshEvent(100049, false))
        fragment.mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.visibility = View.VISIBLE
        fragment.mMainView?.findViewById<FrameLayout>(R.id.flVideoContainer)?.visibility = View.GONE
        fragment.mMainView?.findViewById<FrameLayout>(R.id.flVideoContainer)?.removeAllViews()
        // Posted rather than run now, so the scroll uses the child height after the web view is
        // visible again; a missing child gives height 0 and a scroll to the top.
        fragment.mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.postDelayed({
            val scrollView = fragment.mMainView?.findViewById<CustomScrollView>(R.id.scrollView)
            if (scrollView != null) {
                val childHeight = fragment.mMainView?.findViewById<CustomScrollView>(R.id.scrollView)?.getChildAt(0)?.height?: 0
                scrollView.scrollTo(0, (saveP * childHeight).toInt())
            }
        }, 0)
        super.onHideCustomView()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        try {
            fragment.mMainView?.findViewById<ProgressBar>(R.id.progressbar)?.progress = newProgress
            // At 100 the bar goes and the web view shows; below 100 a hidden bar is shown again,
            // as when a new load starts.
            if (newProgress == 100) {
                fragment.mMainView?.findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
                fragment.mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.visibility = View.VISIBLE
            } else {

                if (fragment.mMainView?.findViewById<ProgressBar>(R.id.progressbar)?.getVisibility()
                        == View.GONE)
                //进度条不可见时设为可见.
                    fragment.mMainView?.findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.VISIBLE

            }
        } catch (e: Exception) {
        }
    }
}
