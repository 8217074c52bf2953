package com.almelia.news.sns;

import android.graphics.Bitmap;

/**
 * 分享内容
 * shareContentType: 1 文字, 2 图片, 3 网页, 4 视频 (as QQShareManager reads it).
 * The static defaults (appName, targetUrl) come from ShareContentCommon.
 */
public class ShareContent extends ShareContentCommon {
    public int shareContentType;
    /**
     * Per-platform article links; when set they are shared instead of webpageUrl.
     */
    public String weixinarticleUrl;
    public String qqarticleUrl;

    private String title;
    private String content;
    private String imageUrl;
    private String webpageUrl;
    private String audioUrl;
    private String sinaShareContent;
    private Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A network URL or a local file path, depending on the caller.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getSinaShareContent() {
        return sinaShareContent;
    }

    public void setSinaShareContent(String sinaShareContent) {
        this.sinaShareContent = sinaShareContent;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
