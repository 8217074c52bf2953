/*
 * A page of comments plus their target, reusing CommentListBean and
 * CommentDetail.CommentTargetBean.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_comments extends BaseModel {

    public List<CommentListBean> commentList;
    public CommentDetail.CommentTargetBean commentTarget;

}
