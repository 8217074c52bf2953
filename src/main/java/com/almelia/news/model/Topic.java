/*
 * Wraps one Topics.TopicBean, the same type that Vote and Topics use.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Topic extends BaseModel {

    public Topics.TopicBean topic;
}
