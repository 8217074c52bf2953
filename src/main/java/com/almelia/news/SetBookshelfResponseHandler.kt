/*
 * Handles the reply to a request that adds the activity's magazine to the bookshelf or removes it,
 * as chosen by isAdd. The loading view is removed in every case. When the status is 1, the handler
 * updates the local bookshelf cache, shows a message, sets the favorite flag and its display, and
 * posts a refresh event. Any other outcome shows a failure message that matches isAdd.
 */
package com.almelia.news

import com.almelia.news.customview.T
import com.almelia.news.model.BaseModel
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.BookShelfPDFCacheUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.JSonHelper
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class SetBookshelfResponseHandler(
    private val activity: PdfDetailsActivity,
    private val isAdd: Boolean
) : CustomerJsonHttpResponseHandler<BaseModel?>() {
    public override fun onSuccess(
        statusCode: Int,
        headers: Array<Header?>?,
        responseString: String?,
        response: BaseModel?
    ) {
        activity.removeLoadingView(false)
        // Only status 1 counts as success. A null reply or any other status shows the failure
        // message.
        if (response != null && response.status == 1) {
            // mMagData is force-unwrapped, so it must be set before the request is sent.
            BookShelfPDFCacheUtil.changeOne(activity, activity.mMagData!!.magType, activity.mMagData!!, isAdd)
            T.showBlackMessage(activity, if (isAdd) "已加入书架" else "已移出书架")
            // isFavorite becomes 1 after an add and 0 after a removal, and it is set before
            // showMagisFavorite runs.
            activity.isFavorite = if (isAdd) 1 else 0
            activity.showMagisFavorite()
            // 发送刷新事件
            EventBus.getDefault().post(RefreshEvent(100055))
        } else {
            T.showBlackMessage(activity, if (isAdd) "加入失败" else "移出失败")
        }
    }

    /**
     * A failed request shows the same message as a rejected reply.
     */
    public override fun onFailure(
        statusCode: Int,
        headers: Array<Header?>?,
        throwable: Throwable?,
        responseString: String?,
        errorResponse: BaseModel?
    ) {
        activity.removeLoadingView(false)
        T.showBlackMessage(activity, if (isAdd) "加入失败" else "移出失败")
    }

    /**
     * If deserialization throws, or returns null so that the cast fails, an empty BaseModel is
     * returned instead of throwing.
     */
    protected override fun parseResponse(response: String?, fromCache: Boolean): BaseModel {
        try {
            return JSonHelper.DeserializeJsonToObject<BaseModel?>(BaseModel::class.java, response) as BaseModel
        } catch (e: Exception) {
            return BaseModel()
        }
    }
}
