/*
 * Base activity that gives its subclasses lazily created login and share helpers for WeChat, QQ
 * and Weibo, and implements the Weibo share callbacks. onActivityResult always hands each result
 * to the Weibo API first, for both the share result and the authorize callback. After that it runs
 * the superclass handling, and unless the inherited noInitOther flag is set, it forwards two QQ
 * request codes to the QQ SDK. A successful share shows a toast and posts a RefreshEvent on the
 * default EventBus.
 */
package com.almelia.news;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.sns.SinaLoginUtil;
import com.almelia.news.sns.WeixinLoginUtil;
import com.almelia.news.util.QQLoginUtils;
import com.almelia.news.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class SinaShareActivityBase extends BaseActivity implements WbShareCallback
{
    SinaLoginUtil sinaLoginUtil;
    private WeixinLoginUtil weixinLoginUtil;
    private QQLoginUtils qqLoginUtil;

    /**
     * Creates one WeixinLoginUtil on first use and returns the same instance on every later call.
     */
    public WeixinLoginUtil getWeixinLoginUtil()
    {
        if (weixinLoginUtil == null)
        {
            weixinLoginUtil = new WeixinLoginUtil(this);
        }
        return weixinLoginUtil;
    }

    public QQLoginUtils getQqLoginUtil()
    {
        if (qqLoginUtil == null)
        {
            // The QQ SDK permission flag is set just once, right before the first QQLoginUtils is
            // built.
            Tencent.setIsPermissionGranted(true);
            qqLoginUtil = new QQLoginUtils(this);
        }
        return qqLoginUtil;
    }

    public SinaLoginUtil getSinaLoginUtil()
    {
        // No field is cached here; each call goes through SinaLoginUtil.getInstance.
        return SinaLoginUtil.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (noInitOther)
        {
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (noInitOther)
        {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 接收分享到微博客户端后返回的结果
        SinaLoginUtil.getInstance(this).getmWBAPI().doResultIntent(data, SinaShareActivityBase.this);

        // Both Weibo calls run before super and before the noInitOther check, so Weibo results are
        // handled even when the other setup was skipped.
        SinaLoginUtil.getInstance(this).getmWBAPI().authorizeCallback(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (noInitOther)
        {
            return;
        }
        switch (requestCode)
        {

            default:
                // Only these two request codes reach the QQ SDK, and this may create the QQ helper
                // on the spot.
                if (requestCode == 11101 || requestCode == 10102)
                {
                    Tencent.onActivityResultData(requestCode, resultCode, data, getQqLoginUtil().getiUiListener());
                }
                break;
        }
    }

    /**
     * 分享成功
     */
    @Override
    public void onComplete()
    {
        // 分享成功
        ToastUtil.showToast("分享成功");
        // Subscribers on the default bus receive code 100030 after each successful share.
        EventBus.getDefault().post(new RefreshEvent(100030));
    }

    /**
     * 分享失败
     */
    @Override
    public void onError(UiError error)
    {
        // Failure and cancel show the same toast.
        ToastUtil.showToast("取消分享");
    }

    /**
     * 分享取消
     */
    @Override
    public void onCancel()
    {
        ToastUtil.showToast("取消分享");
    }

}
