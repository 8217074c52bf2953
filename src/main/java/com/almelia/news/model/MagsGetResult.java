/*
 * Models a reply holding a list of Mag records and a separate result_total count. Mag is the
 * record itself; it holds a MagPackage in mag_package and lists MagChapter objects in
 * mag_chapters. Jackson binds each JSON key through the setter names, so the snake_case names must
 * match the keys. Unknown keys are skipped at every level.
 */
package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * the result json of getting a series of magazines
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MagsGetResult extends BaseResult{
    ArrayList<Mag> mags;
    /**
     * Read from the reply as given and 0 if absent; nothing here ties it to mags.size().
     */
    int result_total;

    public ArrayList<Mag> getMags() {
        return mags;
    }

    public void setMags(ArrayList<Mag> mags) {
        this.mags = mags;
    }

    public int getResult_total() {
        return result_total;
    }

    public void setResult_total(int result_total) {
        this.result_total = result_total;
    }

    /**
     * Declares no fields, so with ignoreUnknown every key of a chapter object is dropped. A
     * mag_chapters list therefore keeps only one empty instance per chapter.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class MagChapter {

    }

    /**
     * Four plain fields keyed id, name, addr and size; size is kept as the raw string from the
     * reply rather than as a number.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class MagPackage {
        int id;
        String name;
        String addr;
        String size;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

    /**
     * One magazine record. Primitives default to 0 or false when their key is missing, so an
     * absent is_free reads the same as false, and Strings default to null.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Mag {
        int id;
        String title;
        String desc;
        String pub_time;
        String cover;
        String thumb;
        /**
         * Set through setIs_free, which Jackson matches to the JSON key is_free; read it back with
         * is_free().
         */
        boolean is_free;
        ArrayList<MagChapter> mag_chapters;
        String update_time;
        int vol;
        int vol_year;
        int comment_count;
        /**
         * Held as a float, so a reply value such as 0.1 is stored only approximately; keep that in
         * mind before summing or comparing prices.
         */
        float price;
        boolean is_buy;
        String iapid;
        boolean is_recommend;
        /**
         * point and point_number come from separate keys and are stored as sent; no average or
         * total is computed from them here.
         */
        int point;
        int point_number;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPub_time() {
            return pub_time;
        }

        public void setPub_time(String pub_time) {
            this.pub_time = pub_time;
        }

        public boolean is_free() {
            return is_free;
        }

        public void setIs_free(boolean is_free) {
            this.is_free = is_free;
        }

        public int getPoint() {
            return point;
        }

        public void setPoint(int point) {
            this.point = point;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public int getPoint_number() {
            return point_number;
        }

        public void setPoint_number(int point_number) {
            this.point_number = point_number;
        }

        public int getVol() {
            return vol;
        }

        public void setVol(int vol) {
            this.vol = vol;
        }

        public int getVol_year() {
            return vol_year;
        }

        public void setVol_year(int vol_year) {
            this.vol_year = vol_year;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public String getIapid() {
            return iapid;
        }

        public void setIapid(String iapid) {
            this.iapid = iapid;
        }

        public boolean is_buy() {
            return is_buy;
        }

        public void setIs_buy(boolean is_buy) {
            this.is_buy = is_buy;
        }

        public boolean is_recommend() {
            return is_recommend;
        }

        public void setIs_recommend(boolean is_recommend) {
            this.is_recommend = is_recommend;
        }

        public ArrayList<MagChapter> getMag_chapters() {
            return mag_chapters;
        }

        public void setMag_chapters(ArrayList<MagChapter> mag_chapters) {
            this.mag_chapters = mag_chapters;
        }

        public MagPackage getMag_package() {
            return mag_package;
        }

        public void setMag_package(MagPackage mag_package) {
            this.mag_package = mag_package;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        /**
         * Declared after the accessors that use it, which Java allows. Jackson fills it through
         * setMag_package from the mag_package key, and it stays null when that key is absent.
         */
        MagPackage mag_package;
    }
}
