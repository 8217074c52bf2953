/*
 * Popup list; each popup carries an image and its size, a redirect URL, begin and end time
 * strings, and button text and colors. Both the wrapper and the element type implement
 * Serializable.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Get_popups extends BaseModel implements Serializable {

    public List<PopupsBean> popups;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PopupsBean  implements Serializable{

        public String className;
        public int popupModel;
        public String createTime;
        public int id;
        public String img;
        public String imgUrl;
        public int status;
        public String redirectUrl;

        public String beginTime;
        public int btnBottom;
        public String btnColor;
        public String btnName;
        public String btnTextColor;
        public String content;
        public String endTime;
        public int imgHeight;
        public int imgWidth;
        public int isShowBtn;
        public String title;
    }
}
