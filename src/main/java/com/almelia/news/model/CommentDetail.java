/*
 * Carries one comment, the target it belongs to, and a list of comments, all using CommentListBean
 * for the comment shape.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 获取评论详情
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentDetail extends BaseModel {


    public CommentListBean comment;
    public CommentTargetBean commentTarget;
    public List<CommentListBean> commentList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommentTargetBean implements Serializable {
        public int targetId;
        public int articleType;
        public String targetStyle;
        public String title;
    }


}
