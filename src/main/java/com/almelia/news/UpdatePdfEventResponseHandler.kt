/*
 * Response handler whose success and failure callbacks are empty. Its only work is turning the
 * reply body into a BaseModel, so the request's outcome has no effect here.
 */
package com.almelia.news

import com.almelia.news.model.BaseModel
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.JSonHelper
import org.apache.http.Header

class UpdatePdfEventResponseHandler : CustomerJsonHttpResponseHandler<BaseModel?>() {
    public override fun onSuccess(
        statusCode: Int,
        headers: Array<Header?>?,
        responseString: String?,
        response: BaseModel?
    ) {
    }

    /**
     * Any exception, including a failed cast when deserialization gives null, produces a fresh
     * BaseModel instead.
     */
    protected override fun parseResponse(response: String?, fromCache: Boolean): BaseModel {
        try {
            return JSonHelper.DeserializeJsonToObject<BaseModel?>(BaseModel::class.java, response) as BaseModel
        } catch (e: Exception) {
            return BaseModel()
        }
    }

    /**
     * Failures are dropped with no message or state change.
     */
    public override fun onFailure(
        statusCode: Int,
        headers: Array<Header?>?,
        throwable: Throwable?,
        responseString: String?,
        errorResponse: BaseModel?
    ) {
    }
}
