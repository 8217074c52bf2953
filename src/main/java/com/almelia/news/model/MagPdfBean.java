/*
 * Binds a magazine PDF response: the file with its url, password and size, then its pages, each
 * listing areas that carry an article id and title with a position and size. Jackson maps each
 * field through the key in its @JsonProperty, which here matches the field name, so a Java field
 * can be renamed without changing the JSON key it reads.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagPdfBean extends BaseModel {

    @JsonProperty("magPdf")
    public MagPdfDTO magPdf;
    @JsonProperty("status")
    public Integer status;
    @JsonProperty("msg")
    public String msg;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MagPdfDTO {
        /**
         * Boxed Integer fields stay null when their key is missing, so callers must null-check
         * them before unboxing; isFavorite and isPreview follow the same rule.
         */
        @JsonProperty("id")
        public Integer id;
        @JsonProperty("pwd")
        public String pwd;
        @JsonProperty("fileName")
        public String fileName;
        @JsonProperty("fileNameUrl")
        public String fileNameUrl;
        @JsonProperty("pdfUrl")
        public String pdfUrl;
        @JsonProperty("fileSize")
        public Integer fileSize;
        @JsonProperty("pdfPageList")
        public List<PdfPageListDTO> pdfPageList;

        @JsonProperty("isFavorite")
        public Integer isFavorite;
        @JsonProperty("isPreview")
        public Integer isPreview;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PdfPageListDTO {
            @JsonProperty("id")
            public Integer id;
            @JsonProperty("pdfPageNo")
            public Integer pdfPageNo;
            @JsonProperty("width")
            public Integer width;
            @JsonProperty("height")
            public Integer height;
            @JsonProperty("pdfPageAreaList")
            public List<PdfPageAreaListDTO> pdfPageAreaList;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class PdfPageAreaListDTO {
                @JsonProperty("articleId")
                public Integer articleId;
                @JsonProperty("articleTitle")
                public String articleTitle;
                @JsonProperty("x")
                public Integer x;
                @JsonProperty("y")
                public Integer y;
                @JsonProperty("width")
                public Integer width;
                @JsonProperty("height")
                public Integer height;

                /**
                 * articleType is a primitive int, so a missing key leaves it at 0 rather than
                 * null, unlike the other numbers in this class.
                 */
                @JsonProperty("articleType")
                public int articleType;

                @JsonProperty("id")
                public Integer id;
            }
        }
    }
}
