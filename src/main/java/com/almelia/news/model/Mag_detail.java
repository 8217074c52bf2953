/*
 * Binds a response holding one magazine as an All_mag_page.MagListBean.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Mag_detail extends BaseModel {

    public All_mag_page.MagListBean mag;
}
