package com.almelia.news.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * the result json of the interface for getting single magazine.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class MagSingleGetResult extends BaseResult {
    /**
     * Same Mag type as each entry of MagsGetResult's mags list.
     */
    MagsGetResult.Mag mag;

    public MagsGetResult.Mag getMag() {
        return mag;
    }

    public void setMag(MagsGetResult.Mag mag) {
        this.mag = mag;
    }
}
