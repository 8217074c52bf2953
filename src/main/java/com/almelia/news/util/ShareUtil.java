/*
 * Builds a ShareContent from the title, intro and URLs set beforehand, shows a ShareDialog and
 * routes each platform choice in it to a sharing helper. The setters must run before
 * showShareDialog, which copies their values into a fresh ShareContent on every call. wxShow and
 * qqShow are kept so they can be reapplied to each new dialog. WeChat, WeChat Moments and Weibo
 * wait in loadShareCoverImg for a cover bitmap when the content type is 3, while QQ and QQ zone
 * share at once. Each completed choice reports a platform code to mCallback, posts an article
 * share count and logs an analytics event.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.dialog.ShareDialog;
import com.almelia.news.model.BaseModel;
import com.almelia.news.sns.ShareContent;
import com.almelia.news.sns.SinaLoginUtil;
import com.almelia.news.sns.WeixinLoginUtil;

import org.apache.http.Header;

/**
 * 分享类
 */
public class ShareUtil {

    private ShareDialog shareDialog;
    /**
     * Called after the dialog closes and before the platform share starts; WeChat Moments also
     * reports 0 and QQ zone also reports 1.
     */
    public com.almelia.news.util.Callback<Integer> mCallback; //0微信 1qq 2微博

    /**
     * Last visibility flags passed to setHidetype; showShareDialog reapplies them to the dialog it
     * creates, because the earlier dialog and its settings are discarded.
     */
    private boolean wxShow;
    private boolean qqShow;

    private ShareContent shareContent;
    private String title;
    private String intro;
    private String shareUrl;
    private String shareImgUrl;
    /**
     * Copied into ShareContent, together with qqarticleUrl, only when showShareDialog gets content
     * type 3.
     */
    public String weixinarticleUrl;
    public String qqarticleUrl;
    private Activity activity;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    public void setIntro(String intro) {
        this.intro = intro;
        // Null or empty input falls back to a fixed placeholder intro.
        if (TextUtils.isEmpty(intro)) {
            this.intro = "暂无简介";
        }
    }

    public void setTitle(String title) {
        this.title = title;
        // Same fallback as setIntro: a null or empty title becomes a fixed placeholder that names
        // the app.
        if (TextUtils.isEmpty(title)) {
            this.title = "来自《看天下》的分享";
        }
    }


    public void setShareAndImgUrl(String shareUrl, String shareImgUrl) {
        this.shareUrl = shareUrl;
        this.shareImgUrl = shareImgUrl;
    }

    private void weixinShare1(boolean iscircle, ShareContent shareContent) {
        new WeixinLoginUtil(activity).shareContent(shareContent, iscircle);
    }


    public boolean isShowingDialog() {
        try {
            // Returns true only when an open dialog was found and dismissed; any exception from
            // the dialog yields false.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }


    private void weiboShare1(ShareContent shareContent) {
        SinaLoginUtil.getInstance(activity).shareContent(shareContent, activity);
    }

    private void copyurl1() {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the share URL is copied, not the title or intro.
        cmb.setText(shareUrl);
        ToastUtil.showToast("链接已经复制到剪切板");
    }


    public void releaseResource() {
        // Dismisses the dialog and drops the ShareContent with its bitmap; any exception on the
        // way is swallowed.
        try {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            shareContent.setBitmap(null);
            shareContent = null;
        } catch (Exception e) {
        }
    }

    public void showShareDialog(int shareContentType, final int mobclickAgentType, int articleType, final int articleId) {
        // Records the article for this share in GlobleData first, then closes any earlier dialog
        // so only one is on screen.
        GlobleData.setShareContentArticleId(articleType, articleId);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        // A new ShareContent per call means a cover bitmap loaded for an earlier dialog is not
        // reused.
        shareContent = new ShareContent();
        shareContent.shareContentType = shareContentType;
        // Type 1 carries no web page URL; type 2 adds the share URL as both web page and audio
        // URL; type 3 adds the WeChat and QQ article URLs on top of type 2. Any other type leaves
        // only shareContentType set.
        if (shareContentType == 1) {
            shareContent.setTitle(title);
            shareContent.setContent(intro);
            shareContent.setImageUrl(shareImgUrl);
            shareContent.setSinaShareContent(intro);
        } else if (shareContentType == 2) {
            shareContent.setTitle(title);
            shareContent.setContent(intro);
            shareContent.setWebpageUrl(shareUrl);
            shareContent.setAudioUrl(shareUrl);
            shareContent.setImageUrl(shareImgUrl);
            shareContent.setSinaShareContent(intro);
        } else if (shareContentType == 3) {
            shareContent.setTitle(title);
            shareContent.setContent(intro);
            shareContent.setWebpageUrl(shareUrl);
            shareContent.weixinarticleUrl = weixinarticleUrl;
            shareContent.qqarticleUrl = qqarticleUrl;
            shareContent.setAudioUrl(shareUrl);
            shareContent.setImageUrl(shareImgUrl);
            shareContent.setSinaShareContent(intro);
        }
        shareDialog = new ShareDialog(activity, new ShareDialog.ShareCallBack() {

            @Override
            public void wechatShare() {
                // The share runs inside this callback, so for type 3 it starts only after the
                // cover image has been loaded.
                loadShareCoverImg(shareContent, new Callback<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Order in each cover-image branch: close the dialog, notify mCallback,
                        // count the share on the server, hand off to the platform, log analytics.
                        shareDialog.dismiss();
                        if (mCallback != null) {
                            mCallback.call(0);
                        }
                        addArticleShare(articleId);
                        boolean iscircle = false;
                        weixinShare1(iscircle, shareContent);
                        setMobclickAgent(mobclickAgentType, "wechat");
                    }
                });


            }

            @Override
            public void wxcircleShare() {
                loadShareCoverImg(shareContent, new Callback<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        shareDialog.dismiss();
                        if (mCallback != null) {
                            mCallback.call(0);
                        }
                        addArticleShare(articleId);
                        boolean iscircle = true;
                        weixinShare1(iscircle, shareContent);
                        setMobclickAgent(mobclickAgentType, "wxcircle");
                    }
                });

            }

            @Override
            public void weiboShare() {
                loadShareCoverImg(shareContent, new Callback<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        shareDialog.dismiss();
                        if (mCallback != null) {
                            mCallback.call(2);
                        }
                        addArticleShare(articleId);
                        weiboShare1(shareContent);
                        setMobclickAgent(mobclickAgentType, "weibo");
                    }
                });
            }

            @Override
            public void qqShare() {
                // QQ targets skip loadShareCoverImg and count the share before closing the dialog;
                // the 5 here and the 6 in qzoneShare are the only difference between the two.
                addArticleShare(articleId);
                shareDialog.dismiss();
                if (mCallback != null) {
                    mCallback.call(1);
                }
                QQShareManager.Companion.getInstance(activity).shareByWebchat(shareContent, 5);
                setMobclickAgent(mobclickAgentType, "qq");
            }

            @Override
            public void qzoneShare() {
                addArticleShare(articleId);
                shareDialog.dismiss();
                if (mCallback != null) {
                    mCallback.call(1);
                }
                QQShareManager.Companion.getInstance(activity).shareByWebchat(shareContent, 6);
                setMobclickAgent(mobclickAgentType, "qzone");
            }

            @Override
            public void copyurl() {
                copyurl1();
            }
        });
        // Hide flags are applied after show, from the values stored by the last setHidetype call.
        shareDialog.show();
        setHidetype(wxShow, qqShow);
    }

    private void addArticleShare(int articleId) {
        // Posts only for a positive id; parseResponse returns null and both outcomes are empty, so
        // the reply plays no part in the share.
        if (articleId > 0) {
            RequestParams params = new RequestParams();
            params.add("articleId", "" + articleId);
            HttpUtil.post(API.API_POST_add_article_share, params, new CustomerJsonHttpResponseHandler<BaseModel>() {

                @Override
                protected BaseModel parseResponse(String response, boolean isFailure) throws Throwable {
                    return null;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString, BaseModel data) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, BaseModel data) {
                }
            }, activity);
        }
    }

    private void setMobclickAgent(int mobclickAgentType, String media) {
        // Analytics errors are swallowed so logging cannot interrupt a share that has already
        // started.
        try {
            MobclickAgentUtils.mobclickShare(activity, mobclickAgentType, media);
        } catch (Exception e) {
        }
    }

    private void loadShareCoverImg(final ShareContent shareContent, final com.almelia.news.util.Callback<Integer> callback) {
        // Calls back at once unless the content is type 3 with no bitmap yet; then the dialog
        // downloads shareImgUrl, the bitmap is stored on the ShareContent and the callback runs. A
        // second type 3 share from the same dialog finds the bitmap set and skips the download.
        if (shareContent.shareContentType == 3 && shareContent.getBitmap() == null) {
            shareDialog.loadShareImg(shareImgUrl, new ShareDialog.LoadShareImgListener() {
                @Override
                public void OnLoadSucess(Bitmap bitmap) {
                    shareContent.setBitmap(bitmap);
                    callback.call(1);
                }

                @Override
                public void OnLoadFailed() {

                }
            });
        } else {
            callback.call(1);
        }
    }

    public void setHidetype(boolean wxShow, boolean qqShow) {
        // Stores the flags even when no dialog exists yet, so showShareDialog can apply them
        // later.
        this.wxShow = wxShow;
        this.qqShow = qqShow;
        if (shareDialog != null) {
            this.shareDialog.setHidetype(wxShow, qqShow);
        }
    }

}
