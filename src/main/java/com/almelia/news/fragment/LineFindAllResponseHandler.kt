/*
 * Handles the reply to the request for an article's lines. On success the lineList value from the
 * raw body goes to the page's lineLoad script in the detail web view, and on failure the status,
 * body and error are logged. parseResponse builds the bean, but onSuccess reads the raw string
 * instead of it.
 */
package com.almelia.news.fragment

import android.util.Log

import com.almelia.news.R
import com.almelia.news.customview.customactionwebview.CustomActionWebView
import com.almelia.news.model.AllLineByArticleBean
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.JSonHelper

import org.apache.http.Header
import org.json.JSONObject

internal class LineFindAllResponseHandler(private val fragment: NewsDetailsFragment) : CustomerJsonHttpResponseHandler<AllLineByArticleBean>() {

    public override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: AllLineByArticleBean?) {
        try {
            // A null or malformed body, or a missing lineList key, throws here or below and is
            // swallowed, so no lines are loaded.
            val datasJsonObject = JSONObject(responseString)
            val webView = fragment.mMainView?.findViewById<CustomActionWebView>(R.id.webview)
            webView?.loadUrl("javascript:lineLoad(" + datasJsonObject["lineList"] + ")")
        } catch (e: Exception) {
        }
    }

    public override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: AllLineByArticleBean?) {
        Log.e("TAG", "onFailure: $statusCode   $responseString", throwable)
    }

    override fun parseResponse(content: String?, fromCache: Boolean): AllLineByArticleBean {
        try {
            // Any parse error yields an empty bean, so parsing never fails the request.
            return JSonHelper.DeserializeJsonToObject(AllLineByArticleBean::class.java, content) as AllLineByArticleBean
        } catch (e: Exception) {
            return AllLineByArticleBean()
        }

    }
}
