/*
 * A page of ask-editor items with a total element count. It does not extend BaseModel, so it has
 * no status or message.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AskEditors {
    public List<AskEditorItem> content;
    public int totalElements;
}
