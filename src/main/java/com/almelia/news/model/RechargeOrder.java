/*
 * Models a recharge order response: a recharge record with its nested user, plus a linked product
 * order that reuses Wait_pay_order.ProductOrderListBean instead of declaring its own type. Unknown
 * JSON properties are ignored at each level.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RechargeOrder extends BaseModel {
    public RechargeOrderBean rechargeOrder;
    /**
     * Shares its type with Wait_pay_order, so fields added there also appear here.
     */
    public Wait_pay_order.ProductOrderListBean productorder;
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RechargeOrderBean {

        public int id;
        public String createTime;
        public String createTimeFormat;
        public String rechargeStyle;
        public String payAccount;
        public int rechargeType;
        public String tradeNo;
        public String walletStyle;
        public int productOrderId;
        public int srcType;
        public String channel;
        public int walletType;
        public String outTradeNo;
        public String payStatusType;
        public int payType;
        public String intro;
        public UserBean user;

        public String payStyle;
        public String remark;
        public int status;
        public String successTime;
        /**
         * successTimeBegin and successTimeEnd are strings like the other time fields; nothing here
         * parses them or checks their order.
         */
        public String successTimeBegin;
        public String successTimeEnd;
        public String successTimeFormat;
        public String updateTime;
        public int userId;

        /**
         * 是否为测试订单
         */
        public int isTest;
        public int  amount;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserBean {
            public String avatarUrl;
            public int id;
            public String image;
            public String nick;
            /**
             * Present here but not in the UserBean of Recharge_order.
             */
            public int isOffical;
        }
    }
}
