/*
 * Runs a WeChat Pay payment from the device in two signed steps. startWxPay posts an XML unified
 * order to WeChat's API and reads back a prepay_id, then sendPayReq signs a PayReq with it and
 * passes it to the WeChat app. One shared instance holds the order set by initWxPay and the IWXAPI
 * bound to the paying activity, so initWxPay must run before startWxPay, and reset clears both.
 * Each path through startWxPay ends with the listener's onPayFinish.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.util.Xml;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.almelia.news.R;
import com.almelia.news.wxapi.MD5;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付
 * Places the unified order for the app's recharge order with WeChat Pay, then hands the signed
 * PayReq to WeChat. WeChat's answer arrives in WXPayEntryActivity.
 */
public class WXPayApis {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String MCH_ID = "YOUR_WX_MCH_ID";
    private static final String API_KEY = "YOUR_WX_API_KEY";
    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    /**
     * The one shared instance. hasInstance reports whether it exists without creating it.
     */
    private static WXPayApis wxPayApis;

    private IWXAPI api;
    private WxPayInterf interf;
    /**
     * Set by initWxPay and read by startWxPay; null after reset.
     */
    private String outTradeNo;
    private String notifyUrl;
    private String totalFee;

    private WXPayApis() {
    }

    public static boolean hasInstance() {
        return wxPayApis != null;
    }

    public static synchronized WXPayApis getWxPayApisInstance() {
        if (wxPayApis == null) {
            wxPayApis = new WXPayApis();
        }
        return wxPayApis;
    }

    public void setInterf(WxPayInterf interf) {
        this.interf = interf;
    }

    /**
     * Drops the order, the listener and the WeChat API bound to the paying activity.
     */
    public void reset() {
        interf = null;
        outTradeNo = null;
        notifyUrl = null;
        totalFee = null;
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    /**
     * @param totalFee the order amount as the server gives it (WeChat Pay counts in fen)
     */
    public void initWxPay(Activity activity, String outTradeNo, String notifyUrl, String totalFee) {
        this.outTradeNo = outTradeNo;
        this.notifyUrl = notifyUrl;
        this.totalFee = totalFee;
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    public void startWxPay(final Activity activity) {
        // api is null until initWxPay runs and again after reset, so that case gets the same
        // message and ends at once.
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            payFinish();
            return;
        }
        // A TreeMap keeps the keys sorted, which sign relies on and which also orders the XML
        // elements.
        SortedMap<String, String> order = new TreeMap<>();
        order.put("appid", APP_ID);
        order.put("mch_id", MCH_ID);
        order.put("nonce_str", nonce());
        order.put("body", activity.getString(R.string.app_name));
        order.put("out_trade_no", outTradeNo);
        order.put("total_fee", totalFee);
        order.put("spbill_create_ip", "127.0.0.1");
        order.put("notify_url", notifyUrl);
        order.put("trade_type", "APP");
        // The signature is computed before the sign key is added, so it never covers itself.
        order.put("sign", sign(order));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : order.entrySet()) {
            // Each pair becomes an element with its value in CDATA, e.g.
            // <total_fee><![CDATA[100]]></total_fee>.
            xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        xml.append("</xml>");
        try {
            new AsyncHttpClient().post(activity, UNIFIED_ORDER_URL, new StringEntity(xml.toString(), "UTF-8"),
                    "text/xml", new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Map<String, String> result = parseXml(responseString);
                            // Both the call's return_code and the business result_code must be
                            // SUCCESS before prepay_id is used.
                            if ("SUCCESS".equals(result.get("return_code")) && "SUCCESS".equals(result.get("result_code"))) {
                                sendPayReq(result.get("prepay_id"));
                            } else {
                                // A rejected order reuses the failure path, so the user sees the
                                // same toast and the listener is told.
                                onFailure(statusCode, headers, responseString, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            ToastUtil.showToast("支付失败");
                            payFinish();
                        }
                    });
        } catch (Exception e) {
            // Building the request entity can throw, and that ends the attempt like a failed
            // response.
            ToastUtil.showToast("支付失败");
            payFinish();
        }
    }

    private void sendPayReq(String prepayId) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // This second signature covers the six PayReq fields under the lowercase key names listed,
        // again in sorted order, with a fresh nonce and the time in seconds.
        SortedMap<String, String> signed = new TreeMap<>();
        signed.put("appid", req.appId);
        signed.put("noncestr", req.nonceStr);
        signed.put("package", req.packageValue);
        signed.put("partnerid", req.partnerId);
        signed.put("prepayid", req.prepayId);
        signed.put("timestamp", req.timeStamp);
        req.sign = sign(signed);
        if (api == null || !api.sendReq(req)) {
            ToastUtil.showToast("支付失败");
        }
        // The listener is told once the request has been handed to WeChat or refused, not when the
        // payment completes.
        payFinish();
    }

    private void payFinish() {
        if (interf != null) {
            interf.onPayFinish();
        }
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * WeChat Pay's MD5 signature: the sorted key=value pairs joined with '&', then the API key.
     */
    private static String sign(SortedMap<String, String> params) {
        // E.g. {appid=a, mch_id=m} gives appid=a&mch_id=m&key= followed by API_KEY before hashing.
        // An encoding failure returns an empty signature.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(API_KEY);
        try {
            return MD5.getMessageDigest(text.toString().getBytes("UTF-8")).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> parseXml(String xml) {
        Map<String, String> result = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            // Each text event, CDATA included, is stored under the name of the open tag. Clearing
            // the tag at each end tag keeps whitespace between elements from overwriting values.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    result.put(tag, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            // On a parse error, the pairs read so far are returned instead of throwing.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives the end of each payment attempt started by startWxPay.
     */
    public interface WxPayInterf {
        void onPayFinish();
    }
}
