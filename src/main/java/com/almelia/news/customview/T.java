/*
 * A static toast helper whose init must run first, storing the context and creating the single
 * shared Toast that the showMessage methods reuse. A new message therefore replaces the text of
 * that toast instead of queueing another one. showMessage packs the text and duration into a
 * Message for HANDLER, and handleMessage updates and shows the shared toast under synObj. The
 * showBlack and showCommentMessage methods instead build a fresh custom-view Toast on every call.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almelia.news.R;
import com.almelia.news.util.ViewUtils;

public class T {
    private static Context context;
    private static Toast toast;
    /**
     * Handler() binds to the looper of the thread that initializes T, so toast updates run on that
     * thread whichever thread calls showMessage.
     */
    private final static Handler HANDLER = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized(synObj){
                // Before init, toast is null and messages are dropped without notice.
                if(toast != null){
                    toast.setText((String)msg.obj);
                    // arg1 carries the duration passed to showMessage, Toast.LENGTH_SHORT for the
                    // one-argument overloads.
                    toast.setDuration(msg.arg1);
                    toast.show();
                }
            }

        }
    };
    private static Object synObj = new Object();

    /**
     * The context argument is ignored; the one stored by init is used instead.
     */
    public static void showToastMessage(Context context, String message) {
        T.showMessage(message);
    }


    public static void init(Context context) {
        T.context = context;
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }


    public static void showMessage(String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int message) {
        showMessage(message, Toast.LENGTH_SHORT);

    }

    public static void showMessage(String message, int duration) {
        // Null or empty text is dropped before anything is queued.
        if(TextUtils.isEmpty(message))return;
        Message msg = HANDLER.obtainMessage();
        msg.arg1 = duration;
        msg.obj = message;
        HANDLER.sendMessage(msg);
    }

    /**
     * The string resource is resolved with the context stored by init, so init must have run
     * before this call.
     */
    public static void showMessage(int message, int duration) {
        Message msg = HANDLER.obtainMessage();
        msg.arg1 = duration;
        msg.obj = context.getString(message);
        HANDLER.sendMessage(msg);
    }


    /**
     * Shows info in course_toast_layout, centered, for LENGTH_LONG, giving the view square layout
     * params a quarter of the screen width on each side. For example, a 1080 px wide screen gives
     * 270 by 270. Any exception is swallowed.
     */
    public static void showBlackMessageLong(Context context,String info) {
        try{
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.course_toast_layout, null, false);

            TextView msg = ((TextView) rootView.findViewById(R.id.hot));

            msg.setText(info);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewUtils.getScreenWidth(context) / 4, ViewUtils.getScreenWidth(context) / 4);
            params.width = ViewUtils.getScreenWidth(context) / 4;
            params.height = ViewUtils.getScreenWidth(context) / 4;
            rootView.setLayoutParams(params);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(rootView);
            toast.show();
        }catch (Exception e){

        }
    }

    /**
     * Same square, centered view as showBlackMessageLong, but shown for LENGTH_SHORT.
     */
    public static void showBlackMessage(Context context,String info) {
    try{
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.course_toast_layout, null, false);

        TextView msg = ((TextView) rootView.findViewById(R.id.hot));

        msg.setText(info);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewUtils.getScreenWidth
                (context) / 4, ViewUtils.getScreenWidth(context) / 4);
        params.width = ViewUtils.getScreenWidth(context) / 4;
        params.height = ViewUtils.getScreenWidth(context) / 4;
        rootView.setLayoutParams(params);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(rootView);
        toast.show();
    }catch (Exception e){

    }
}

    /**
     * This has no try/catch, unlike the other custom toasts, so inflation errors reach the caller.
     */
    public static void showCommentMessage(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.view_comment_type, null, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(rootView);
        toast.show();

    }
}
