/*
 * Lists the user's coupons with a count. Each coupon is identified by id for equality, so coupons
 * from different responses can be matched.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon_usable extends BaseModel {

    public int count;
    public List<CouponUserListBean> couponUserList;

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
        public int isSelect;
        public String jumpProtocol;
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
        public int type;
        public int userId;

        /**
         * Two coupons are equal when they are of exactly the same class and share an id; other
         * fields are ignored. For example, a coupon with id 7 from one response equals id 7 from
         * another even if its status differs.
         */
        @Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }
            if(obj == null || getClass() != obj.getClass()){
                return false;
            }
            CouponUserListBean listBean = (CouponUserListBean) obj;
            return id == listBean.id;

        }

        /**
         * Returns id directly, which agrees with equals, so hash-based sets and maps group coupons
         * by id.
         */
        @Override
        public int hashCode() {
            return id;
        }

    }
}
