/*
 * Holds a coupon count and list plus a bind-phone flag. Its coupon type mirrors Coupon_usable's
 * but lacks isSelect, jumpProtocol and type, and has no id-based equals, so these coupons compare
 * by identity.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon_usable_count extends BaseModel {

    public int hasBindPhone;
    public int count;
    public List<CouponUserListBean> couponUserList;

    /**
     * Separate class from Coupon_usable.CouponUserListBean, so instances of the two cannot share
     * one typed list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CouponUserListBean {

        public String addInfo;
        public int amount;
        public String content;
        public int couponId;
        public String createTime;
        public String createTimeFormat;
        public String endTime;
        public String endTimeFormat;
        public int id;
        public int maxCount;
        public String name;
        public int orderId;
        public int orderType;
        public String outId;
        public int overdueType;
        public String remark;
        public String startTime;
        public String startTimeFormat;
        public int status;
        public int userId;
    }
}
