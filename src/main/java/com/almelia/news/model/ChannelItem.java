/*
 * Serializable channel entry with id and name. isEdit and isEditing are 0/1 codes, with isEditing
 * defaulting to 0, and isSelected is a boolean that defaults to false.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelItem implements Serializable {

    public int id;
    public String name;
    public int isEdit; //是否能编辑，0可编辑，1不可编辑
    public int isEditing=0;//是否处于编辑状态,0不在编辑状态，1在编辑状态
    public boolean isSelected;

}
