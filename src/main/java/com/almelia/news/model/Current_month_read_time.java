/*
 * Reading-time statistics for a month: seconds for this month and last, per-day entries, the
 * highest daily value, and counts of magazines read and finished.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Current_month_read_time extends BaseModel {

    public int currentMonthSecond;
    public int prevMonthSecond;
    public String info;
    public int point;
    public int readMonth;
    public int readYear;
    public List<ReadDaysBean> readDays;
    public int readDayMaxSecond;

    public int readMagCount;//阅读过的杂志

    public int readMagFinishCount; //阅读完过的杂志


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReadDaysBean {
        /**
         * Needed by Jackson, because declaring the second constructor removes the implicit no-arg
         * one.
         */
        public ReadDaysBean() {
        }

        /**
         * Sets only second; every other field stays 0.
         */
        public ReadDaysBean(int second) {
            this.second = second;
        }

        public int day;
        public int id;
        public int month;
        public int second;
        public int userId;
        public int year;
    }
}
