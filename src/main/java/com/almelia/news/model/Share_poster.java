/*
 * Holds an invite URL, a number and a list of posters, each with id, image URL, position, status
 * and title.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Share_poster extends BaseModel {


    public String inviteUrl;
    public int number;
    /**
     * Stays null if the JSON has no posterList.
     */
    public List<PosterListBean> posterList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PosterListBean {
        public int id;
        public String imgUrl;
        public int position;
        public int status;
        public String title;
    }
}
