/*
 * Binds a response carrying three magazine entries, mag, teji and haowai, each an
 * All_mag_page.MagListBean.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Last_mag extends BaseModel {

    public All_mag_page.MagListBean mag;
    public All_mag_page.MagListBean teji;
    public All_mag_page.MagListBean haowai;

}
