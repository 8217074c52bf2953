package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Description: 广告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad implements Serializable {
    public int id;
    public String title;
    public String intro;
    public int position;
    public String publishType; //  图片 video
    public String bannerUrl;// 图片url 视频封面url
    public String mediaUrl; // 视频url
    public String platform;
    public int adType; //1 点击跳转浏览器 2h5跳转app 3不跳转
    public int useType; //排序ktx ky=index_configs, val=1:导读,2:封面列表,3:轮播图列表
    public String link;  //点击跳转链接
    public long publishTime; //投放时间
    public int publish;  //  状态 0 待发布 1 已发布 2 下线 3删除
    public String adUseType;//广告使用类型 default 默认,leading 导读,cover 封面,carousel 轮播图''
    public String tagName; // 标签/来源 标签,电影
    public int isTemplate; //是否模板 0否 1是
    public String banner;
    public long createTime;


    /**
     * Equality uses only id, title, link and bannerUrl. The receiver's title, link and bannerUrl
     * must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ad ad = (Ad) o;
        if (id != ad.id)return false;
        if(!title.equals(ad.title)){return false;}
        if(!link.equals(ad.link)){return false;}
        return bannerUrl.equals(ad.bannerUrl);
    }

    /**
     * Uses the same four fields as equals, so equal ads hash alike.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + title.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + bannerUrl.hashCode();
        return result;
    }
}
