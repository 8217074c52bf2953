/*
 * Pairs a title string with one Mag_column_detail article bean.
 */
package com.almelia.news.model;

public class MagazineType3Top {
    public String title;//标题
    public Mag_column_detail.ColumnListBean.ArticlesBean articlesBean;
}
