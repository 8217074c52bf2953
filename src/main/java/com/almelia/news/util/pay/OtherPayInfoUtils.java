/*
 * Static helpers that start a payment through Huawei IAP, vivo, OPPO, WeChat or Alipay. Each
 * builds a channel request from the order or amount, launches that SDK and reports the outcome
 * with toasts. vivo, OPPO and Alipay success posts a RefreshEvent with code 100001 and the order
 * id on EventBus. Huawei instead hands off to an activity result using the PAY_INTENT or
 * PAY_EXCEPTION request code, which the host activity has to handle. Huawei intent creation and
 * the OPPO first-time setup delay show a loading overlay on BaseActivity hosts.
 */
package com.almelia.news.util.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.almelia.news.BaseActivity;
import com.almelia.news.NewsApplication;
import com.almelia.news.model.PayResult;
import com.almelia.news.model.Recharge_order;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.PushUtils;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.WXPayApis;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.greenrobot.eventbus.EventBus;

public class OtherPayInfoUtils {
    /**
     * 华为支付
     */
    public final static int PAY_EXCEPTION = 3001;/*支付异常解析*/
    /**
     * Request codes passed to startResolutionForResult. The host's result callback can use them to
     * tell the cashier page (3002) from an error resolution (3001).
     */
    public final static int PAY_INTENT = 3002;/*支付解析*/


    /**
     * Removes any overlay before adding one, so only one shows. Both listeners below remove it
     * again.
     */
    public static void payHuawei(final Activity activity, String amount, final String productId, final String payload) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeLoadingView(true);
            ((BaseActivity) activity).addLoadingView();
        }

        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        /*币种*/
        req.setCurrency("CNY");
        /*商品类型*/
        req.setPriceType(0);
        /*SDK渠道 默认参数*/
        req.setSdkChannel("0");
        /*商品名称*/
        req.setProductName("付费内容");
        /*商品价格*/
        req.setAmount(amount);
        /*商品ID*/
        req.setProductId(productId);
        /*商品类别*/
        req.setServiceCatalog("X5");
        /*地区码*/
        req.setCountry("CN");
        // The request is asynchronous. The success or failure listener runs later, after this
        // method has returned.
        Iap.getIapClient(activity).createPurchaseIntentWithPrice(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).removeLoadingView(false);
                }
                try {
                    // 获取pendingIntent
                    if (result == null) {
                        ToastUtil.showToast("系统开小差，请再试一次吧~");
                        return;
                    }
                    // A resolution means the cashier page must be launched. Its outcome arrives in
                    // the activity's result callback, not here.
                    if (result.getStatus().hasResolution()) {
                        // 需要拉起IAP收银台页面
                        result.getStatus().startResolutionForResult(activity, PAY_INTENT);
                    } else {
                        ToastUtil.showToast("系统开小差，请再试一次吧~");
                    }
                } catch (Exception e) {

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).removeLoadingView(false);
                }
                try {
                    // 失败, 解析返回的Exception:IapApiException
                    int errorCode = ((IapApiException) e).getStatusCode();
                    // Codes 60055 and 60050 get their own messages. Any other code is appended to
                    // the generic message.
                    if (errorCode == 60055) {
                        ToastUtil.showToast("未同意华为支付协议");
                    } else if (errorCode == 60050) {
                        ToastUtil.showToast("请登录华为账号");
                    } else {
                        ToastUtil.showToast("系统开小差，请再试一次吧~" + errorCode);
                    }
                    try {
                        // Runs after the toast in every IapApiException case. The inner try keeps
                        // a launch failure from also triggering the outer generic toast.
                        if (((IapApiException) e).getStatus().hasResolution()) {
                            ((IapApiException) e).getStatus().startResolutionForResult(activity, PAY_EXCEPTION);
                        }
                    } catch (Exception e3) {

                    }
                } catch (Exception e2) {

                    ToastUtil.showToast("系统开小差，请再试一次吧~");
                }

                // Logged on every failure path, whichever branch ran above.
                Log.e("sssss", "onFailure= " + e);
            }
        });
    }


    /**
     * vivo 支付
     */
    public static void payVivo(final Activity activity, final Recharge_order payData, int payType) {
        // For example, payType 1 gives platform 2, and any other value gives 1. It is passed as
        // the last argument of payNowV2.
        int platform = 1;
        if (payType == 1) {
            platform = 2;
        }
        // The amount is turned into a string by concatenation. The ext info passed in is empty.
        VivoUnionSDK.payNowV2(activity, createPayInfo("",
                payData.notifyUrl.vivoPayNotifyUrl,
                payData.rechargeOrder.amount + "",
                "付费内容", "Vista看天下",
                payData.rechargeOrder.outTradeNo,
                payData.vivoSign), new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int i, OrderResultInfo orderResultInfo) {
                // Only result code 0 counts as success and triggers the refresh event.
                if (i == 0) {
                    ToastUtil.showToast("支付成功");
                    EventBus.getDefault().post(new RefreshEvent(100001, payData.rechargeOrder.id));
                } else {
                    ToastUtil.showToast("支付失败");
                }
            }
        }, platform);
    }


    /**
     * Assembles a vivo pay request from the order fields. The app id is a fixed constant and the
     * ext uid is empty.
     */
    public static VivoPayInfo createPayInfo(String extinfo,
                                            String callbackUrl, String price, String productName,
                                            String productDesc, String orderNumber,
                                            String vivoSignature) {
        VivoPayInfo payInfo = new VivoPayInfo.Builder().setAppId("YOUR_VIVO_APP_ID")
                .setCpOrderNo(orderNumber).setExtInfo(extinfo)
                .setNotifyUrl(callbackUrl).setProductPrice(price)
                .setProductDes(productDesc).setProductName(productName)
                .setVivoSignature(vivoSignature)
                .setExtUid("").build();
        return payInfo;
    }


    /**
     * OPPO 支付
     */
    public static void payOPPO(final Activity activity, final Recharge_order payData) {
        // Runs on the UI thread, so the Handler created below binds to the main looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On first use OPPO is initialised and payment waits 2000 ms behind a loading
                // overlay. Once initialised, payment starts at once.
                if (!NewsApplication.isInitOppo) {
                    ToastUtil.showToast("OPPO支付将开启授权提示，请确认或取消");
                    PushUtils.initOppo(NewsApplication.instance);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).removeLoadingView(true);
                        ((BaseActivity) activity).addLoadingView();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).removeLoadingView(false);
                            }
                            doOppOPay(activity, payData);
                        }
                    }, 2000);
                } else {
                    doOppOPay(activity, payData);

                }
            }
        });

    }

    private static void doOppOPay(final Activity activity, final Recharge_order payData) {
        // Uses the order's outTradeNo and amount, with an empty second argument.
        PayInfo mPayInfo = new PayInfo(payData.rechargeOrder.outTradeNo, "", payData.rechargeOrder.amount);
        // 商品描述
        mPayInfo.setProductDesc("Vista看天下");
        // 商品名称
        mPayInfo.setProductName("付费内容");
        mPayInfo.setUseCachedChannel(false);

        // 设置商户自定义回调url
        mPayInfo.setCallbackUrl(payData.notifyUrl.oppoPayNotifyUrl);

        // 快捷支付
        GameCenterSDK.getInstance().doSinglePay(activity, mPayInfo, new SinglePayCallback() {

            @Override
            public void onSuccess(String arg0) {
                // Success toasts and posts the same refresh event as the other channels.
                ToastUtil.showToast("支付成功");
                EventBus.getDefault().post(new RefreshEvent(100001, payData.rechargeOrder.id));
            }

            @Override
            public void onFailure(String arg0, int arg1) {
                // 请注意，arg1=1004时，代表的是支付动作被取消，并非是支付失败。
                if (1004 != arg1) {
                    ToastUtil.showToast("系统开小差，请再试一次吧~");
                } else {
                    ToastUtil.showToast("支付取消");
                }

            }

            @Override
            public void onCallCarrierPay(PayInfo arg0, boolean arg1) {
                // Carrier payment only gets a toast here, with no refresh event.
                ToastUtil.showToast("运营商支付");
            }
        });
    }


    /**
     * Checks hasInstance first, so it never creates an instance just to reset it.
     */
    public static void onDestroyWx() {
        if (WXPayApis.hasInstance()) {
            WXPayApis.getWxPayApisInstance().reset();
        }
    }


    /**
     * 微信支付
     */
    public static void payWx(final Activity activity, final Recharge_order recharge_order) {
        // The completion callback is empty, so nothing here reacts when WeChat pay finishes.
        WXPayApis.getWxPayApisInstance().setInterf(new WXPayApis.WxPayInterf() {
            @Override
            public void onPayFinish() {

            }
        });

        // initWxPay receives the order number, notify URL and amount as a string, and must run
        // before startWxPay.
        WXPayApis.getWxPayApisInstance().initWxPay(activity,
                recharge_order.rechargeOrder.outTradeNo,
                recharge_order.notifyUrl.wxPayNotifyUrl,
                recharge_order.rechargeOrder.amount + "");
        WXPayApis.getWxPayApisInstance().startWxPay(activity);
    }


    /**
     * 支付宝支付
     */

    public static void payAli(final Activity activity, final Recharge_order payData) {
        // PayTask.pay blocks until the Alipay flow returns, so it runs in doInBackground. The
        // result is handled on the main thread.
        new AsyncTask<Integer, Integer, PayResult>() {

            @Override
            protected PayResult doInBackground(Integer... params) {
                try {
                    PayTask alipay = new PayTask(activity);

                    String result = alipay.pay(payData.aliOrderString, true);
                    return new PayResult(result);
                } catch (Exception e) {

                }

                // A null result makes getResultStatus throw below. That is caught, so no toast
                // appears.
                return null;
            }

            @Override
            protected void onPostExecute(PayResult pays) {
                super.onPostExecute(pays);
                try {
                    String resultStatus = pays.getResultStatus();
                    // Status "9000" posts the refresh event. "8000" only shows a pending message,
                    // and any other status shows failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        EventBus.getDefault().post(new RefreshEvent(100001, payData.rechargeOrder.id));
                        ToastUtil.showToast("支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast("支付结果确认中");
                    } else {
                        ToastUtil.showToast("支付失败");
                    }
                } catch (Exception e) {

                }

            }
        }.execute(0);
    }

}
