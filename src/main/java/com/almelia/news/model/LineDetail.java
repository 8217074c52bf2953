/*
 * A line record: an id, a note, a creation time and a nested article reference with its title and
 * range.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LineDetail implements Serializable {

    /**
     * isHasTop and isSelect start false; as public fields, Jackson also sets them whenever the
     * JSON carries those keys.
     */
    public boolean isHasTop = false;
    public boolean isSelect = false;

    public int lineId;
    public ArticleInfoBean articleInfo;
    public long createTime;
    public String note;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleInfoBean  implements Serializable{
        public int articleId;
        public String articleTitle;
        public String articleRange;
    }
}
