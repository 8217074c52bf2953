/*
 * Holds the searchRecommentWords list parsed from JSON, each entry with content, id, position and
 * status; unknown properties are ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recomment_word extends BaseModel{

    public List<SearchRecommentWordsBean> searchRecommentWords;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchRecommentWordsBean {
        public String content;
        public int id;
        /**
         * 关键词的位置
         */
        public int position;
        public int status;
    }
}
