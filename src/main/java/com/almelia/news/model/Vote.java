package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Vote extends BaseModel {

    /**
     * Same type as Topic.topic, so both parse the same keys.
     */
    public Topics.TopicBean topic;
}
