/*
 * Holds a magazine, a status, a message and four article slots typed Object that accept any JSON
 * value.
 */
package com.almelia.news.model;

public class MagSubtitle extends BaseModel {

    public int status;
    public All_mag_page.MagListBean mag;
    public Object article1;
    public Object article2;
    public Object article3;
    public Object article4;
    public String msg;
}
