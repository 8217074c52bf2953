/*
 * A single ask-editor entry, using the element type of Get_ask_editors.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_ask_editor extends BaseModel {

    public Get_ask_editors.AskEditorsBean askEditor;
}
