/*
 * Integer codes that tell news comments (1) from magazine comments (2).
 */
package com.almelia.news.common;

public class CommentType {
	public static int NEWS_COMMENT = 1; // 新闻评论
	public static int MAGZINE_COMMENT = 2; // 杂志评论
}
