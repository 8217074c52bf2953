/*
 * Builds HTML pages for a WebView and sorts the links the WebView opens. Templates are read from
 * assets as one string, and the placeholder tokens held in the constants are swapped for content,
 * display settings and login state. settingWeb prepares a WebView. shouldOverrideUrlLoading sends
 * each link to web, in-app or external handling, and one static timestamp drops repeat taps that
 * come within 200 ms.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.almelia.news.model.RefreshEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 类描述：
 * 该类为webview的帮助类，包括设置和更新等；
 */
public class WebUtils {

    /**
     * Each constant is a literal token that is searched for in the template text, and
     * String.replace swaps every occurrence, so a token must not appear anywhere else in the
     * template.
     */
    public static final String replaceColumnMode = "androidcolumnMode";
    public static final String replaceDarkMode = "androidDarkMode";
    public static final String replaceFontSize = "androidfontsize";
    public static final String replaceFontName = "androidfontname";
    public static final String replaceLoginStatus = "isLogin";
    public static final String replaceString = "replacecontent";
    public static final String replaceString2 = "replacetime";
    public static final String replaceRecommentMag = "replaceRecommentMag";
    /**
     * Set once when the class loads, so every page built in this process gets the same time value.
     */
    public static final long time = System.currentTimeMillis();
    /**
     * Time of the last accepted in-app or external link, shared by all callers; it is 0 until the
     * first one.
     */
    public static long lastBackTime;

    /**
     * Joins the lines with no separator, so line breaks are dropped. Any failure returns an empty
     * string, because result is only assigned after the whole file is read.
     */
    public static String getFromAssets(Context context, String filepath) {
        String result = "";
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open(filepath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder result2 = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                result2.append(line);
            inputReader.close();
            result = result2.toString();
        } catch (Exception e) {
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                }
            }

        }

        return result;
    }

    /**
     * The HTML body is inserted last so that any placeholder tokens inside it are not replaced by
     * the earlier calls. time is written as its decimal text.
     */
    public static String replaceFirst(String template, String htmlContent, String columnMode, String fontSize, String fontName, String daymode, String isLogin) {
        return template.replace(replaceString2, time + "").replace(replaceColumnMode, columnMode)
                .replace(replaceFontName, fontName).replace(replaceFontSize, fontSize).replace(replaceDarkMode, daymode)
                .replace(replaceLoginStatus, isLogin).replace(replaceString, htmlContent);
    }

    public static String replaceMag(String replaceString, String htmlContent) {
        return replaceString.replace(replaceRecommentMag, htmlContent);
    }

    public static void settingWeb(WebView web) {
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setJavaScriptEnabled(true);//支持webjs js调用android原生
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.getSettings().setDomStorageEnabled(true);
        // A touch down or up gives the WebView focus if it lacks it. Returning false leaves the
        // event for the WebView's own handling.
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns true when the link is handled here. It returns false only for an http or https link
     * with isOpenByWeb off, so the caller can let the WebView load it. A null url reaches
     * startsWith and throws, and the catch then returns true.
     */
    public static boolean shouldOverrideUrlLoading(boolean isOpenByWeb, final Activity ctx, WebView view, String url, Callback<RefreshEvent> collect, String itemid) {
        try {
            //打开http和https协议
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if (isOpenByWeb) {
                    ActUtil.startWeb(ctx, url, null, null, null, false, true, null);
                    return true;
                }
                return false;
            }
            // 应用内部协议
            if (url.startsWith("vistaktx://")) {
                long curTime = System.currentTimeMillis();
                // Example: with lastBackTime at 1000, a tap at 1150 is ignored because 150 is not
                // over 200, while a tap at 1250 opens the uri. The url counts as handled either
                // way.
                if (curTime - lastBackTime > 200) {
                    lastBackTime = curTime;
                    ActUtil.startUri(ctx, url, collect, itemid);
                }
                return true;
            }
            //判断时间差防止重复操作
            final String finalUrl = url;
            long curTime = System.currentTimeMillis();
            // Any other scheme asks the user first, and the same 200 ms window keeps a double tap
            // from opening two dialogs.
            if (curTime - lastBackTime > 200) {
                lastBackTime = curTime;
                //弹出提示框
                KTDialogUtils.Companion.confirmDialog(ctx, "是否同意跳转至其他APP?", new Callback<Integer>() {
                    @Override
                    public void call(Integer value) {
                        // Runs only when the dialog's callback fires, and the Integer it passes is
                        // not read. If no app handles the uri, the ActivityNotFoundException is
                        // swallowed and nothing opens.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        try {
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        return true;
    }
}
