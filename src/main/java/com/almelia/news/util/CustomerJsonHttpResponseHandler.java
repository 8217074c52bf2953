package com.almelia.news.util;

import com.loopj.android.http.BaseJsonHttpResponseHandler;

/**
 * Response handler of the app's JSON requests: each subclass parses the body into its model in
 * parseResponse, and receives the model in onSuccess or onFailure.
 */
public abstract class CustomerJsonHttpResponseHandler<T> extends BaseJsonHttpResponseHandler<T> {

    public CustomerJsonHttpResponseHandler() {
        super();
    }
}
