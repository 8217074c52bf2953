package com.almelia.news.sns;

/**
 * App ids of the social SDKs used by the sns helpers.
 */
public class SNSConfig {
    public static final String QQAppId = "YOUR_QQ_APP_ID";
}
