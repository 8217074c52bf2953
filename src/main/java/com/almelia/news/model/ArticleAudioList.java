/*
 * Response listing per-article voice entries as ArticleAudioVoice objects, plus a magazine type.
 * The nested ArticleAudiosBean is not used by the list here; Article_detail uses it for a single
 * audio record with URL, local path, duration and status.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleAudioList extends BaseModel {

    public List<ArticleAudioVoice> voiceArticleList;
    public int magType;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleAudiosBean implements Serializable {

        public int id;
        public int articleId;
        public int magId;
        public String cover;
        public String coverUrl;
        public String audioUrl;
        public String audioPath;
        public String articleTitle;
        public String createTime;
        public int articlePublish;
        public int articlePosition;
        public int duration;
        public int status;
    }

}
