/*
 * Serializable holder for a video's media link and cover link.
 */
package com.almelia.news.model;

import java.io.Serializable;

public class VideoBean implements Serializable{
    public String mediaUrl;//视频链接
    public String coverUrl;//视频封面
}
