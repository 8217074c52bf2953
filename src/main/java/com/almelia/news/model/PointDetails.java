/*
 * Binds a list of point records. Each record holds its counts and balance as ints and its creation
 * time both raw and as a formatted string, and unknown keys are skipped at both levels.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PointDetails extends BaseModel {

    public List<PointWaterBillsBean> pointWaterBills;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PointWaterBillsBean {
        public String outTradeNo;
        public String pointTypeName;
        public String pointIds;
        public int type;
        public int id;
        public int optionType;
        public int userId;
        public int balance;
        public String createTime;
        public int count;
        public String createTimeFormat;
    }
}
