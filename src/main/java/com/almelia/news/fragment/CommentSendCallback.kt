/*
 * Shows a fixed text through T.showBlackMessage on the fragment's activity when type is 1; any
 * other value, null included, does nothing.
 */
package com.almelia.news.fragment

import com.almelia.news.customview.T
import com.almelia.news.util.Callback

internal class CommentSendCallback(private val fragment: NewsDetailsFragment) : Callback<Int?> {
    override fun call(type: Int?) {
        if (type == 1) {
            T.showBlackMessage(fragment.mActivity, "已留言")
        }
    }
}
