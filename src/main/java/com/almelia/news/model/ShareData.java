/*
 * Plain holder for a share URL, title, image URL and intro, built empty or through the
 * four-argument constructor.
 */
package com.almelia.news.model;

public class ShareData {
    public String shareUrl;
    public String title;
    public String shareImgUrl;
    public String intro;

    public ShareData() {
    }

    /**
     * Parameter order puts intro before shareImgUrl, unlike the field order, so arguments must
     * follow the parameter list.
     */
    public ShareData(String shareUrl, String title, String intro, String shareImgUrl) {
        this.shareUrl = shareUrl;
        this.title = title;
        this.shareImgUrl = shareImgUrl;
        this.intro = intro;
    }
}
