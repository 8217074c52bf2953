/*
 * Carries a list of category entries, each with an id, name, total, parent id and last title.
 * Jackson deserializes them and skips unknown JSON keys. copy() gives callers a separate list they
 * can change without touching this one.
 */
package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MagDetailCatGetResult extends BaseResult {
    ArrayList<DetailCat> detail_cats;

    public ArrayList<DetailCat> getDetail_cats() {
        return detail_cats;
    }

    /**
     * Makes a shallow copy: a fresh list holding the same DetailCat objects. Removing an entry
     * from the copy leaves this list intact, but editing an element shows in both. A null list
     * here yields an empty list rather than null, and the copy's exception field stays null.
     */
    public MagDetailCatGetResult copy() {
        MagDetailCatGetResult magDetailCatGetResult = new MagDetailCatGetResult();
        magDetailCatGetResult.setDetail_cats(new ArrayList<DetailCat>());
        if(detail_cats != null) {
            magDetailCatGetResult.getDetail_cats().addAll(detail_cats);
        }
        return magDetailCatGetResult;
    }

    public void setDetail_cats(ArrayList<DetailCat> detail_cats) {
        this.detail_cats = detail_cats;
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class DetailCat {
        int id;
        String name;
        int total;
        int parent_id;
        String last_title;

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

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public String getLast_title() {
            return last_title;
        }

        public void setLast_title(String last_title) {
            this.last_title = last_title;
        }
    }
}
