/*
 * Response adding a single ask-editor card count to the BaseModel status fields.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

//剩余卡
@JsonIgnoreProperties(ignoreUnknown = true)
public class AskCardCountBean extends BaseModel {

    public int askEditorCardCount;//可提意见卡
}
