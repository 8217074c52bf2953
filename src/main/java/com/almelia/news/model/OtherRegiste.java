/*
 * Serializable holder built only through its six-argument constructor, which copies each argument
 * to the same-named field. It has no no-argument constructor, so Jackson cannot create it without
 * extra configuration.
 */
package com.almelia.news.model;

import java.io.Serializable;

public class OtherRegiste implements Serializable {

    public String srcId;
    public String nick;
    public int sex;
    public String image;
    public String userLoginStyle;
    public String deviceUnique;


    public OtherRegiste(String srcId, String nick, int sex, String image, String userLoginStyle,String deviceUnique) {
        this.srcId = srcId;
        this.nick = nick;
        this.sex = sex;
        this.image = image;
        this.userLoginStyle = userLoginStyle;
        this.deviceUnique=deviceUnique;
    }
}
