/*
 * Serializable model for one article's audio: article and magazine ids, cover, title and a list of
 * voice tracks. Each track carries its own URL, local path, contentMd5 string, language type code
 * and duration, so one article can hold several tracks.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleAudioVoice implements Serializable {

    public int articleId;
    public int magId;
    public String cover;
    public String coverUrl;
    public String articleTitle;

    public List<ArticleAudioVoiceListBean> articleAudioVoiceList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleAudioVoiceListBean implements Serializable{
        public int id;
        public int articleId;
        public String audioVoiceTitle;
        public String contentMd5;
        public int audioVoiceType; //：1中文，2英文，3德语，4日语
        public int status;
        public String audioUrl;
        public String audioPath;
        public int articlePublish;
        public int duration;
        public int magId;
        /**
         * createTime is a long here, while most other models keep it as a string.
         */
        public long createTime;

    }


}
