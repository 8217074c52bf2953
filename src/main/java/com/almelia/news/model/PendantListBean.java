package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The user's avatar pendants.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PendantListBean extends BaseModel {

    public ArrayList<PendantBean> pendantList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PendantBean {
        public int id;
        public String title;
        public String iconUrl;
        /**
         * 1 for the pendant the user wears now.
         */
        public int active;
        /**
         * 1 for the entry picked on the pendant screen.
         */
        public int choose;
    }
}
