/*
 * Holds a list of subscription records, each with begin and end dates as strings, product and
 * source type codes with their string forms, and a nested user.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User_subscriptions extends BaseModel {

    public List<SubscriptionsBean> subscriptions;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubscriptionsBean {
        public int id;
        public String beginDate;//订阅开始时间
        public String endDate;//订阅结束时间
        public String createTime;
        public String intro;
        public String productStyle;
        public String sourceStyle;
        public int productType;
        public int sourceType;
        public String createTimeFormat;
        public UserBean user;
        public int userId;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserBean {
            public String avatarUrl;
            public int id;
            public String image;
            public String nick;
        }
    }


}
