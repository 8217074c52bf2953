/*
 * Binds a points summary: check-in days, an info text, a point count and a task list.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Point_detail extends BaseModel {

    public int checkDays;
    public String info;
    public int pointCount;
    public List<TaskListBean> taskList;

    /**
     * Each task keeps dayFinish and dayLimit exactly as sent; nothing here compares them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaskListBean {


        public String content;
        public int dayFinish;
        public int dayLimit;
        public int id;
        public int point;
        public String title;
    }


}
