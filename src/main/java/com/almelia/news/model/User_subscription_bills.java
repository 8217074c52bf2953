/*
 * Holds a list of subscription items, each with a content string and a createTime stored as a long
 * rather than as text.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User_subscription_bills extends BaseModel {

    public List<SubscriptionItemsBean> subscriptionItems;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubscriptionItemsBean {
        public String content;
        public long createTime;

    }


}
