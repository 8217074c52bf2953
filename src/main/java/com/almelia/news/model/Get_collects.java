/*
 * List of collections, using Get_collect.CollectBean as its element type.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_collects extends BaseModel {

    public List<Get_collect.CollectBean> collectList;


}
