/*
 * Result of creating a magazine order: a single product order with amount, pay and product
 * details, status, times and a small buyer profile.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Create_mag_order extends BaseModel {

    /**
     * Putting the annotation on the field also tells Jackson to ignore unknown keys while reading
     * the nested order object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public ProductOrderBean productOrder;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductOrderBean {

        public int amount;
        public String content;
        public String createTime;
        public String createTimeFormat;
        public int id;
        public String payStyle;
        public int payType;
        public String productStyle;
        public int productType;
        public int productValue;
        public String remark;
        public int status;
        public UserBean user;
        public int userId;
        public String finishTime;
        public String finishTimeFormat;
        public String payStatusType;

        /**
         * Holds only avatar, id, image and nick, and is separate from the user types in the other
         * models.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class UserBean {

            public String avatarUrl;
            public int id;
            public String image;
            public String nick;
        }
    }
}
