/*
 * Ask-editor list with answered and unanswered counts, two image URLs and a like count. Each entry
 * carries its question, content, status, likes and nested comments.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_ask_editors extends BaseModel {

    public List<AskEditorsBean> askEditors;

    public int notAnswerCount;
    public int hasAnswerCount;

    public String imgUrl;
    public String padImgUrl;

    public int likeCount;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AskEditorsBean {

        public String answerTime;
        public int id;
        public String question;
        public String shareUrl;
        public int status;
        public int userId;
        public int likeCount;
        public String content;
        public String createTime;
        public String editor;
        public String askUserNick;
        public int isLike;
        public int commentCount;
        /**
         * Uses CommentListBean, so the same comment fields apply here as in the comment screens.
         */
        public List<CommentListBean> commentList;
    }
}
