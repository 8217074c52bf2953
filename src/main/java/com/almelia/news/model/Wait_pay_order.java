/*
 * Holds a list of product orders with amounts, pay and status fields and a nested user. Its
 * ProductOrderListBean is also the type of RechargeOrder.productorder, so changes here reach that
 * model too. Compared with Product_order_page's order type it has extra fields such as eventSrc,
 * isTest, productImg and originalAmount.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wait_pay_order extends BaseModel {

    public List<ProductOrderListBean> productOrderList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductOrderListBean {
        public int amount;
        public String content;
        public int eventSrc;
        public String createTime;
        public String createTimeFormat;
        public String finishTime;
        public String finishTimeFormat;
        public int id;
        public int isTest;
        public String payStatusType;
        public String payStyle;
        public int payType;
        public String productImg;
        public String productStyle;
        public int productType;
        public int productValue;
        public String remark;
        public int status;
        public UserBean user;
        public int userId;

        /**
         * amount and originalAmount are both plain ints; nothing here keeps them in any relation.
         */
        public int originalAmount;
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserBean {
            public String avatarUrl;
            public int id;
            public String image;
            public String nick;
        }
    }
}
