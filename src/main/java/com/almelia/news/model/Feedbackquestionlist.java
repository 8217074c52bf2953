/*
 * List of question-and-answer entries, each with question and answer text, a position, a creation
 * time and a manager id.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feedbackquestionlist extends BaseModel {

    public List<QuestionsListBean> questionsList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionsListBean {

        public String answerContent;
        public String createTime;
        public int id;
        public int managerId;
        public int position;
        public String questionContent;
    }
}
