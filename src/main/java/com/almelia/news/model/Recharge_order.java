/*
 * Models a recharge order response with five notify URL strings, two further strings and the
 * recharge record itself. Its RechargeOrderBean is a separate type from
 * RechargeOrder.RechargeOrderBean and lacks fields such as srcType, channel, remark and isTest, so
 * the two cannot be used in place of each other.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recharge_order extends BaseModel {
    public NotifyUrlBean notifyUrl;
    /**
     * aliOrderString and vivoSign are kept as received; nothing in this class builds or checks
     * them.
     */
    public String aliOrderString;
    public String vivoSign;

    public RechargeOrderBean rechargeOrder;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NotifyUrlBean {
        public String aliPayNotifyUrl;
        public String hwPayNotifyUrl;
        public String oppoPayNotifyUrl;
        public String vivoPayNotifyUrl;
        public String wxPayNotifyUrl;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RechargeOrderBean {

        public int id;
        public String createTime;
        public String createTimeFormat;
        public String intro;
        public String rechargeStyle;
        public String payAccount;
        public int rechargeType;
        public String tradeNo;
        public String walletStyle;
        public int productOrderId;
        public int walletType;
        public String outTradeNo;
        public String payStatusType;
        /**
         * 支付类型
         */
        public int payType;
        public UserBean user;

        public String payStyle;
        public int status;
        public String successTime;
        public String successTimeFormat;
        public int userId;

        public int amount;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserBean {
            public String avatarUrl;
            public int id;
            public String image;
            public String nick;
        }
    }
}
