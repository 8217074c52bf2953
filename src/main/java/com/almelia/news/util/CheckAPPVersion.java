/*
 * Sends the app's version and channel to the given URL with a GET and turns the JSON answer into a
 * CheckVersion for the listener. Parsing happens in parseResponse, and the base handler then calls
 * onSuccess or onFailure, which pass the outcome on.
 */
package com.almelia.news.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.almelia.news.NewsApplication;
import com.almelia.news.model.CheckVersion;

import org.apache.http.Header;

/**
 * Asks the server whether a newer version of the app exists for this version and channel.
 */
public class CheckAPPVersion {

    /**
     * The listener gets the parsed CheckVersion, or onFail when the request or its parsing fails.
     */
    public static void checkVersion(Context context, String url, final HttpRequesInterface listener) {
        RequestParams params = new RequestParams();
        params.put("version", AppUtil.getVersion(context));
        params.put("channelName", NewsApplication.channelName);
        HttpUtil.get(url, params, new CustomerJsonHttpResponseHandler<CheckVersion>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CheckVersion response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CheckVersion errorResponse) {
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            protected CheckVersion parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // A failed request or an empty body yields null, so onSuccess can hand the
                // listener a null CheckVersion.
                if (isFailure || TextUtils.isEmpty(rawJsonData)) {
                    return null;
                }
                // A body that is not CheckVersion JSON makes this throw, and the base handler
                // reports that throw through onFailure.
                return JSonHelper.DeserializeJsonToObject(CheckVersion.class, rawJsonData);
            }
        }, context);
    }
}
