/*
 * Runnable that resets MagzineDetailsActivity and its adapter to not downloaded, zeroes state and
 * progress, then redraws the download state and removes the loading view.
 */
package com.almelia.news

/**
 * 删除下载后重置下载状态
 */
class MagzineDetailsDelDownReset(private val activity: MagzineDetailsActivity):Runnable {
    override fun run() {
        activity.isDownload = false
        activity.adapter?.isDownload = false
        activity.mDownloadState = 0
        activity.mDownloadProgress = 0
        activity.showDownloadState(false)
        activity.removeLoadingView(false)
    }

}
