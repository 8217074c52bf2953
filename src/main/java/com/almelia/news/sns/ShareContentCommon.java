/*
 * Static default share values: app name, title, text and target link.
 */
package com.almelia.news.sns;

public class ShareContentCommon {
    public static String appName = "看天下";
    public static String title = "标题";
    public static String content = "文字内容";
    public static String targetUrl =  "http://share.example/";
}
