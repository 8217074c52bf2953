/*
 * Handles the response to an add-to or remove-from bookshelf request for MagzineDetailsActivity,
 * with isAdd choosing the wording and the favorite value. On status 1 it updates the bookshelf
 * cache, shows a message, sets activity.isFavorite to 1 or 0, refreshes the favorite display and
 * posts a RefreshEvent. Any other response, or a failure, shows the matching failure message. Both
 * paths first remove the activity's loading view.
 */
package com.almelia.news

import com.almelia.news.customview.T
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.BookShelfCacheUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.JSonHelper
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * 加入/移出书架回调
 */
class MagzineDetailsBookshelfResponse(
        private val activity: MagzineDetailsActivity, // 发起请求的详情页
        private val isAdd: Boolean                    // 是否为加入书架
):CustomerJsonHttpResponseHandler<BaseModel>() {
    override fun onSuccess(
            statusCode: Int,
            headers: Array<Header>?,
            responseString: String?,
            response: BaseModel?
    ) {
        activity.removeLoadingView(false)
        // mMagData is force-unwrapped below, so this path requires the activity to have loaded its
        // magazine data.
        if (null != response && 1 == response.status) {
            // 缓存
            BookShelfCacheUtil.changeOne(activity, activity.mMagData!!.magType, activity.mMagData!!, isAdd)
            // 提示 isAdd表示此次请求是增加还是删除
            T.showBlackMessage(activity, if (isAdd) "已加入书架" else "已移出书架")
            // 记住此期的收藏状态
            activity.isFavorite = if (isAdd) 1 else 0
            // 更改此期对应的书架的杂志的收藏状态
            activity.updateMagisFavorite()
            // 显示收藏情况
            activity.showMagisFavorite()
            // Posted only after the cache and the favorite state are updated.
            EventBus.getDefault().post(RefreshEvent(100050))
        } else {
            T.showBlackMessage(activity, if (isAdd) "加入失败" else "移出失败")
        }
    }

    override fun onFailure(
            statusCode: Int,
            headers: Array<Header>?,
            throwable: Throwable?,
            responseString: String?,
            errorResponse: BaseModel?
    ) {
        activity.removeLoadingView(false)
        T.showBlackMessage(activity, if (isAdd) "加入失败" else "移出失败")
    }

    /**
     * Parse failures give a new BaseModel instead of an exception, so this never throws or returns
     * null.
     */
    override fun parseResponse(responseString: String?, flag: Boolean): BaseModel {
        var bm: BaseModel
        try {
            bm = JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString) as BaseModel
        } catch (e: Exception) {
            bm = BaseModel()
        }

        return bm
    }
}
