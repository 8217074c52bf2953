package com.almelia.news.common;

import com.almelia.news.model.UserRegResult;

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

	/**
	 * Folder and file names under the app's storage; FileUtil builds the paths from them. A
	 * downloaded issue holds FILENAME_column_detail and, per article, FILENAME_article_detail + id
	 * + ".txt".
	 */
	public static String CacheDir = "Cache";
	public static String MagDir = "Mag";
	public static String FlashVideoDir = "FlashVideo";
	public static String CacheFlashVideoDir = "CacheFlashVideo";
	public static String CachePage = "CachePage";
	public static String CacheDownloadApk = "DownloadApk";
	public static String FILENAME_column_detail = "column_detail.txt";
	public static String FILENAME_article_detail = "article_detail_";
	public static String TAG_SelectedNewsFragment = "SelectedNewsFragment";

	/**
	 * Values from the server's configs: SMSConfig "0" sends codes through the SMS SDK and "1"
	 * through the app's own server, which is used until the configs answer.
	 */
	public static String SMSConfig = "1";
	public static String RegisterDiscount;

	/**
	 * State shared between screens. isShowPDF is the server's PDF switch (0 hides the PDF pages);
	 * isOpenExtraMags and isOpenPurchased hold the page to open next (1-based, 0 for none);
	 * magzineAFragment_isPagerAdapterCalled stays below zero until the first card is measured.
	 */
	public static int isShowPDF = 0;
	public static int isOpenExtraMags = 0;
	public static int isOpenPurchased = 0;
	public static int CurrentAllMagSelectIndex = 0;
	public static int magzineAFragment_isPagerAdapterCalled = -1;
	public static boolean BookShelfMineFragment_IsEdit = false;
	public static boolean isOnFlash = false;
	public static boolean hasMainAct = false;
	public static boolean needMute = false;
	public static int level = 0;

	/**
	 * The article shared last: ShareContentTag is its type (1 an article) and it is reported to
	 * the server once the share succeeds.
	 */
	public static int ShareContentTag = 0;
	public static int ShareContentArticleId = 0;
	public static int PAY_RechargeOrderID = 0;

	public static void setShareContentArticleId(int shareContentTag, int articleId) {
		ShareContentTag = shareContentTag;
		ShareContentArticleId = articleId;
	}

	/**
	 * Network type: -1 unknown, 0 none, 1 Wi-Fi, 2 any other data link.
	 */
	private static int currentNetWorkType = -1;

	public static int gettCurrentNetWorkType() {
		return currentNetWorkType;
	}

	public static void setCurrentNetWorkType(int netWorkType) {
		currentNetWorkType = netWorkType;
	}

	/**
	 * The push token, set once the push service has registered this device.
	 */
	private static String mumengToken;

	public static String getMumengToken() {
		return mumengToken;
	}

	public static void setMumengToken(String token) {
		mumengToken = token;
	}

	/**
	 * MMKV id of the current user's unsent reading time, one store per user.
	 */
	public static String getReadDurationFlag() {
		return "read_duration_" + (user == null ? 0 : user.id);
	}

}
