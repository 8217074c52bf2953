/*
 * List of bought magazines, using All_mag_page.MagListBean as the element type.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Has_buy_magazine extends BaseModel {

    public List<All_mag_page.MagListBean> magList;
}
