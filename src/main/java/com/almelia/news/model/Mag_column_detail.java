/*
 * Binds a magazine's column page: the magazine, two lists of top articles, the columns with their
 * articles, a preface, and free and purchase flags. ArticlesBean is the shared article type; it
 * can point back to its column and defines equality by id and articleType, so the same article
 * found in different lists compares equal. The nested types implement Serializable, so columns and
 * articles can pass through Java serialization.
 */
package com.almelia.news.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mag_column_detail extends BaseModel {


    public All_mag_page.MagListBean mag;
    public List<ColumnListBean.ArticlesBean> topArticlesOne;
    public List<ColumnListBean.ArticlesBean> topArticlesTwo;
    public List<ColumnListBean> columnList;
    public PrefaceBean preface;
    public int isFree;
    public int isBuyMag;           //是否购买

    /**
     * PrefaceBean has no ignoreUnknown of its own, so whether extra JSON keys are tolerated here
     * depends on the mapper settings.
     */
    public static class PrefaceBean {
        public int id;
        public int magId;
        public String content;
        public int publish;
        public String createTime ;
        public String createTimeFormat ;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ColumnListBean implements Serializable {
        public int id;//专栏id
        public String title;//专栏标题
        public String publishType;//发布类型
        public int publish;//是否发布
        public int position;//排序
        public String cover;
        public String coverUrl;
        public int magId;//杂志id
        public int columnTypeId;//专栏分组id
        public int articleCount;
        public ColumnTypeDataBean columnTypeData;
        public List<ArticlesBean> articles;
        public int coverWidth;//封面宽
        public int coverHeight;//封面高

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ColumnTypeDataBean implements Serializable {


            public int id;
            public String title;
            public String labelIcon;
            public String labelIconUrl;
            public String menuIcon;
            public String menuIconUrl;
            public int publish;
            public String key;
            public String publishType;
            public int position;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ArticlesBean implements Serializable {
            public int id;
            public String title;
            public String subtitle;
            public int magType;
            public int articleType;
            public int columnId;
            public String articleStyle;//文章Acss样式
            public String columnContent;//二级标题
            public String columnSecond;
            public int isOpenInColumn;//是否在分组中展开文章
            public int position;
            public String cover;
            public String coverUrl;
            public String createTime;
            public int isLike;
            public int likeCount;
            public int favCount;
            public String publishType;
            public int publish;//文章发布状态
            public int top;//置顶
            public int magId;
            /**
             * column nests a whole ColumnListBean inside an article, so an article's JSON can
             * carry its column, including that column's own article list.
             */
            public ColumnListBean column;
            public String columnCover;//专栏封面
            public String columnCoverUrl;//专栏封面
            public String author;//作者
            public String firstCover;
            public String firstCoverUrl;
            public int commentCount;//评论数
            public int isRead;//阅读状态
            public String contentShort;
            public String content;
            public int isPreview;//免费预览
            public int isFav;//是否收藏
            public int isFree;
            public int hasAudio;//是否语音文章
            public int articleAudioId;
            public int articleImgSize;//文章中图的个数
            public List<Article_detail.ArticleImgsBeanX> articleImgs;
            public String squareCover;//方形封面
            public String squareCoverUrl;//方形封面
            public All_mag_page.MagListBean mag;
            public int isBuyArticle;//是否购买
            public List<Reporter> reporters;
            /**
             * isLast, isFirst and isReading are plain public fields, with isLast and isFirst
             * starting false; Jackson sets them only when the JSON carries those keys.
             */
            public boolean isLast = false;
            public boolean isFirst = false;
            public boolean isReading;//是否正在阅读

            /**
             * Two ArticlesBean objects are equal when both id and articleType match, so lists and
             * sets treat an article loaded from another response as the same item. Any other type
             * falls back to identity through Object.equals.
             */
            @Override
            public boolean equals(Object obj) {
                try {
                    if (obj instanceof ArticlesBean) {
                        return id == ((ArticlesBean) obj).id && articleType == ((ArticlesBean) obj).articleType;
                    }else {
                        return super.equals(obj);
                    }
                }catch (Exception e){
                    return super.equals(obj);
                }
            }

            @Override
            public int hashCode() {
                // The hash combines the same two fields as equals: id 5 with articleType 2 gives
                // 31 * 5 + 2 = 157, so equal beans always hash alike.
                return 31 * id + articleType;
            }

            /**
             * Returns squareCoverUrl when squareCover is non-null and non-empty, and coverUrl
             * otherwise. For example, squareCover "a.jpg" yields squareCoverUrl, while null or ""
             * yields coverUrl. The test is on squareCover, not on its Url field.
             */
            public String getShareImg() {
                return !TextUtils.isEmpty(squareCover) ? squareCoverUrl : coverUrl;
            }

        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Reporter implements Serializable {
            public String description;
            public String name;
            public String avatarUrl;

        }

    }


}
