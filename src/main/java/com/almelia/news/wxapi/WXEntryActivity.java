/*
 * Receives WeChat open-SDK callbacks: each delivered intent is passed to the IWXAPI held by the
 * shared WeixinLoginUtil instance, which calls back onReq or onResp on this activity. Show-message
 * requests pass their extra info to ActUtil.startFlashAct. Responses are forwarded to the
 * WXReqResponseInterface registered on that shared instance, tagged 1 for auth, 2 for message
 * sending and 0 otherwise, and get a toast when getType() returns 2. Both callbacks end by
 * finishing the activity.
 */
package com.almelia.news.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.sns.WeixinLoginUtil;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The shared instance is created here while still null, so a callback that arrives before
        // anything else has built it can still reach an IWXAPI; the application context keeps it
        // from holding this short-lived activity.
        if (WeixinLoginUtil.weixinLoginUtil == null)
            WeixinLoginUtil.weixinLoginUtil = new WeixinLoginUtil(getApplicationContext());

        if (WeixinLoginUtil.weixinLoginUtil != null && WeixinLoginUtil.weixinLoginUtil.getIwxapi() != null)
            WeixinLoginUtil.weixinLoginUtil.getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // handleIntent below reads getIntent(), so without replacing the stored intent the first
        // intent would be handled again.
        setIntent(intent);

        if (WeixinLoginUtil.weixinLoginUtil == null)

            WeixinLoginUtil.weixinLoginUtil = new WeixinLoginUtil(getApplicationContext());

        if (WeixinLoginUtil.weixinLoginUtil != null && WeixinLoginUtil.weixinLoginUtil.getIwxapi() != null)

            WeixinLoginUtil.weixinLoginUtil.getIwxapi().handleIntent(getIntent(), this);

    }
    public void onReq(BaseReq baseReq) {
        // Both the command type and the class are checked before the cast; any other request goes
        // straight to finish.
        if(baseReq.getType()== ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX&&baseReq instanceof ShowMessageFromWX.Req){
            ShowMessageFromWX.Req wxReq = (ShowMessageFromWX.Req)baseReq;

            WXMediaMessage wxMsg = wxReq.message;
            final String extInfo=wxMsg.messageExt;//此处就是你要获取的内容。
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Tag","sssssss = "+extInfo);
                    // Uses the application context because the activity is finished right after
                    // this Runnable is posted.
                    ActUtil.startFlashAct(getApplicationContext(),extInfo);
                }
            });
        }

        finish();
    }

    public void onResp(BaseResp baseResp) {

        try {
            // Example: a SendAuth.Resp gives type 1, a SendMessageToWX.Resp gives 2, and any other
            // response class stays 0; this value is what the listener methods receive.
            int type = 0;
            if (baseResp instanceof SendAuth.Resp) {
                type = 1;
            } else if (baseResp instanceof SendMessageToWX.Resp) {
                type = 2;
            }

            WeixinLoginUtil.WXReqResponseInterface resInterface = null;
            if (WeixinLoginUtil.weixinLoginUtil != null)
                resInterface = WeixinLoginUtil.weixinLoginUtil.getResInterface();

            // Each error code maps to exactly one listener method, and the listener is skipped
            // when none is registered; toasts appear only when getType() returns 2.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (resInterface != null)
                        resInterface.onDenied(baseResp, type);

                    if (2 == baseResp.getType()) {
                        ToastUtil.showToast("微信版本过低，分享到微信失败");
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (resInterface != null)
                        resInterface.onCancel(baseResp, type);

                    if (2 == baseResp.getType()) {
                        ToastUtil.showToast("取消分享");

                    }

                    break;
                case BaseResp.ErrCode.ERR_OK:
                    if (resInterface != null)
                        resInterface.onSure(baseResp, type);

                    if (2 == baseResp.getType()) {
                        ToastUtil.showToast("分享成功");
                        // A successful share also posts a RefreshEvent with code 100030 on the
                        // default EventBus.
                        EventBus.getDefault().post(new RefreshEvent(100030));
                    }

                    break;
                // Every other error code lands here; as the last case it needs no break.
                default:
                    if (resInterface != null)
                        resInterface.onNoReason(baseResp, type);
                    if (2 == baseResp.getType()) {
                        ToastUtil.showToast("分享出现未知错误");
                    }
            }

            finish();
        } catch (Exception ex) {
            finish();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
