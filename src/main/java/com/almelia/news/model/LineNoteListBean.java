/*
 * Binds a response whose lineNoteList array becomes LineDetail entries, ignoring unknown keys.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LineNoteListBean extends BaseModel {

    public List<LineDetail> lineNoteList;
}
