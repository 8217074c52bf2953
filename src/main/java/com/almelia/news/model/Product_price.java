/*
 * Carries an intro text, a cut price and a list of priced products parsed from JSON, with unknown
 * properties ignored.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product_price extends BaseModel {

    public String intro;
    public int oldFriendCutPrice;
    public List<ProductPriceListBean> productPriceList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProductPriceListBean {
        public String content;
        public int id;
        public String info;
        public String name;
        public String productStyle;
        public int productValue;
        /**
         * Starts false on each item the parser builds unless the JSON carries a value for it.
         */
        public boolean isSelected=false;
        public int price = 0;
        public int originalPrice = 0;
    }
}
