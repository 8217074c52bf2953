/*
 * Holds favorited items and liked items, both shaped as FavoritesBean, each optionally carrying a
 * full article with its column and magazine. Several fields are typed Object, so Jackson fills
 * them with whatever JSON type arrives (map, list, string, number, boolean or null), and readers
 * must check the type before casting. Times appear as long values beside formatted strings.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Favorite_article_page extends BaseModel {

    /**
     * favorites and likeList share one element type, so the same handling code can take either
     * list.
     */
    public List<FavoritesBean> favorites;
    public List<FavoritesBean> likeList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FavoritesBean {

        public ArticleBean article;
        public String magStyle;
        public int magType;
        public String title;
        public int targetType;
        public int targetValue;
        public Object user;
        public int userId;
        public String createTimeFormat;
        public long createTime;
        /**
         * An int, not a boolean, unlike the boolean selection flags in FeedBackItem and
         * Get_mag_read_log_by_month.
         */
        public int isSelected;


        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ArticleBean {

            /**
             * For the untyped fields here (articleImgs, featuredContent, isFavorite, isFreeMag,
             * shareCount, viewCount), a JSON number arrives as a boxed number object rather than
             * an int, so compare with care.
             */
            public Object articleImgs;
            public String articleStyle;
            public int articleType;
            public String author;
            public ColumnBean column;
            public String columnContent;
            public String columnCover;
            public String columnCoverUrl;
            public int columnId;
            public int commentCount;
            public String cover;
            public String coverUrl;
            public int favoriteCount;
            public Object featuredContent;
            public int hasColumnCover;
            public int id;
            public int isBuyArticle;
            public Object isFavorite;
            public int isFree;
            public Object isFreeMag;
            public int isOpenInColumn;
            public int isPreview;
            public MagBean mag;
            public int magId;
            public int position;
            public int publish;
            public Object shareCount;
            public String subtitle;
            public String title;
            public int top;
            public Object viewCount;


            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class ColumnBean {

                public int articleCount;
                public Object articles;
                public int columnTypeId;
                public Object cover;
                public String coverUrl;
                public int id;
                public int magId;
                public int position;
                public int publish;
                public String publishType;
                public String title;
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class MagBean {

                public String articleTitle;
                public String author;
                public int buyUserCount;
                public String cover;
                public String coverUrl;
                public long createTime;
                public String createTimeFormat;
                public int id;
                public Object isBuyMag;
                public int isNew;
                public int isfree;
                public String magStyle;
                public int magType;
                public int originalPrice;
                public int price;
                public int publish;
                public long pubTime;
                public String pubTimeFormat;
                public int vol;
                public int volYear;
                public String zipFile;
                public String zipUrl;
                public String publishType;
                public long releaseDate;
                public String releaseDateFormat;
                public String title;
            }
        }
    }


}
