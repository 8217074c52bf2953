/*
 * Binds a paid magazine together with its paid subject and article list. Each article can carry
 * its own magazine as MagBean, which repeats most magazine fields and has its own subject as
 * PaidSubjectBeanX. MagBean holds articleList as Object instead of a typed list, so typed nesting
 * stops at one level of articles. All nested types implement Serializable, so an item can go
 * through Java serialization as one object tree.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidMagItem implements Serializable {

    public int magType;
    public int id;
    public String title;
    public String subtitle;
    public String cover;
    public String coverUrl;
    public int price;
    public String articleTitle;
    public String author;
    public long createTime;
    public long releaseDate;
    public long pubTime;
    public int publish;
    public int buyUserCount;
    public String createTimeFormat;
    public int originalPrice;
    public String magStyle;
    public int vol;
    public int isEnd;
    /**
     * readPercent, isHasCoupon, isFavorite and isBuyMag are Object, so they hold whatever Jackson
     * builds from the JSON value (a Boolean, Number, String, Map, List or null), and callers must
     * check the type before using it.
     */
    public Object readPercent;
    public int isNew;
    public int volYear;
    public String pubTimeFormat;
    public String releaseDateFormat;
    public int isfree;
    public String zipUrl;
    public String zipFile;
    public String banner;
    public Object isHasCoupon;
    public Object isFavorite;
    public String bannerUrl;
    public PaidSubjectBean paidSubject;
    public List<ArticleListBean> articleList;
    public String publishType;
    public Object isBuyMag;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PaidSubjectBean implements Serializable{

        public String iconActive;
        public String banner;
        public String iconActiveUrl;
        public String iconUrl;
        public String bannerUrl;
        public String intro;
        public String icon;
        public int id;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleListBean implements Serializable {

        public int id;
        public String title;
        public String subtitle;
        public int top;
        public String columnCover;
        public int magId;
        public String articleStyle;
        public int commentCount;
        public int articleType;
        public Object column;
        public Object articleImgs;
        public String author;
        public Object isFav;
        public Object isFavorite;
        public Object featuredContent;
        public int isFree;
        public int hasAudio;
        public MagBean mag;
        public Object shareCount;
        public int hasColumnCover;
        public Object isBuyArticle;
        public Object viewCount;
        public Object squareCoverUrl;
        public Object isLike;
        public int position;
        public int likeCount;
        public int favCount;
        public int favoriteCount;
        public int isPreview;
        public int isOpenInColumn;
        public int publish;
        public String columnCoverUrl;
        public long publishTime;
        public Object squareCover;
        public Object isFreeMag;
        public String cover;
        public String firstCover;
        public String firstCoverUrl;
        public String columnContent;
        public String coverUrl;
        public int columnId;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class MagBean implements Serializable {

            public int magType;
            public int id;
            public String title;
            public String subtitle;
            public String cover;
            public String coverUrl;
            public int price;
            public String articleTitle;
            public String author;
            public long createTime;
            public long releaseDate;
            public long pubTime;
            public int publish;
            public int buyUserCount;
            public String createTimeFormat;
            public int originalPrice;
            public String magStyle;
            public int vol;
            public int isEnd;
            public Object readPercent;
            public int isNew;
            public int volYear;
            public String pubTimeFormat;
            public String releaseDateFormat;
            public int isfree;
            public String zipUrl;
            public String zipFile;
            public Object isHasCoupon;
            public Object isFavorite;
            public PaidSubjectBeanX paidSubject;
            /**
             * articleList is Object here, so a magazine nested inside an article does not bind its
             * articles as ArticleListBean.
             */
            public Object articleList;
            public String publishType;
            public Object isBuyMag;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class PaidSubjectBeanX implements Serializable {

                public String iconActive;
                public String banner;
                public String iconActiveUrl;
                public String iconUrl;
                public String bannerUrl;
                public String intro;
                public String icon;
                public int id;
            }
        }
    }
}
