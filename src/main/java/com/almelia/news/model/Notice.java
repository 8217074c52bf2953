/*
 * Binds four integer counters from a notice response, skipping unknown JSON keys.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Notice extends BaseModel {
    public int needReadNumberFeedback;//通知栏未读消息数
    public int needReadCouponUser;
    public int needReadNumber;
    public int waitPayOrder;
}
