/*
 * Sends every HTTP call through one shared AsyncHttpClient with an 8-second timeout. Each request
 * method first sets the token, channel and User-Agent headers on that client, then sends the call.
 * The returned handle is recorded under the calling activity's flag, so cancelRequest can stop all
 * of that activity's pending calls at once. Only contexts that are BaseActivity instances are
 * tracked.
 */
package com.almelia.news.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.almelia.news.BaseActivity;
import com.almelia.news.NewsApplication;
import com.almelia.news.common.GlobleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {


    private static AsyncHttpClient client = new AsyncHttpClient();

    private static Map<String, List<RequestHandle>> allRequest = new HashMap<String, List<RequestHandle>>();

    static {
        client.setTimeout(8000);
    }

    /**
     * Forgets every tracked handle without cancelling any of them.
     */
    public static void clear() {
        allRequest.clear();
    }

    public static void cancelRequest(String activityFlag) {
        List<RequestHandle> request = null;
        try {
            request = allRequest.get(activityFlag);
            if (request != null) {
                for (RequestHandle a : request) {
                    // Skips handles that are already cancelled or finished; cancel(true) may
                    // interrupt a running request. The entry is then removed, so a repeated call
                    // with the same flag does nothing.
                    if (a != null && !a.isCancelled() && !a.isFinished()) {
                        a.cancel(true);
                    }
                }
                allRequest.remove(activityFlag);
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void addToAllRequest(RequestHandle requestHandle, Context context) {
        if (context == null) {
            return;
        }
        List<RequestHandle> requests = null;
        // Other contexts, such as the application context, are not recorded and cannot be
        // cancelled through cancelRequest.
        if (context instanceof BaseActivity) {
            BaseActivity act = (BaseActivity) context;
            requests = allRequest.get(act.getActivityFlag());
            if (requests == null) {
                requests = new ArrayList<RequestHandle>();
                allRequest.put(act.getActivityFlag(), requests);
            }
            requests.add(requestHandle);
        }
    }
    private static volatile String User_Agent;

    /**
     * Built once and cached; synchronized keeps two threads from building it at the same time. If
     * building throws, "" is returned and the field stays null, so the next call tries again.
     */
    public synchronized static String getUser_Agent(Context context) {
        try {
            if (User_Agent == null) {
                User_Agent = "VistaKTX/v" + AppUtil.getVersion(context) + "/Android/" + Build.VERSION.RELEASE
                        + "/" + Build.BRAND + "/" + Build.MODEL;

            }
            return User_Agent;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The headers live on the shared client, so they are set again before every request to reflect
     * the current user. With no user or an empty token, ktxToken is sent as "". A failure reading
     * channelName skips the channel header.
     */
    private static AsyncHttpClient clientAddHeader(Context context) {
        if (GlobleData.user != null && !TextUtils.isEmpty(GlobleData.user.token)) {
            client.addHeader("ktxToken", GlobleData.user.token);
        } else {
            client.addHeader("ktxToken", "");
        }
        try {
            client.addHeader("channel", NewsApplication.channelName);
        }catch (Exception e){

        }

        client.addHeader("User-Agent", getUser_Agent(context));
        return client;
    }

    /**
     * get请求
     * @param url 地址
     * @param responseHandler 回调
     * @param context 上下文
     */
    public static RequestHandle get(String url, AsyncHttpResponseHandler responseHandler, Context context) {
        RequestHandle requestHandle = clientAddHeader(context).get(url, responseHandler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }

    /**
     * get 请求
     * @param url 地址
     * @param params 参数
     * @param responseHandler 回调
     * @param context 上下文
     */
    public static RequestHandle get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, Context context) {
        RequestHandle requestHandle = clientAddHeader(context).get(url, params, responseHandler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }

    /**
     * put请求
     * @param url     地址
     * @param params  参数
     * @param handler handler
     * @param context 上下文
     */
    public static RequestHandle put(String url, RequestParams params, AsyncHttpResponseHandler handler, Context context) {
        RequestHandle requestHandle = clientAddHeader(context).put(url, params, handler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }

    /**
     * delete 请求
     * @param params params
     * @param handler handler
     * @param context context
     * @param url url
     */
    public static RequestHandle delete(String url, RequestParams params, AsyncHttpResponseHandler handler, Context context) {
        // Unlike the other methods, this one hands the context to the client; null means no
        // per-request headers are passed.
        RequestHandle requestHandle = clientAddHeader(context).delete(context, url, null, params, handler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }

    /**
     * object 请求
     * @param url url地址
     * @param context context
     * @param responseHandler responseHandler
     */
    public static RequestHandle get(String url, JsonHttpResponseHandler responseHandler, Context context) {
        // Works like the generic overload; Java picks this one when the handler's static type is
        // JsonHttpResponseHandler.
        RequestHandle requestHandle = clientAddHeader(context).get(url, responseHandler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }


    /**
     * object 请求
     * @param url url地址
     * @param params params
     * @param context context
     * @param responseHandler responseHandler
     */
    public static RequestHandle get(String url, RequestParams params, JsonHttpResponseHandler responseHandler, Context context) {
        RequestHandle requestHandle = clientAddHeader(context).get(url, params, responseHandler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }

    /**
     * 获取byte请求
     * @param url url地址
     * @param context  上下文
     * @param responseHandler responseHandler
     */
    public static RequestHandle get(String url, BinaryHttpResponseHandler responseHandler, Context context) {
        // Follows the same path; the handler type alone decides how the response body is
        // delivered.
        RequestHandle requestHandle = clientAddHeader(context).get(url, responseHandler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }


    public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, Context context) {
        RequestHandle requestHandle = clientAddHeader(context).post(url, params, responseHandler);
        addToAllRequest(requestHandle, context);
        return requestHandle;
    }


    /**
     * httptype 1 sends POST, 2 sends DELETE, and any other value, such as 0, sends GET with the
     * params.
     */
    public static RequestHandle client(int httptype, String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler, Context context) {
        RequestHandle requestHandle = null;
        if (httptype == 1) {
            requestHandle = post(url, requestParams, responseHandler, context);
        } else if(httptype == 2){
            requestHandle = delete(url, requestParams, responseHandler, context);
        } else {
            requestHandle = get(url, requestParams, responseHandler, context);
        }
        return requestHandle;
    }

    /**
     * 返回异步请求客户端
     */
    public static AsyncHttpClient getClient() {
        // Changes made through this client affect every later request.
        return client;
    }
}
