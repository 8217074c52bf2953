/*
 * Plain holder with preset string defaults for a country selection; it carries no Jackson
 * annotations.
 */
package com.almelia.news.model;

public class CountryBean {
    public String currentId = "42";
    public String country = "中国";
    public String currentCode = "86";
}
