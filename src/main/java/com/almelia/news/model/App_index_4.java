/*
 * Jackson model for the digest page response. It bundles topic and ask-editor items, check-in
 * status, current magazines, several article lists, ads, recommendations and search words. Each
 * nested holder ignores unknown JSON properties and binds keys to its field names exactly as
 * spelled, so renaming a field changes which key it reads.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

//app摘要页
@JsonIgnoreProperties(ignoreUnknown = true)
public class App_index_4 extends BaseModel {
    /**
     * Holds one question topic and one ask-editor entry.
     */
    public QuestionAndEditorItem topicAndAskEditor;

    public int checkInStatus;   //签到状态 0未签到 1已签到

    public int isGrey;

    //本期杂志
    public IndexMags indexMags;

    //重点文章 顺序 非置顶重点，置顶重点，免费
    // useType: 3精选文章2 头条文章1 非重点0重点
    //tagPosition: 0普通 1头条 2重点 3精选
    public List<ArticleFeaturedsBean> articleFeatureds;

    //    hotAtrticles:置顶重点文章
//    freeArticles:免费文章
    public IndexArticles indexArticles;

    /**
     * Separate from indexArticles.hotAtrticles; the two lists are read from different JSON keys.
     */
    public List<ArticleFeaturedsBean> hotArticles;

    //广告顺序 10 33 32 31 34
    public List<Ad> adList;

    //新增编委荐2是搜索推荐词 3是精品杂志
    //        useType:1 编委榜 11精品书籍
    public HomeRecommend magRecommend;

    //精选文章 限免 。缺省
    public List<ArticleFeaturedsBean> selectArticles;
    //recommendMags：推荐书籍 59-82
    public ArrayList<String> searchRecommentWords;

    /**
     * Each item bundles a magazine and its magId with a list of article relation rows.
     */
    public ArrayList<RecommendItem> recommendMags;


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HomeRecommend {
        public String title;
        public String content;
        public List<All_mag_page.MagListBean> magList;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionAndEditorItem {
        public AskQuestionItem suverQuestionTopic;
        public AskEditorItem askEditor;
    }

    /**
     * Holds three separate magazine lists that share the MagListBean type.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IndexMags {
        public int type; //1精品书籍 2海外调查 3平台杂志
        public List<All_mag_page.MagListBean> magList;
        public List<All_mag_page.MagListBean> vbookList;
        public List<All_mag_page.MagListBean> haowaiList;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IndexArticles {
        public int type; //1精品书籍 2海外调查 3平台杂志
        /**
         * Read from the key hotAtrticles, spelled as shown here.
         */
        public List<ArticleFeaturedsBean> hotAtrticles;
        public List<ArticleFeaturedsBean> freeArticles;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RecommendItem {
        public int id;
        public String content;
        public int magId;
        public List<ArticleRelation> articleRelations;
        public All_mag_page.MagListBean mag;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleRelation {
        public int id;
        public int articleType;
        public String content;
        public int recommendId;
        public int articleId;
    }

    /**
     * Extends the column article bean with placement, link, tag and media fields, so it can be
     * passed wherever an ArticlesBean is expected.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleFeaturedsBean extends Mag_column_detail.ColumnListBean.ArticlesBean {
        public String columnName;
        public long pubTime; //发布日期，毫秒数，与list页面对应
        public int useType; //使用处,3:重点文章 2:精选文章 1:封面文章
        public int adType; //1 点击跳转浏览器 2h5跳转app 3不跳转
        public String link; //点击跳转链接
        public String tagName;
        /**
         * tagPosition and useType are separate codes; their meanings are given in the comment
         * above articleFeatureds.
         */
        public int tagPosition;
        public All_mag_page.MagListBean mag;
        public String mediaUrl;
        public String firstCover;
        public int isTemplate;
        public String media;//图片url 视频封面url
        public int articleColumnId;
        public int type;
        public String info; //摘要
        public String pubTimeFormat;
        public int likeCount;

        /**
         * Bound from its own articleId key, separate from any id inherited from ArticlesBean.
         */
        public int articleId;

        public int commentCount;
        public int favoriteCount;
        public int isTop;
    }
}
