/*
 * Holds a deserialized list of product orders, each with its own nested user; Jackson skips
 * unknown JSON properties at every level because each class carries ignoreUnknown.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product_order_page extends BaseModel {

    public List<ProductOrderListBean> productOrderList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductOrderListBean {
        /**
         * Stays 0 when the JSON has no amount; the initializer gives the same value an int field
         * would get anyway.
         */
        public int amount = 0;
        public String content;
        public String createTime;
        public String createTimeFormat;
        public String finishTime;
        public String finishTimeFormat;
        public int id;
        public String payStatusType;
        public String payStyle;
        public int payType;
        public String productStyle;
        public int productType;
        public int productValue;
        public String remark;
        public int status;
        /**
         * This UserBean is nested here, so it is a different type from the UserBean classes of the
         * other order models even where their fields match.
         */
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
