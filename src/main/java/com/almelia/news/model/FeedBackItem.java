/*
 * One feedback entry: name, two content strings with their formatted times, an id and two boolean
 * flags; unlike most models here it does not extend BaseModel.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedBackItem {

    public String name;
    public String content;
    public String createTimeFormat;
    public String contentUser;
    public String createTimeUserFormat;
    public int id;
    public boolean isDeleteStatus;//给每条编辑做了删除标记
    public boolean isSelected;
}
