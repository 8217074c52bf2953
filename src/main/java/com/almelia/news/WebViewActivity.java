/*
 * Shows a web page in a WebView and links it to the app's sharing, login and payment. getViews
 * must run before getData, because getData uses the top bar and WebView that getViews binds.
 * getData then creates shareUtil, reads the intent extras and calls loadurl. loadurl adds the user
 * token and a custom user agent for recognised hosts, and loadUrlWidthMode may add a dark-mode
 * parameter. Links the page follows go to WebUtils.shouldOverrideUrlLoading, whose callback sends
 * numbered RefreshEvent tags back here to start purchases, login, reloads and share setup.
 * EventBus events handled in onEventMain finish the payment flow. finish and onDestroy both take
 * the WebView down and set it to null.
 */
package com.almelia.news;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mmkv.MMKV;
import com.tencent.tauth.Tencent;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.SelectDialog;
import com.almelia.news.customview.skin.SkinTopBarView;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.AppUtil;
import com.almelia.news.util.BitmapUtils;
import com.almelia.news.util.Callback;
import com.almelia.news.util.ChagneHostUtils;
import com.almelia.news.util.MobclickAgentUtils;
import com.almelia.news.util.PermissionsUtils;
import com.almelia.news.util.PhoneManager;
import com.almelia.news.util.QQShareManager;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.ShareUtil;
import com.almelia.news.util.UserUtil;
import com.almelia.news.util.WebUtils;
import com.almelia.news.util.pay.PayHelpUtils;
import com.almelia.news.util.pay.PayUtils;
import com.almelia.news.util.pay.SelectCouponUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewActivity extends SinaShareActivityBase
{

    private View rl_error;
    private SkinTopBarView topBarView;
    /**
     * Latest non-empty page title, seeded from the "title" extra, and the second choice for the
     * share title.
     */
    private String webTitle = null;
    private String shareTitle = null;
    private ProgressBar progressbar;
    private WebView webView;
    private View finish;
    // 热销、收藏、免费专享传参
    private String eventStyle = null;
    /**
     * Set by callback tag 4 and used up once by the next onResume, which reloads the page.
     */
    private boolean isReLoad = false;
    // 分享url
    private String shareUrl = null;
    private String shareImgUrl;
    private String shareIntro;

    /**
     * Chooses how event 100032 is handled: true, set by tag 7, calls the page's ktxPayComplete
     * with orderId, and false, set by tag 1, reloads the page.
     */
    private boolean isPaySuccessLoadJS = false;
    private int orderId;
    private ShareUtil shareUtil;
    @Override
    public void setActivityContentView()
    {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void changeStatusBarTextColor(boolean bDark)
    {
        super.changeStatusBarTextColor(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 根据权限标记决定是否跳过其他初始化
        noInitOther = !MMKV.defaultMMKV().getBoolean("flash_getpermissions", false);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void getViews()
    {
        // Registration lets onEventMain receive events, and onDestroy undoes it.
        registerEventBus();
        topBarView = findViewById(R.id.topBarView);
        topBarView.setLeftIconClickLisener(new RxUtils.OnClickInterf()
        {
            @Override
            public void onViewClick(View v)
            {
                onBackPressed();
            }
        }).setRightIcon(R.drawable.news_detail_share).setRightIconClicklistener(new RxUtils.OnClickInterf()
        {
            @Override
            public void onViewClick(View v)
            {
                // The "isCanShare" extra defaults to true. The dialog opens only when
                // PermissionsUtils.writeStoragePermissions(mActivity, 3) returns false.
                if (getIntent().getBooleanExtra("isCanShare", true))
                {
                    if (!PermissionsUtils.writeStoragePermissions(mActivity, 3))
                    {
                        showShareDialog();
                    }
                }
            }
        });
        webView = findViewById(R.id.webview);
        progressbar = findViewById(R.id.progressbar);
        finish = findViewById(R.id.finish);
        // Stays hidden until onPageStarted shows it for the next load.
        progressbar.setVisibility(View.GONE);
        rl_error = findViewById(R.id.rl_error);
        RxUtils.rxClick(findViewById(R.id.reload_btn), new RxUtils.OnClickInterf()
        {
            @Override
            public void onViewClick(View v)
            {
                reloadData();
            }
        });
        RxUtils.rxClick(finish, new RxUtils.OnClickInterf()
        {
            @Override
            public void onViewClick(View v)
            {
                finish();
            }
        });
        // Runs last because setWebView uses webView, progressbar, finish and rl_error, all looked
        // up above.
        setWebView();
    }

    private Boolean isIntroduction;
    private String ua;
    private String curUrl;
    private void showShareDialog()
    {
        // An empty shareUrl falls back to the current page URL, and an empty image URL falls back
        // to a fixed default image.
        shareUtil.setShareAndImgUrl(TextUtils.isEmpty(shareUrl) ? curUrl : shareUrl, TextUtils.isEmpty(shareImgUrl) ? "https://images.example/icon/empty_new.png" : shareImgUrl);
        // An empty intro is replaced by two spaces, so ShareUtil never gets an empty intro.
        shareUtil.setIntro(TextUtils.isEmpty(shareIntro) ? "  " : shareIntro);
        // Title priority is shareTitle, then webTitle, then a fixed app name. For example, with no
        // share title and a page titled "Daily", the share title becomes "Daily".
        if (!TextUtils.isEmpty(shareTitle))
        {
            shareUtil.setTitle(shareTitle);
        }
        else if (!TextUtils.isEmpty(webTitle))
        {
            shareUtil.setTitle(webTitle);
        }
        else
        {
            shareUtil.setTitle("看天下");
        }
        shareUtil.showShareDialog(3, 2, 0, 0);
    }


    private void setWebView()
    {
        // A color of 0 and an alpha of 0 make the WebView background fully transparent.
        webView.setBackgroundColor(0); // 设置背景色
        webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        WebSettings s = webView.getSettings();
        s.setDefaultTextEncodingName("utf-8");
        s.setDisplayZoomControls(false);//隐藏webview缩放按钮
        s.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        s.setJavaScriptEnabled(true); // 启用JS脚本
        s.setSupportZoom(true); // 设置支持缩放
        s.setBuiltInZoomControls(true);//设置启用内置缩放装置
        s.setUseWideViewPort(true); //将图片调整到适合webview的大小
        s.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        s.setAppCacheEnabled(false);//是否使用缓存
        s.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath()); // 缓存地址
        s.setAllowFileAccess(true);// 设置可以访问文件
        s.setDomStorageEnabled(true); // 使用localStorage则必须打开
        s.setLoadWithOverviewMode(true);
        webView.requestFocus();
        // Long-pressing an image opens a dialog with one "save image" item. Choosing it loads the
        // image from the URL the hit test returns, then saves it to the system album on a
        // background task. Returning false leaves the WebView's own long-press handling in place.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                final WebView.HitTestResult htr = webView.getHitTestResult();
                if (htr != null)
                {
                    if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE)
                    {
                        SelectDialog selectDialog = new SelectDialog(WebViewActivity.this, new SelectDialog.SelectDialogListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                ImageLoader.getInstance().loadImage(htr.getExtra(), new SimpleImageLoadingListener()
                                {

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
                                    {
                                        new AsyncTask<Bitmap, Integer, Integer>()
                                        {
                                            @Override
                                            protected Integer doInBackground(Bitmap... params)
                                            {
                                                if (params != null && params.length > 0)
                                                {
                                                    try
                                                    {
                                                        RxPermissions r = new RxPermissions(WebViewActivity.this);
                                                        if (r.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                                        {
                                                            BitmapUtils.SaveImageToSysAlbum(params[0], String.valueOf(System.currentTimeMillis()), WebViewActivity.this, true, false);
                                                        }
                                                        else
                                                        {
                                                            // When write permission is missing, only the
                                                            // permission request is made, and this bitmap is not
                                                            // saved.
                                                            ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                                                        }
                                                    }
                                                    catch (Exception e)
                                                    {
                                                    }
                                                }
                                                return 0;
                                            }
                                        }.execute(loadedImage);
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                    }
                                });
                            }
                        }, new ArrayList<String>()
                        {{
                            add("保存图片");
                        }}
                        );
                        selectDialog.show();
                    }
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // The top bar follows the page title as soon as the page reports it.
                reFreshWebTitle();
            }

            public void onProgressChanged(WebView view, int newProgress)
            {
                progressbar.setProgress(newProgress);
                // At 100 the bar is hidden. onPageStarted shows it again for the next page.
                if (newProgress == 100)
                    progressbar.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }

        });

        // Downloads are handed to an external ACTION_VIEW intent instead of being loaded in the
        // WebView. If no app can open the URL, the exception is dropped.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                }

            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // WebUtils decides whether the WebView loads the URL. It may report actions
                // through the callback, which this code moves onto the UI thread before switching
                // on the tag.
                return WebUtils.shouldOverrideUrlLoading(false, WebViewActivity.this, view, url, new Callback<RefreshEvent>()
                {
                    @Override
                    public void call(final RefreshEvent refreshEvent)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Tag 1 starts a yearly purchase. A coupon id comes from data
                                    // when it is an Integer and is 0 otherwise: data 42 gives
                                    // getProduct_price("YEAR", 0, true, 42).
                                    if (refreshEvent.tag == 1)
                                    {
                                        // Clearing the flag makes the later 100032 event reload
                                        // the page instead of calling ktxPayComplete.
                                        isPaySuccessLoadJS = false;
                                        // 好像废了
                                        callType = refreshEvent.tag;
                                        if (refreshEvent.data != null && refreshEvent.data instanceof Integer)
                                        {
                                            getProduct_price("YEAR", 0, true, (Integer) refreshEvent.data);
                                        }
                                        else
                                        {
                                            getProduct_price("YEAR", 0, true, 0);
                                        }
                                        MobclickAgentUtils.click_web_buy(WebViewActivity.this.getApplicationContext());
                                    }
                                    else if (refreshEvent.tag == 2)
                                    {
                                        // Tag 2 hides the share icon in the top bar.
                                        topBarView.setRightIconVisible(View.GONE);
                                    }
                                    else if (refreshEvent.tag == 3)
                                    { // 登录
                                        UserUtil.isLogin(true, mActivity);
                                    }
                                    else if (refreshEvent.tag == 4)
                                    { // 登录之后刷新网页
                                        // Tag 4 only marks the page, and the reload happens in
                                        // onResume after the login screen returns.
                                        isReLoad = true;
                                    }
                                    else if (refreshEvent.tag == 5 && refreshEvent.datas != null && refreshEvent.datas.length > 0)
                                    { // 设置分享属性
                                        shareUrl = decodeShareData(refreshEvent.datas, 0);
                                        shareTitle = decodeShareData(refreshEvent.datas, 1);
                                        shareIntro = decodeShareData(refreshEvent.datas, 2);
                                        shareImgUrl = decodeShareData(refreshEvent.datas, 3);
                                        String hidetype = decodeShareData(refreshEvent.datas, 4);
                                        if (!TextUtils.isEmpty(hidetype)){
                                            // True is passed for each marker found in hidetype, so
                                            // "wx,qq" gives (true, true).
                                            shareUtil.setHidetype(hidetype.contains("wx"),hidetype.contains("qq"));
                                        }
                                    }
                                    else if (refreshEvent.tag == 6)
                                    { // 分享
                                        showShareDialog();
                                    } else if(refreshEvent.tag == 7){
                                        // Tag 7 stores the order id for ktxPayComplete and starts
                                        // the web purchase. The cast expects data to be an
                                        // Integer.
                                        isPaySuccessLoadJS = true;
                                        orderId = (int)refreshEvent.data;
                                        getPayUtils().webBuy(orderId);
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        });
                    }
                }, getMEventStyle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                progressbar.setVisibility(View.GONE);
                // Shows the error overlay, which reloadData hides again.
                rl_error.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
            {
                // Any SSL error cancels the load instead of going on.
                handler.cancel();
            }


            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressbar.setVisibility(View.GONE);
                // Once a page finishes, the close button and the title are updated.
                reFreshStatus();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // URLs ending in .apk do not show the progress bar.
                if (!url.endsWith(".apk"))
                {
                    progressbar.setVisibility(View.VISIBLE);
                }
                // Only http and https URLs become curUrl, so sharing and reloads keep the last web
                // page and ignore other schemes.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:")))
                {
                    curUrl = url;
                }
                reFreshStatus();
            }

        });
    }

    /**
     * Returns null when the index is past the end or the slot is null. Otherwise it URL-decodes
     * the slot as UTF-8, for example "a%20b" becomes "a b". A slot that is not a String throws,
     * and the tag 5 handler's catch takes it.
     */
    private static String decodeShareData(Object[] datas, int index) throws UnsupportedEncodingException
    {
        if (index >= datas.length || datas[index] == null)
        {
            return null;
        }
        return URLDecoder.decode((String) datas[index], "UTF-8");
    }

    private PayUtils payUtils;
    /**
     * Created on first use, so onDestroy only tears down a PayUtils that was actually made.
     */
    private PayUtils getPayUtils(){
        if(payUtils==null){
            payUtils = new PayUtils(this);
        }
        return payUtils;
    }
    private void reFreshStatus()
    {
        // The close button shows only while there is web history, because back then navigates
        // within the page.
        if (webView.canGoBack())
        {
            finish.setVisibility(View.VISIBLE);
        }
        else
        {
            finish.setVisibility(View.GONE);
        }
        reFreshWebTitle();
    }

    private void reFreshWebTitle()
    {
        String title = webView.getTitle();
        // Empty titles are skipped, so the last known title stays.
        if (!TextUtils.isEmpty(title))
        {
            topBarView.setTitle(title);
            webTitle = title;
        }
    }

    /**
     * 查询用户是否有可用的优惠券
     */
    private void getProduct_price(final String period, final int amount, final boolean isPay, final int couponId)
    {
        // Starts the coupon lookup for the purchase, with the current event style.
        new SelectCouponUtils(period, amount, isPay, getMEventStyle(), this, 0, couponId).getCouponUsableCount(false);
    }

    @Override
    public void getData()
    {
        // Must exist before showShareDialog runs, which is only possible once getData has been
        // called.
        shareUtil = new ShareUtil(this);
        shareUtil.mCallback = new Callback<Integer>() {
            @Override
            public void call(Integer type)
            {

                try{
                    // Share result types 0, 1 and 2 tell the page which channel finished ('wx',
                    // 'qq', 'sina'). Other values do nothing.
                    if(type==0){
                        webView.loadUrl("javascript:ktxShareComplete('wx')");
                    } else if(type==1){
                        webView.loadUrl("javascript:ktxShareComplete('qq')");
                    } else if(type==2){
                        webView.loadUrl("javascript:ktxShareComplete('sina')");
                    }
                }catch (Exception e){

                }
            }
        };
        // The first URL comes from the "url" extra, and onPageStarted replaces it as the user
        // navigates.
        curUrl = getIntent().getStringExtra("url");
        eventStyle = getIntent().getStringExtra("eventStyle");
        isIntroduction = getIntent().getBooleanExtra("isIntroduction",false);
        shareImgUrl = getIntent().getStringExtra("shareImgUrl");
        webTitle = getIntent().getStringExtra("title");
        shareIntro = getIntent().getStringExtra("shareIntro");
        if (!TextUtils.isEmpty(webTitle))
        {
            // The title from the intent shows at once, until the page reports its own.
            topBarView.setTitle(webTitle);
        }
        loadurl(true);
        // 分享按钮
        if (getIntent().getBooleanExtra("isCanShare", true))
        {
            // The share icon is shown when the "isCanShare" extra is true, which is its default.
            topBarView.setRightIconVisible(View.VISIBLE);
        }

        PayHelpUtils.Companion.huaweiObtainOwnedPurchases(this);
    }


    /**
     * Built once by adding " KTX/" and the app version to the WebView's default user agent, then
     * cached in ua.
     */
    private synchronized String getUaString()
    {
        if (TextUtils.isEmpty(ua))
        {
            ua = webView.getSettings().getUserAgentString() + " KTX/" + AppUtil.getVersion(this);
        }
        return ua;
    }

    private void webViewReload()
    {
        // Any exception from loadurl is dropped, so callers do not fail on a reload.
        try
        {
            loadurl(true);
        }
        catch (Exception e)
        {
        }
    }

    private StringBuilder urlStringBuilder;
    /**
     * Loads curUrl, with the network check when isNeedNetCheck is true. The builder is reused and
     * cleared, so each call starts from curUrl again.
     */
    private void loadurl(boolean isNeedNetCheck)
    {
        if (isNeedNetCheck && isShowNoNet())
        {
            return;
        }
        if(urlStringBuilder==null){
            urlStringBuilder = new StringBuilder();
        }else{
            urlStringBuilder.setLength(0);
        }
        urlStringBuilder.append(curUrl);
        // Token and user agent are only added for recognised hosts. The user agent set here stays
        // on the WebView settings for later loads.
        if (isHostVistastorycom())
        {
            if (GlobleData.user != null && GlobleData.user.token != null)
            {
                String strToken = null;
                try{
                    // If parsing fails, strToken stays null and the token is appended anyway.
                    strToken = Uri.parse(urlStringBuilder.toString()).getQueryParameter("ktxtoken");
                }catch (Exception e){
                    Log.d("strToken", "loadurl: " + e.toString());
                }



                // A ktxtoken already in the URL is left as it is. Otherwise "?x=1" becomes
                // "?x=1&ktxtoken=<token>", and a URL with no "?" gets "?ktxtoken=<token>".
                if (TextUtils.isEmpty(strToken))
                {
                    if (curUrl.contains("?"))
                    {
                        urlStringBuilder.append("&ktxtoken=");
                    }
                    else
                    {
                        urlStringBuilder.append("?ktxtoken=");
                    }
                    urlStringBuilder.append(GlobleData.user.token);
                }
            }
            webView.getSettings().setUserAgentString(getUaString());
        }


        loadUrlWidthMode();
    }

    @Override
    public void changeSkin(boolean bDark)
    {
        super.changeSkin(bDark);
        // On a skin change only introduction pages reload, so the page picks up the new dark
        // value.
        if(isIntroduction){
            loadUrlWidthMode();
        }
    }

    /**
     * Builds the final URL without changing urlStringBuilder, so repeated calls never pile up
     * "black" parameters. It relies on loadurl having filled the builder first.
     */
    private void loadUrlWidthMode(){
        if(isIntroduction){
            // Dark mode gives black=1, and light mode gives black=0.
            int curDarkValue = PhoneManager.isAppDark()?1:0;
            if(urlStringBuilder.toString().contains("?")){
                webView.loadUrl(urlStringBuilder.toString()+"&black="+curDarkValue);
            }else{
                webView.loadUrl(urlStringBuilder.toString()+"?black="+curDarkValue);
            }
        }else{
            webView.loadUrl(urlStringBuilder.toString());
        }

    }

    /**
     * 获取挂件的事件类型
     */
    private String getMEventStyle()
    {
        // An absent or empty "eventStyle" extra falls back to "WEB_SUBSCRIPTION".
        if (TextUtils.isEmpty(eventStyle))
        {
            return "WEB_SUBSCRIPTION";
        }
        else
        {
            return eventStyle;
        }
    }

    /**
     * True when curUrl's host is one of three domains or a subdomain of one, or when
     * ChagneHostUtils reports a test build. A URL that is null, relative or malformed throws here
     * and gives false.
     */
    private boolean isHostVistastorycom()
    {

        boolean mIsHostVistastorycom = false;
        try
        {
            String host = new URL(curUrl).getHost().toLowerCase();
            if (!TextUtils.isEmpty(host))
            {
                if (isHostOrSubdomain(host, "news-site.example") || isHostOrSubdomain(host, "partner-site.example") || isHostOrSubdomain(host, "short-site.example") || ChagneHostUtils.isTestVer(getApplicationContext()))
                {
                    mIsHostVistastorycom = true;
                }
            }
        }
        catch (Exception e)
        {
        }
        return mIsHostVistastorycom;
    }

    private static boolean isHostOrSubdomain(String host, String domain)
    {
        // Matching the leading dot means "a.news-site.example" matches while "xnews-site.example"
        // does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public void finish()
    {
        // Releases share resources and destroys the WebView right after super.finish. Because
        // webView is then null, onDestroy's guarded teardown skips the WebView.
        if (shareUtil != null)
        {
            shareUtil.releaseResource();
        }
        super.finish();
        try
        {
            if (webView != null)
            {
                webView.clearCache(true);
                webView.clearHistory();
                // The WebView is removed from its parent before it is destroyed.
                if (webView.getParent() != null && webView.getParent() instanceof ViewGroup)
                {
                    ((ViewGroup) webView.getParent()).removeAllViews();
                }
                webView.setVisibility(View.GONE);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(RefreshEvent event)
    {
        // Tags not listed here are ignored.
        switch (event.tag)
        {
            case 100032:
                // After a tag 7 purchase the page is told the order id through JavaScript.
                // Otherwise the whole page reloads.
                if(isPaySuccessLoadJS){
                    webView.loadUrl("javascript:ktxPayComplete(" + orderId + ")");
                }else{
                    webViewReload();
                }
                // 继续执行支付成功页跳转
            case 100001:
                // Opens the pay success screen only for Integer data and only while
                // ActUtil.openWaitPayOrder is false.
                if (event.data != null && event.data instanceof Integer && !ActUtil.openWaitPayOrder)
                {
                    ActUtil.startPaySuccessAct(this, (int) event.data);
                }
                break;
            case 100004:
                // The reload runs 200 ms later, posted through the top bar's handler.
                topBarView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        webViewReload();
                    }
                }, 200);
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Resources are released in this order: payment helper, EventBus registration, share
            // helper, then the WebView. Any exception is dropped so that super.onDestroy still
            // runs.
            if(payUtils!=null){
                payUtils.onDestroy();
            }
            unregisterEventBus();
            if (shareUtil != null)
            {
                shareUtil.releaseResource();
            }
            if (webView != null)
            {
                webView.clearCache(true);
                webView.clearHistory();
                if (webView.getParent() != null && webView.getParent() instanceof ViewGroup)
                {
                    ((ViewGroup) webView.getParent()).removeAllViews();
                }
                webView.setVisibility(View.GONE);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if (webView != null)
        {
            webView.onPause();
            // pauseTimers is global to all WebViews in the process, and onResume resumes them.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (webView != null)
        {
            webView.onResume();
            webView.resumeTimers();
        }
        // Runs the reload deferred by tag 4 just once, then clears the flag.
        if (isReLoad)
        {
            isReLoad = false;
            webViewReload();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    private void back()
    {
        // Back goes through the web history first and leaves the activity only when there is none.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void reloadData()
    {
        // Hides both error views, then reloads with the network check.
        rl_error.setVisibility(View.GONE);
        setReloadViewGone();
        loadurl(true);
    }

    public boolean checkPackage(String packageName)
    {
        // Null or empty names give false. Otherwise it returns true when the package manager knows
        // the package, and GET_UNINSTALLED_PACKAGES also counts apps removed with their data kept.
        if (packageName == null || "".equals(packageName))
            return false;
        try
        {
            getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private int callType = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super runs the base Weibo and QQ login handling first. Then the QQ share listener gets
        // the result if one is set, and every result also goes to PayHelpUtils.
        super.onActivityResult(requestCode, resultCode, data);
        if (QQShareManager.Companion.getInstance(this).getIUi() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareManager.Companion.getInstance(this).getIUi());
        }
        PayHelpUtils.Companion.handlePayResult(requestCode,data,this);
    }

}
