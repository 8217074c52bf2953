/*
 * Carries notices, VIP flags, the VIP subscription record, the user and a list of per-user prices.
 * Each price entry can nest a ProductPriceBean, giving two sets of price, originalPrice and
 * productType: one on the entry and one in productPrice.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Vip_price_info extends BaseModel {
    public String renewalNotice;
    public int isVip;
    public String shoppingNotice;
    public int expireVip;
    public SubscriptionVipBean subscriptionVip;
    public UserRegResult.User user;
    public List<UserPricesBean> userPrices;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SubscriptionVipBean {
        public String beginTime;
        public String createTime;
        public String createTimeFormat;
        /**
         * A String here, unlike the Long endTime of the bean with the same name in
         * Vip_info_and_recommend_mags.
         */
        public String endTime;
        public int id;
        public int isActive;
        public int userId;
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserPricesBean {
        public String productStyle;
        public int productType;
        public int oldFriendCutPrice;
        public int price;
        public int originalPrice;
        public int isHasCoupon;
        public String intro;
        public String title;
        public String appleProductId;  //苹果端购买goodsId
        public int isSelect;//选中标志
        public String tag;//标签
        public int productValue;
        public int activityId;
        public String activityTitleApp;
        /**
         * Null when the JSON omits productPrice, so reads through it need a null check.
         */
        public ProductPriceBean productPrice;
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ProductPriceBean {
            public String productStyle;
            public int id;
            public int productType;
            public int price;
            public int originalPrice;
            public int productValue;
        }
    }
}
