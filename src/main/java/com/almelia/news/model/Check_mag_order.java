/*
 * Order-list response. Each ProductOrderListBean records one purchase: status, product type,
 * amounts, payment type and a nested buyer UserBean, with the int codes listed in the field
 * comments. Every level ignores unknown JSON properties.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

//订单列表
@JsonIgnoreProperties(ignoreUnknown = true)
public class Check_mag_order extends BaseModel {

    public List<ProductOrderListBean> productOrderList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductOrderListBean {

        public int id;
        public int userId;
        public String createTime;
        public String createTimeFormat;
        public String finishTime;
        public String finishTimeFormat;
        public int status; //0未支付 1已支付 2申请退款 99退款完成
        public String remark;
        public int productType; //1.杂志花时间购买，2平台会员，3平台年费会员，4加料包，5专栏购买
        public String productStyle;
        public int productValue;
        public int amount;
        public int isTest; //1:测试订单
        public int originalAmount;//使用金币的数量
        /**
         * Payment is described both by this string and payStyle and by the int code payType; these
         * are bound from separate keys.
         */
        public String payStatusType;
        public int payType;//支付类型，1微信支付，2支付宝支付，3苹果支付
        public String payStyle; //支付种类
        public int eventSrc; //事件来源
        public String content;
        public String productImg;


        /**
         * Null when the order JSON has no user object.
         */
        public UserBean user;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserBean {

            public int id;
            public String image;
            public String avatarUrl;
            public String nick;
        }
    }
}
