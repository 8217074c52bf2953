package com.almelia.news.Common;

import com.almelia.news.Model.UserRegResult;

public class GlobleData {

	/**
	 * Download state codes, from -1 (not downloaded) up to 4 (error).
	 */
	public final static int DOWN_ERROR = 4;
	public final static int DOWN_PAUSE = 3;
	public final static int DOWN_FINISHED = 2;
	public final static int DOWN_LOADING = 1;
	public final static int DWON_START = 0;
	public final static int UN_DOWNLOAD = -1;

	/**
	 * Process-wide mutable fields. The screen sizes stay 0 until something assigns them.
	 */
	public static UserRegResult.User user;
	public static int PageSize = 9;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int statusHeight = 0;

	public static String LogTag = "logggggggggggggggg";
	public static String ImageloaderCacheDir = "imageLoaderCacheDir";
	public static String RootDir = "AlmeLiaNews";

	public static String LastLoginPath = "LastLoginUser";
	public static String NewsCacheDir = "NewsCache";
	public static String BannerCacheDir = "BannerCache";
	public static String MagPackageDir = "Magzines";
	public static String articleTmpPath = "article.html";
	public static String adFilePath = "adFile";
	public static String lastAdPath = "ad";
	public static String headFile = "head";
	public static int MagDefaultRating = 3;
	/**
	 * The magazine id is appended directly after "id=" to build the share address.
	 */
	public static String MagzineShareAddr = "http://open.newsapp.example/mobilecms/share.action?id=";

}
