/*
 * Stores one reading log entry for an article, with progress, timing and display flags. equals and
 * hashCode both use articleId only, so logs for one article count as the same in hash-based
 * collections.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadLogBean implements Serializable {

    public int articleId;
    public float percent;
    public long saveTime;
    public long createTime;
    /**
     * 是否可读全文
     */
    public boolean isCanReadAll;
    public int magType;
    public int readPercent;
    public int magId;
    public boolean isVisibleToUser;
    public String title;
    /**
     * 文章类型
     */
    public int articleType;

    /**
     * Needed for filling fields later, as Jackson does, since another constructor is declared.
     */
    public UploadLogBean(){}
    /**
     * createTime and readPercent are not set here and stay 0.
     */
    public UploadLogBean(int magId, int articleId, float percent, long saveTime, boolean isCanReadAll, int magType, boolean isVisibleToUser,
                         String title, int articleType) {
        this.magId=magId;
        this.articleId = articleId;
        this.percent = percent;
        this.saveTime = saveTime;
        this.isCanReadAll = isCanReadAll;
        this.isVisibleToUser = isVisibleToUser;
        this.magType=magType;
        this.title=title;
        this.articleType=articleType;
    }

    // Two logs are equal when they refer to the same article
    @Override
    public boolean equals(Object obj) {
        // Example: logs with articleId 7 and percents 0.3 and 0.9 are equal, so a HashSet keeps
        // only the first one added.
        if (obj!=null){
            return this.articleId==((UploadLogBean)obj).articleId;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return articleId;
    }
}
