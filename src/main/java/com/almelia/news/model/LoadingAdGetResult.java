/*
 * Response holding an Ad and an isGrey flag, with equality based on the ad alone.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoadingAdGetResult extends BaseModel {
    public Ad ad;
    public int isGrey;        //是否灰度用户

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        LoadingAdGetResult that = (LoadingAdGetResult) obj;

        // Two results are equal when both ads are null or ad.equals(that.ad) holds; isGrey is
        // never compared.
        return !(ad != null ? !ad.equals(that.ad) : that.ad != null);

    }

    @Override
    public int hashCode() {
        // The hash uses only ad, or 0 when it is null, so it stays consistent with equals.
        int result = ad != null ? ad.hashCode() : 0;
        return result;
    }
}
