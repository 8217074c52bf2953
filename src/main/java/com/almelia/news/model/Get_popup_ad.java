/*
 * A single popup, using the element type of Get_popups.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_popup_ad extends BaseModel {

    public Get_popups.PopupsBean popup;

}
