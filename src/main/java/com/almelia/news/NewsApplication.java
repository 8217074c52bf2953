/*
 * Application class that runs process-wide setup at start and holds shared singletons. onCreate
 * stores the instance, gives WebView a per-process data directory on API 28 and later, resolves
 * the channel name, starts MMKV and reads a stored permission flag. Only in the main process does
 * it run the SkinConfig and ChagneHostUtils setup, build the image-loader presets, open the
 * database and record the network type. After the framework's onCreate it checks the last login,
 * and when the flag is set it calls the PushUtils initialisers and, in the main process, fetches
 * remote config into GlobleData. It also creates and binds a MusicManger on demand, rescales
 * display density to a fixed 360 dp short side, and exposes the image display presets as static
 * fields.
 */
package com.almelia.news;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mmkv.MMKV;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.UILRoundedBitmapDisplayer;
import com.almelia.news.customview.othercustom.CircleBitmapDisplayer;
import com.almelia.news.database.DBManager;
import com.almelia.news.model.AppConfig;
import com.almelia.news.music.MusicManger;
import com.almelia.news.util.AppUtil;
import com.almelia.news.util.ChagneHostUtils;
import com.almelia.news.util.CustomerJsonHttpResponseHandler;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.HttpUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.NetWorkUtils;
import com.almelia.news.util.ProcessUtils;
import com.almelia.news.util.PushUtils;
import com.almelia.news.util.SharePrefrenceUtil;
import com.almelia.news.util.SkinConfig;
import com.almelia.news.util.UserUtil;

import java.io.File;

import org.apache.http.Header;

public class NewsApplication extends MultiDexApplication {

    /**
     * Set first thing in onCreate; static helpers such as initImageLoader and getAppConfig read
     * it, so they must not run before onCreate.
     */
    public static NewsApplication instance;

    /**
     * Resolved through AppUtil in onCreate only while it is empty or null; a value assigned
     * earlier is kept.
     */
    public static String channelName;

    public static boolean isInitOppo;

    /**
     * These static presets are filled by initImageLoader, which onCreate runs only in the main
     * process; in other processes they stay null unless initImageLoader is called there.
     */
    public static DisplayImageOptions headImageOptions, unImageOnLoadingOptions, headImageOptions2;

    public static DisplayImageOptions displayImageOptions;
    public static DisplayImageOptions displayImageOptionsSquare;
    public static DisplayImageOptions noDisplayerOptions;
    public static DisplayImageOptions bannerOptions;
    public static DisplayImageOptions circleNoDisplayerOptions;
    public static DisplayImageOptions unImageOnLoadingNoDisplayerOptions;
    /** Used by ImageDestinationActivity; left null, so ImageLoader uses its default options. */
    public static DisplayImageOptions converOptions;

    /**
     * Opened only in the main process and null in every other process.
     */
    public static DBManager dbManager;

    /**
     * Created on demand by getMusicManger or bindMusicService and kept for the life of the
     * application.
     */
    MusicManger musicManger;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded before any app code uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        instance = this;
        // This must happen before any WebView is created in this process, because
        // WebView.setDataDirectorySuffix throws once WebView has been initialised.
        if (Build.VERSION.SDK_INT >= 28) {
            initWebViewDataDirectory(this);
        }
        if (TextUtils.isEmpty(channelName)) {
            channelName = AppUtil.getChannelName(this);
        }
        MMKV.initialize(this);
        // The flag is false until something stores true under this key, and while false it skips
        // network detection, the PushUtils calls and the config request below.
        boolean isload = MMKV.defaultMMKV().getBoolean("flash_getpermissions", false);
        String processname = ProcessUtils.getProcessName(this);
        String mPackage = getPackageName();
        // The process name equals the package name only in the app's main process; any other
        // process skips this setup.
        if (mPackage.equals(processname)) {//是主进程
            SkinConfig.initSKin(this);
            ChagneHostUtils.changeHost(getApplicationContext());
            initImageLoader();
            dbManager = DBManager.getInstance(this);
            if (isload) {
                // The network type codes are 0 for no data connection, 1 for Wi-Fi and 2 for any
                // other data connection; Wi-Fi is tested only once a connection exists.
                if (!NetWorkUtils.dataConnected(this)) {
                    GlobleData.setCurrentNetWorkType(0);
                } else if (NetWorkUtils.isWifi(this)) {
                    GlobleData.setCurrentNetWorkType(1);
                } else {
                    GlobleData.setCurrentNetWorkType(2);
                }
            }
        }
        super.onCreate();
        // Runs in every process, whatever the permission flag holds.
        checkLastLogin();
        if (isload) {//已获取权限
            PushUtils.initOther(this);
            PushUtils.initUmeng(this);
            PushUtils.initPush(this);
            if (mPackage.equals(processname)) {//是主进程
                getAppConfig();
            }
        }
    }


    /**
     * Returns the cached manager, or on first use creates it and binds the service; later calls do
     * not bind again.
     */
    public MusicManger getMusicManger() {
        if (musicManger == null) {
            return bindMusicService();
        }
        return musicManger;
    }

    /**
     * Unlike getMusicManger, this calls bindService every time, even when the manager already
     * exists.
     */
    public MusicManger bindMusicService() {
        if (musicManger == null) {
            musicManger = new MusicManger(this);
        }
        musicManger.bindService();

        return musicManger;
    }

    /**
     * The device's original density values, captured on the first setCustomDensity call; 0 means
     * they have not been captured yet.
     */
    private static float sDensity = (float) 0.0;
    private static float sScaledDensity = (float) 0.0;

    /**
     * 屏幕适配
     */
    public static void setCustomDensity(Activity activity, final Application application) {
        // Rewrites density so the shorter screen side equals 360 dp, keeping the user's font scale
        // as the ratio of the captured scaledDensity to density. For example, a 1080x2340 screen
        // gives targetDensity 1080/360 = 3.0 and densityDpi 480. With captured density 2.75 and
        // scaledDensity 3.025 (ratio 1.1), scaledDensity becomes 3.0 × 1.1 = 3.3. Application
        // metrics change on each call, and the activity's metrics change too when one is given.
        try {
            DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
            // Captured only once, so later calls still compare against the device's original
            // values even though the lines below overwrite the metrics.
            if (sDensity == 0.0) {
                sDensity = appDisplayMetrics.density;
                sScaledDensity = appDisplayMetrics.scaledDensity;
            }

            int screenWidth = appDisplayMetrics.widthPixels;
            int screenHeight = appDisplayMetrics.heightPixels;
            // Using the shorter side keeps the scale the same in portrait and landscape.
            int min = Math.min(screenWidth, screenHeight);
            float targetDensity = min / 360f;
            float difVal = sScaledDensity / sDensity;
            float targetDensityX = targetDensity * difVal;
            float targetDensityDpi = 160 * targetDensity;

            appDisplayMetrics.density = targetDensity;
            appDisplayMetrics.scaledDensity = targetDensityX;
            // The cast truncates: a 1000-pixel short side gives 1000/360 × 160 ≈ 444.4, stored as
            // 444.
            appDisplayMetrics.densityDpi = (int) targetDensityDpi;

            if (activity != null) {
                DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
                activityDisplayMetrics.density = targetDensity;
                activityDisplayMetrics.scaledDensity = targetDensityX;
                activityDisplayMetrics.densityDpi = (int) targetDensityDpi;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig != null) {
                // Any positive font scale refreshes the stored scaledDensity, so returning to a
                // normal font scale is picked up as well.
                if (newConfig.fontScale > 0) { //字体缩放
                    // setCustomDensity divides this value by the stored density on its next call
                    // to get the font scale factor.
                    sScaledDensity = getResources().getDisplayMetrics().scaledDensity;
                }
            }
        } catch (Exception er) {

        }
    }


    /**
     * A new user has any stored login file deleted and the new-user flag cleared, so that branch
     * runs only once; a returning user's data is loaded through UserUtil. Any exception is
     * swallowed so that startup continues.
     */
    private void checkLastLogin() {
        try {
            if (SharePrefrenceUtil.isNewUser(this)) {
                UserUtil.delLoginFile(this);
                SharePrefrenceUtil.setNewUser(this, false);
            } else {
                UserUtil.getUserAllways(this);
            }
        } catch (Exception er) {

        }
    }


    /**
     * Builds every image preset and configures the ImageLoader singleton, and it needs instance to
     * be set first. Every preset caches in memory and on disk, honours EXIF orientation and
     * decodes as RGB_565, which uses 2 bytes per pixel and has no alpha.
     */
    public static void initImageLoader() {
        displayImageOptionsSquare = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.item_defatul_square)
                .showImageOnFail(R.drawable.item_defatul_square)
                .showImageOnLoading(R.drawable.item_defatul_square)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .build();
        displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.item_defatult_ver)
                .showImageOnFail(R.drawable.item_defatult_ver)
                .showImageOnLoading(R.drawable.item_defatult_ver).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        headImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_head_default)
                .showImageOnFail(R.drawable.user_head_default)
                .showImageOnLoading(R.drawable.user_head_default).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        headImageOptions2 = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_head_default2)
                .showImageOnFail(R.drawable.user_head_default2)
                .showImageOnLoading(R.drawable.user_head_default2).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        // No placeholder images are set here, and loaded images fade in over 300 ms.
        unImageOnLoadingOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
                .showImageOnFail(null)
                .showImageOnLoading(null).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        unImageOnLoadingNoDisplayerOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null).showImageOnLoading(null).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        circleNoDisplayerOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.item_defatul_circle)
                .showImageOnFail(R.drawable.item_defatul_circle)
                .showImageOnLoading(R.drawable.item_defatul_circle).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new CircleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

        // The only preset with ImageScaleType.NONE, so banner images are not scaled down when
        // decoded, and they load with no delay.
        bannerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.item_default_round)
                .showImageForEmptyUri(R.drawable.item_default_round).showImageOnFail(R.drawable.item_default_round).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0).displayer(new UILRoundedBitmapDisplayer())
                .imageScaleType(ImageScaleType.NONE).build();

        noDisplayerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.item_default)
                .showImageForEmptyUri(R.drawable.item_default).showImageOnFail(R.drawable.item_default).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();


        // Makes sure the image cache folder exists before the loader is configured.
        File cacheDir1 = new File(FileUtil.getImageCacheDirFolder(instance));

        if (!cacheDir1.exists()) {
            cacheDir1.mkdirs();
        }

        // Two worker threads run at lowered priority, and the memory cache is capped at one eighth
        // of the heap limit, for example 32 MB for a 256 MB maximum heap. LIFO order loads the
        // most recently requested images first.
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(instance)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(2)
                .defaultDisplayImageOptions(displayImageOptions)
                .memoryCache(new LRULimitedMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8))).tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * On API 28 and later, each process other than the main one gets its process name as a WebView
     * data directory suffix, because processes cannot share one WebView data directory; the main
     * process keeps the default directory.
     */
    public static void initWebViewDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = ProcessUtils.getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }


    /**
     * Requests two config keys in one call. On success, the val of the first returned entry goes
     * to GlobleData.RegisterDiscount and the second to SMSConfig, so the server's entry order must
     * match the order of the keys. Failures are ignored and leave the previous values.
     */
    public static void getAppConfig() {
        try {
            RequestParams ps = new RequestParams();
            ps.put("keys", "register_discount_3,server_code");
            HttpUtil.get(API.API_GET_configs,
                    ps,
                    new CustomerJsonHttpResponseHandler<AppConfig>() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, AppConfig person) {
                        }

                        @Override
                        protected AppConfig parseResponse(String result, boolean isFailure) throws Throwable {
                            try {

                                // Malformed JSON gives null here, so onSuccess then sees a null
                                // AppConfig and changes nothing.
                                return JSonHelper.DeserializeJsonToObject(AppConfig.class, result);
                            } catch (Exception er) {
                                return null;
                            }
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s, AppConfig person) {
                            try {
                                if (person != null && person.configKtxes != null && person.configKtxes.size() > 0 && person.configKtxes.get(0) != null) {
                                    GlobleData.RegisterDiscount = person.configKtxes.get(0).val;
                                }
                                if (person != null && person.configKtxes != null && person.configKtxes.size() > 0 && person.configKtxes.get(1) != null) {
                                    GlobleData.SMSConfig = person.configKtxes.get(1).val;
                                }
                            } catch (Exception er) {

                            }
                        }
                    }, instance
            );

        } catch (Exception er) {

        }
    }


}
