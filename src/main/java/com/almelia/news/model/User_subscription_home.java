/*
 * Gathers intro texts, ads, copy-writing and intro lists, per-user and per-product prices, and the
 * current subscription record. Two lists share YearCopyWritingBean and two share QuarterIntro218,
 * so a change to either nested type affects both lists. UserPrices and ProductPricesBean overlap
 * in fields but are separate types, and only ProductPricesBean carries id, originalPrice and
 * userPrice.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User_subscription_home extends BaseModel {

    public String newIntro;
    public List<Ad> ads;
    public String intro;
    public List<YearCopyWritingBean> yearCopyWriting;
    public List<YearCopyWritingBean> quarterCopyWriting;
    public List<QuarterIntro218> quarterIntro218;
    public List<QuarterIntro218> yearIntro218;
    public List<UserPrices> userPrices;
    public List<ProductPricesBean> productPrices;
    public SubscriptionBean subscription;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class YearCopyWritingBean {
        public String title;
        public String content;
        public String img;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuarterIntro218 {
        public String title;
        public String content;
        public String img;
        public String imgPad;
        public String imgDark;
        public String imgPadDark;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserPrices {
        public int productType;
        /**
         * Prices are ints as received; no unit conversion happens here.
         */
        public int price;
        public int isHasCoupon;
        public int oldFriendCutPrice;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubscriptionBean {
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


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductPricesBean {

        public int id;
        public int productType;
        public int price;
        public int isHasCoupon;
        public int oldFriendCutPrice;
        public int originalPrice;
        public int userPrice;
    }
}
