/*
 * Jackson models for a magazine list page, with a list of years. MagListBean holds a magazine's
 * server fields plus client download state (state, sizes, progress and time), which update
 * rewrites together. Its equals and hashCode use the same 22 server fields and skip the download
 * fields, so two beans that differ only in download progress are equal. MagByVol orders beans by
 * vol, highest first.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class All_mag_page extends BaseModel implements Serializable {
    public List<MagListBean> magList;
    public List<Integer> years;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MagListBean implements Serializable {

        public int id;
        public String title;
        public String author;
        public int isBuyMag;
        public int buyUserCount = 0;    //购买用户数
        public int select = 0;  //是否选中
        public String createTimeFormat;
        public String pubTimeFormat;
        public String publishType;
        public String releaseDateFormat;
        public int isHasCoupon;
        public String subtitle;
        public String articleTitle;
        public int state;
        public long maxSize;
        public long downloadSize;
        public int progress;
        public long downloadTime;

        /**
         * Overwrites all five download fields in one call and leaves every other field untouched.
         */
        public void update(int state, long maxSize, long downloadSize, int progress, long downloadTime) {
            this.state = state;
            this.maxSize = maxSize;
            this.downloadSize = downloadSize;
            this.progress = progress;
            this.downloadTime = downloadTime;
        }

        public String cover;
        public String coverUrl;
        public float volYear;
        public float vol;
        public int isFavorite;
        public int isNew;
        public String releaseDate;
        public String createTime;
        public String pubTime;
        public int publish;
        public int isBuyArticle;
        public int isEnd;   //是否看完 0未开始 1进行中 2看完


        /**
         * Reuses a type nested deep inside PaidMagItem.
         */
        public PaidMagItem.ArticleListBean.MagBean.PaidSubjectBeanX paidSubject;

        public int readPercent;
        //在产品页购买信息
        public int isfree;
        public int originalPrice;
        public int price;

        public String zipUrl;
        public int isPdfType; //杂志文件类型 0:zip 1：pdf型,2：ekt型,3.音频杂志
        public int magType;

        /**
         * Floats are compared with Float.compare, so NaN equals NaN and 0.0 differs from -0.0.
         * Strings use Objects.equals, so two nulls match. readPercent, isFavorite, isEnd and the
         * download fields are not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MagListBean that = (MagListBean) o;
            return buyUserCount == that.buyUserCount &&
                    select == that.select &&
                    isBuyMag == that.isBuyMag &&
                    id == that.id &&
                    isNew == that.isNew &&
                    publish == that.publish &&
                    Float.compare(that.volYear, volYear) == 0 &&
                    Float.compare(that.vol, vol) == 0 &&
                    isfree == that.isfree &&
                    originalPrice == that.originalPrice &&
                    price == that.price &&
                    Objects.equals(createTimeFormat, that.createTimeFormat) &&
                    Objects.equals(pubTimeFormat, that.pubTimeFormat) &&
                    Objects.equals(publishType, that.publishType)
                    && Objects.equals(releaseDateFormat, that.releaseDateFormat)
                    && Objects.equals(subtitle, that.subtitle) &&
                    Objects.equals(articleTitle, that.articleTitle) &&
                    Objects.equals(author, that.author) &&
                    Objects.equals(title, that.title) &&
                    Objects.equals(coverUrl, that.coverUrl) &&
                    Objects.equals(cover, that.cover) &&
                    Objects.equals(releaseDate, that.releaseDate);
        }

        @Override
        public int hashCode() {

            // Hashes exactly the fields that equals compares, so equal beans always get equal hash
            // codes.
            return Objects.hash(createTimeFormat, pubTimeFormat, publishType, releaseDateFormat, buyUserCount, subtitle, articleTitle, select, isBuyMag, id, isNew, author, title, coverUrl, cover, releaseDate, publish, volYear, vol, isfree, originalPrice, price);
        }

        @Override
        public String toString() {
            // A new formatter is made on each call. downloadTime is read as epoch milliseconds in
            // the default time zone, so 9:05:03.042 prints as "09_05_03_042".
            SimpleDateFormat format = new SimpleDateFormat("HH_mm_ss_SSS");
            String time = format.format(downloadTime);

            // Only id, title, the download fields and vol appear in the text.
            return "MagListBean{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", state='" + state + '\'' +
                    ", maxSize='" + maxSize + '\'' +
                    ", downloadSize='" + downloadSize + '\'' +
                    ", downloadTime='" + time + '\'' +
                    ", vol=" + vol +
                    '}';
        }

        /**
         * Raw Comparator that casts both arguments, so sorting any other element type throws
         * ClassCastException.
         */
        public static class MagByVol implements Comparator {

            @Override
            public int compare(Object o1, Object o2) {
                MagListBean u1 = (MagListBean) o1;
                MagListBean u2 = (MagListBean) o2;

                // The arguments are reversed to sort in descending order, so vol 3 comes before
                // vol 2.
                return Float.compare(u2.vol, u1.vol);
            }

        }
    }



}
