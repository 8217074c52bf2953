/*
 * One collection record with title, content, cover, number and status; Get_collects reuses the
 * nested bean for its list.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_collect extends BaseModel {

    /**
     * Null when the response has no collect key.
     */
    public CollectBean collect;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CollectBean {

        public String content;
        public String cover;
        public String coverUrl;
        public String createTime;
        public int id;
        public int number;
        public int status;
        public String title;
    }
}
