/*
 * Binds a magazine's article list: each element of the articles array becomes an ArticlesBeanX,
 * and each public field name is the JSON key it reads.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

public class MagArticleList extends BaseModel {

    public List<ArticlesBeanX> articles;

    /**
     * In this file only this nested class carries ignoreUnknown, so extra keys inside an article
     * are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticlesBeanX {

        public int id;
        public int magId;
        public String title;
        public String subtitle;
        public String articleStyle;
        public String cover;
        public String coverUrl;
        public long publishTime;
        /**
         * Fields typed Object take whatever JSON value arrives, whether a map, list, string,
         * number or null, so callers must check the runtime type before casting.
         */
        public Object columnCover;
        public String columnCoverUrl;
        public Object columnContent;
        public int articleType;
        public Object favCount;
        public Object favoriteCount;
        public Object viewCount;
        public Object shareCount;
        public int likeCount;
        public Object isLike;
        public Object position;
        public int isOpenInColumn;
        public Object column;
        public Object articleImgs;
        public Object featuredContent;
        public Object author;
        public Object isFav;
        public Object isFavorite;
        public int isPreview;
        public Object mag;
        public int isRead;
        public int hasColumnCover;
        public int isBuyArticle;
        public int publish;
        public int isFreeMag;
        public int columnId;
        public int hasAudio;
        public int isFree;
        public int top;
        public int commentCount;
    }
}
