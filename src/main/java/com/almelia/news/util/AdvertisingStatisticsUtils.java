/*
 * Reports an ad tap by sending admId to the click endpoint through HttpUtil. Both result handlers
 * are empty, so success and failure look the same to the caller.
 */
package com.almelia.news.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.almelia.news.common.API;
import com.almelia.news.model.BaseModel;

import org.apache.http.Header;

/**
 * Counts a tap on an ad at the server. The answer is not used.
 */
public class AdvertisingStatisticsUtils {

    public static void admClick(Context context, Integer admId) {
        // A null id sends nothing.
        if (admId == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("admId", admId);
        HttpUtil.get(API.API_GET_get_adm_click, params, new CustomerJsonHttpResponseHandler<BaseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseModel response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseModel errorResponse) {
            }

            @Override
            protected BaseModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // An empty body becomes null instead of being handed to the JSON parser.
                return TextUtils.isEmpty(rawJsonData) ? null : JSonHelper.DeserializeJsonToObject(BaseModel.class, rawJsonData);
            }
        }, context);
    }
}
