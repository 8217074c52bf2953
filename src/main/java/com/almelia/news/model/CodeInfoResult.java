/*
 * Holds the result of an exchange-code lookup as public fields filled by Jackson: one exchange
 * code, its code type and a magazine. Every class here ignores unknown JSON keys, so extra server
 * fields are dropped instead of failing the read. Nothing is computed; callers read the fields
 * directly after deserialization.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeInfoResult extends BaseModel {

    /**
     * Stays null when the response has no exchangeCode key, so readers need a null check before
     * going deeper.
     */
    public ExchangeCodeBean exchangeCode;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ExchangeCodeBean {
        public int id;
        public int srcType;
        public int managerId;
        public String name;
        public int userId;
        public int orderId;
        public ExchangeCodeTypeBean exchangeCodeType;
        public String code;
        public int codeType;
        public String channel;
        public int channelId;
        public int taskId;
        public String endTime;
        public String sourceStyle;
        public int saleType;
        public int magId;
        public String createTime;
        public int status;
        public String remark;
        public int timeType;
        public MagBean mag;

        /**
         * The formatted strings sit beside the raw time strings above, and the two are read
         * independently; nothing here keeps them in step.
         */
        public String createTimeFormat;
        public String endTimeFormat;
        public String successTime;
        public String successTimeFormat;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ExchangeCodeTypeBean {
            public String content;
            public int expiryMonth;
            public String icon;
            public int iconHeight;
            public String iconUrl;
            public int iconWidth;
            public int id;
            public String intro;
            public int mode;
            public String noticeContent;
            public int orderBy;
            public int status;
            public int targetValue;
            public String title;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class MagBean {

            public String magStyle;
            public int id;
            public int isBuyMag;
            public String publishType;
            public String articleTitle;
            public String author;
            public int buyUserCount;
            public String cover;
            public String coverUrl;
            public String createTime;
            public int isNew;
            public int isfree;
            public int magType;
            public int originalPrice;
            public int price;
            public int publish;
            /**
             * vol and volYear are floats here, while the MagBean in Favorite_article_page uses
             * ints for the same names, so the two MagBean classes cannot stand in for each other.
             */
            public float vol;
            public float volYear;
            public String zipFile;
            public String zipUrl;
            public String title;
            public String pubTime;
            public String releaseDate;

            public String createTimeFormat;
            public String pubTimeFormat;
            public String releaseDateFormat;
        }
    }
}
