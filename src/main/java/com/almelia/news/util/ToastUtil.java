/*
 * Shows short toasts through the application context, so no activity is needed; null or empty text
 * is ignored and any exception is swallowed.
 */
package com.almelia.news.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.almelia.news.NewsApplication;

/**
 * Toast提示
 */
public class ToastUtil {

    /**
     * 显示Toast提示
     *
     * @param text
     */
    public static void showToast(String text){
        try{
            if(NewsApplication.instance != null && !TextUtils.isEmpty(text)){
                Toast.makeText(NewsApplication.instance, text, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){

        }
    }

    /**
     * 显示Toast提示
     *
     * @param textRes
     */
    public static void showToast(int textRes){
        try{
            // Resource ids are not checked here; an invalid id throws inside the try and nothing
            // is shown.
            if(NewsApplication.instance != null ){
                Toast.makeText(NewsApplication.instance, textRes, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){

        }
    }

}
