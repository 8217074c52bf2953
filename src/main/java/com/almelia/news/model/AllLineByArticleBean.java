/*
 * Jackson model listing line records for an article. Each record has a line id, an isMine flag,
 * and begin, range and end values kept as strings. Unknown JSON properties are ignored at both
 * levels.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AllLineByArticleBean extends BaseModel {


    public List<LineListBean> lineList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LineListBean implements Serializable{

        public String lineId;
        public String isMine;
        public String begin;
        public String range;
        public String end;
    }

}
