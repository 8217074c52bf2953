/*
 * Throttles view clicks through RxBinding's throttleFirst: the first event in each 500 ms window
 * is passed on and the rest are dropped. For example, taps at 0, 200 and 600 ms trigger callbacks
 * at 0 and 600. Each call subscribes anew, and the subscriptions are not kept.
 */
package com.almelia.news.util;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 防抖时间
 */
public class RxUtils {

    //防抖，500毫秒防抖
    public static void rxClick(final View clickView,final OnClickInterf onClickInterf){
        // A null view subscribes nothing, so no callback can fire.
        if(clickView==null){
            return;
        }
        try{
            RxView.clicks(clickView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(v->{
                if(onClickInterf!=null){
                    onClickInterf.onViewClick(clickView);
                }
            });
        }catch (Exception e){

        }
    }
    public interface OnClickInterf{
        void onViewClick(View view);
    }

    //防抖，longclick
    public static void rxLongClicks(final View clickView, final OnClickInterf onClickInterf){
        if(clickView==null){
            return;
        }
        try{
            // Long clicks get the same 500 ms first-event throttle as plain clicks.
            RxView.longClicks(clickView).throttleFirst(500, TimeUnit.MILLISECONDS)
                

                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if(onClickInterf!=null){
                            onClickInterf.onViewClick(clickView);
                        }
                    }
                });
        }catch (Exception e){

        }
    }

    //防抖，500毫秒防抖
    public static void rxClickWithData(final View clickView,final Object data, final OnClickWithDataInterf onClickInterf){
        if(clickView==null){
            return;
        }
        try{

            // The same data object passed at setup is handed back on every accepted click.
            RxView.clicks(clickView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        if(onClickInterf!=null){
                            onClickInterf.onViewClick(clickView,data);
                        }
                    }
                });
        }catch (Exception e){

        }
    }
    public interface OnClickWithDataInterf<T>{
        void onViewClick(View view,T data);
    }
}
