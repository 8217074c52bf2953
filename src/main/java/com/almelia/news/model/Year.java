/*
 * Pairs a year number with a selection flag that starts false.
 */
package com.almelia.news.model;

public class Year {
    public int year;
    public boolean isSelected=false;

}
