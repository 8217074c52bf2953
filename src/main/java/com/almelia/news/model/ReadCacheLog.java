/*
 * Both lists hold UploadLogBean, whose equals and hashCode compare articleId only, so set-like
 * checks treat all logs of one article as the same entry.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * articleReads 文章阅读日志
 * readPercents 阅读区域日志
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReadCacheLog extends BaseModel implements Serializable {
    public List<UploadLogBean> articleReads;
    public List<UploadLogBean> readPercents;
}
