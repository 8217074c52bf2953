/*
 * Plain record of a last-saved article entry. Jackson builds it through the no-argument
 * constructor, and code can also fill it through the full constructor; unknown JSON keys are
 * ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LastNew {

    public long saveTime ;//最后保存的时间
    public String title;
    public int magId;
    public int articleId;
    public int magType ;
    public float precent; //百分比
    public  boolean isCanReadAll ; //是否能查看全部，默认为false;
    public int articleType;//文章类型

    public LastNew() {
    }

    /**
     * The argument percent is stored in the field precent, so JSON binding uses the key precent,
     * not percent.
     */
    public LastNew(long saveTime, String title, int magId, int articleId, int magType, float percent, boolean isCanReadAll, int articleType) {
        this.saveTime = saveTime;
        this.title = title;
        this.magId = magId;
        this.articleId = articleId;
        this.magType = magType;
        this.precent = percent;
        this.isCanReadAll = isCanReadAll;
        this.articleType = articleType;
    }
}
