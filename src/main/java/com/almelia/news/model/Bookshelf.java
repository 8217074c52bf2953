/*
 * Response whose only field of its own is a MagListBean list, on top of BaseModel's status fields.
 */
package com.almelia.news.model;

import java.util.List;

public class Bookshelf extends BaseModel {
    public List<All_mag_page.MagListBean> magList;
}
