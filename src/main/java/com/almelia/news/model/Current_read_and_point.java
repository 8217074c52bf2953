/*
 * Three int values: this month's reading seconds, plus exchange seconds and exchange points.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Current_read_and_point extends BaseModel {

    public int currentMonthSecond;
    public int exchangeSecond;
    public int exchangePoint;
}
