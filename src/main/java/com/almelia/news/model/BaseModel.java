/*
 * Shared response base with a status code, like count, error message and optional paging info. The
 * paging flags nextAble and prevAble mark whether neighbouring pages exist. Subclasses inherit
 * Serializable from it.
 */
package com.almelia.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseModel implements Serializable {
	public int status;
	public int likeCount;
	public String msg;//错误信息

	public PageInfoBean pageInfo;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PageInfoBean implements Serializable{
		public int pageSize;
		public int pageNo;
		public int pageCount;
		public int rsCount;
		public boolean nextAble;
		public boolean prevAble;

	}
}
