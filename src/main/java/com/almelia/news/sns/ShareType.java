package com.almelia.news.sns;

/**
 * Integer codes that QQLoginUtil compares to choose the share kind.
 */
public class ShareType {
    /*分享图片（链接）*/
    public static final int Share_Image_Url = 1;

    /*分享音频*/
    public static final int Share_Audio_Url = 2;

    /*分享效果html*/
    public static final int Share_Webpage = 3;
}
