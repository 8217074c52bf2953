/*
 * Holds a list of topics whose TopicBean type is shared with Topic and Vote. Each topic carries
 * titles, contents and vote counts for its two sides, comment counts, a comment list and
 * participant avatar links.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Topics extends BaseModel {

    public List<TopicBean> topicList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TopicBean {

        public String content;//内容
        public String createTime;
        public int id;//id
        public String imgUrl;//封面
        public String negativeContent;//反向的内容
        public int negativeCount;//反向投票数量
        public String negativeSide;//反向标题
        public int number;
        public String positiveContent;//正向新内容
        public int positiveCount;//正向投票数量
        public String positiveSide;//正向标题
        public String publishTime;
        public String shareUrl;//分享链接
        public int status;//状态
        public String title;//标题
        public int userCount;//参与人数
        public List<CommentListBean> commentList;//评论列表
        /**
         * Kept apart from commentCount; the class keeps no relation between the two counts.
         */
        public int auditCommentCount;
        public int commentCount;//评论数量
        public int voteStatus;//投票状态
        public List<String> userImgs;//参与人头像链接
        public int likeCount;//点赞数量
        public int userVoteType;//用户投票的类型
    }
}
