/*
 * Serializable magazine record with price, volume, timestamps and formatted dates, cover and
 * banner images and a zip reference. It has no JSON annotations, so under Jackson each public
 * field name is the key it binds. readPercent, isBuyMag, isHasCoupon and isFavorite are typed
 * Object and accept any JSON value.
 */
package com.almelia.news.model;

import java.io.Serializable;

public class NewMagBean implements Serializable {

    public int id;
    public String title;
    public String subtitle;
    public int isfree;
    public String cover;
    public String coverUrl;
    public int price;
    public String articleTitle;
    public String author;
    public long createTime;
    public long releaseDate;
    public long pubTime;
    public int publish;
    public int buyUserCount;
    public String createTimeFormat;
    public int originalPrice;
    public String magStyle;
    public int vol;
    public int isEnd;
    public Object readPercent;
    public int isNew;
    public int volYear;
    public String pubTimeFormat;
    public String releaseDateFormat;
    public int magType;
    public String publishType;
    public Object isBuyMag;
    public String zipUrl;
    public String zipFile;
    public String banner;
    public Object isHasCoupon;
    public Object isFavorite;
    public String bannerUrl;
}
