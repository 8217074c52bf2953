/*
 * Receives WeChat payment results: onCreate builds an IWXAPI for the app id and hands it the
 * launching intent, and onNewIntent does the same for later intents, so that the SDK calls onResp.
 * Only payment responses are acted on, with a toast for codes 0, -1 and -2 and, on success, a
 * RefreshEvent carrying GlobleData.PAY_RechargeOrderID. The activity finishes after every
 * response.
 */
package com.almelia.news.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler{

	/**
	 * Set in onCreate, which Android always runs before onNewIntent, so the later handleIntent
	 * call has an instance.
	 */
	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	/**
	 * Requests from WeChat are ignored and, unlike responses, do not finish the activity.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    // Error codes other than 0, -1 and -2 show nothing but still reach finish.
                    if (resp.errCode == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.showToast("支付成功");
                                EventBus.getDefault().post(new RefreshEvent(100001, GlobleData.PAY_RechargeOrderID));
                            }
                        });
                    } else if (resp.errCode == -1) {
                        ToastUtil.showToast("支付失败");
                    } else if (resp.errCode == -2) {
                        ToastUtil.showToast("取消支付");
                    }
                }
            }

        finish();
	}
}
