/*
 * Models a reply holding a list of detail records in mag_details together with a separate
 * result_total count. Each MagDetail nests a Schemes object that holds two strings. Jackson binds
 * JSON keys by the getter and setter names, so snake_case names such as cat_id and pub_time must
 * keep matching the keys. Every class here skips keys it does not know.
 */
package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * the result json of getting magazine details interface.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MagHotDetailsGetResult extends BaseResult {
    ArrayList<MagDetail> mag_details;
    /**
     * Taken from the reply as sent and 0 when the key is absent. Nothing here ties it to
     * mag_details.size(), so a total of 40 can arrive alongside 10 entries.
     */
    int result_total;

    public ArrayList<MagDetail> getMag_details() {
        return mag_details;
    }

    public void setMag_details(ArrayList<MagDetail> mag_details) {
        this.mag_details = mag_details;
    }

    public int getResult_total() {
        return result_total;
    }

    public void setResult_total(int result_total) {
        this.result_total = result_total;
    }

    /**
     * Holds two strings keyed pad and phone; either one is null when its key is missing from the
     * JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Schemes {
        String pad;
        String phone;

        public String getPad() {
            return pad;
        }

        public void setPad(String pad) {
            this.pad = pad;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * One detail record. Int fields default to 0 and String fields to null when the reply omits
     * their key, so callers cannot tell an absent count from a real zero.
     */
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class MagDetail {
        int id;
        String title;
        String icon;
        String desc;
        String author;
        int cat_id;
        String pub_time;
        /**
         * Bound to the JSON key comment_count. commentCount below binds to the separate key
         * commentCount, and the two are never synchronized here.
         */
        int comment_count;
        String intro;
        String link;
        int adtype;
        int commentCount;
        String sharelink;
        int property;
        /**
         * Nested object deserialized into Schemes. It stays null when the reply has no schemes
         * key, so check it before reading pad or phone.
         */
        Schemes schemes;

        public Schemes getSchemes() {
            return schemes;
        }

        public void setSchemes(Schemes schemes) {
            this.schemes = schemes;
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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public int getCat_id() {
            return cat_id;
        }

        public void setCat_id(int cat_id) {
            this.cat_id = cat_id;
        }

        public String getPub_time() {
            return pub_time;
        }

        public void setPub_time(String pub_time) {
            this.pub_time = pub_time;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public String getIntro() {
            return intro;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }


        public int getAdtype() {
            return adtype;
        }

        public void setAdtype(int adtype) {
            this.adtype = adtype;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public String getSharelink() {
            return sharelink;
        }

        public void setSharelink(String sharelink) {
            this.sharelink = sharelink;
        }

        public int getProperty() {
            return property;
        }

        public void setProperty(int property) {
            this.property = property;
        }
    }
}
