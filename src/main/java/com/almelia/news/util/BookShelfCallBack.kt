/*
 * Contract between a bookshelf screen and its host for edit mode and item count, plus a shared
 * refresh broadcast.
 */
package com.almelia.news.util

import com.almelia.news.model.RefreshEvent
import org.greenrobot.eventbus.EventBus

interface BookShelfCallBack {
    fun changeEdit()

    fun getDataSize():Int

    fun getEditState():Int


    fun postBookShelfHelpRefrsh(){
        EventBus.getDefault().post(RefreshEvent(100035))
    }
}
