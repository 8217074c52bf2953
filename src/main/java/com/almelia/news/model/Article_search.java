/*
 * Search response holding a list of matched articles. Each has id, title, magazine id, content,
 * cover, type, a float volume, publish state and magType. Unknown JSON properties are ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article_search extends BaseModel {

    public List<ArticleEsListBean> articleEsList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleEsListBean {

        public int id;
        public String title;
        public int magId;
        public String content;
        public String cover;
        public int articleType;
        public String createTime;
        public float vol;
        public int publish;
        public int magType;

    }
}
