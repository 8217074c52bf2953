/*
 * Wraps the Tencent SDK for QQ login, profile lookup and sharing, around one Tencent instance made
 * in the constructor. That instance keeps the session token and openid between calls, and whether
 * that session is valid decides if QQLogin opens a login screen or finishes at once. The usual
 * order is a login method first, so that getUserInfo has a valid session for its profile request.
 * For sharing, shareContent picks an image or audio share from the ShareContent fields, builds a
 * Bundle, and share forwards the SDK result to a ShareResultListener.
 */
package com.almelia.news.sns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * qq登陆工具
 */
public class QQLoginUtil {
    /**
     * Created once and reused by every method; holds the token and openid stored after login.
     */
    private Tencent tencent;
    /**
     * Activity that hosts the SDK login and share screens; share also uses it for its error toast.
     */
    private Activity context;

    public Tencent getTencent() {
        return tencent;
    }

    public QQLoginUtil(Activity context) {
        this.context = context;
        tencent = Tencent.createInstance(SNSConfig.QQAppId,this.context);
    }

    /**
     * Logs out only while a session is valid; otherwise nothing happens.
     */
    public void logOut(){
        if(tencent.isSessionValid()){
            tencent.logout(context);
        }
    }

    /**
     * Always starts a fresh login, even when a session is already valid, unlike QQLogin.
     */
    public void QQLoginNotAdjustHasLogin(final LoginListener listener){
        tencent.login(context, "all", new IUiListener() {
            @Override
            public void onError(UiError e) {
                listener.onError();
            }

            @Override
            public void onComplete(Object o) {
                // The result is cast to JSONObject, and a missing key makes getString throw, which
                // routes to onError. The token and openid are stored only when all three values
                // are non-empty, yet onComplete(null) is sent either way; no profile map is built
                // here.
                try {
                    JSONObject jsonObject = (JSONObject) o;
                    String token = jsonObject.getString("access_token");
                    String expires = jsonObject.getString("expires_in");
                    String openId = jsonObject.getString("openid");
                    if (!TextUtils.isEmpty(token)
                            && !TextUtils.isEmpty(expires)
                            && !TextUtils.isEmpty(openId)) {
                        tencent.setAccessToken(token, expires);
                        tencent.setOpenId(openId);
                    }
                    listener.onComplete(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }


    /**
     * 登陆
     * @param listener
     */
    public void QQLogin(final LoginListener listener) {
        // With a valid session this skips the login screen and reports onComplete(null) right
        // away.
        if(!tencent.isSessionValid()){
            tencent.login(context, "all", new IUiListener() {
                @Override
                public void onError(UiError e) {
                    listener.onError();
                }

                @Override
                public void onComplete(Object o) {
                    // Same parsing and storing rules as in QQLoginNotAdjustHasLogin.
                    try {
                        JSONObject jsonObject = (JSONObject) o;
                        String token = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        String openId = jsonObject.getString("openid");
                        if (!TextUtils.isEmpty(token)
                                && !TextUtils.isEmpty(expires)
                                && !TextUtils.isEmpty(openId)) {
                            tencent.setAccessToken(token, expires);
                            tencent.setOpenId(openId);
                        }
                        listener.onComplete(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }else{
            listener.onComplete(null);
        }
    }

    /**
     * Does anything only when tencent exists and its session is valid; otherwise it returns
     * without calling the listener, so a login must come first.
     */
    public void getUserInfo(final LoginListener listener) {

        if (tencent != null && tencent.isSessionValid()) {
            UserInfo mInfo = new UserInfo(context, tencent.getQQToken()) ;
            mInfo.getUserInfo(new IUiListener() {
                @Override
                public void onError(UiError e) {
                    listener.onError();
                }

                @Override
                public void onComplete(Object o) {
                    try {
                        JSONObject jsonObject = (JSONObject) o;
                        // A ret of 0 is the only case in which a map is built and passed on.
                        int ret = jsonObject.getInt("ret");
                        if(ret == 0){
                            HashMap<String,String> map = new HashMap<String,String>();
                            // Keys are renamed for the caller: gender is stored as "sex" and
                            // figureurl_qq_2 as "figureurl", while the openid comes from the
                            // Tencent session rather than from this response.
                            map.put("nickname",jsonObject.getString("nickname"));
                            map.put("sex",jsonObject.getString("gender"));
                            map.put("figureurl",jsonObject.getString("figureurl_qq_2"));
                            map.put("openid", tencent.getOpenId());
                            listener.onComplete(map);
                        }else{
                            ToastUtil.showToast("qq登陆异常");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        listener.onError();
                    }
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    /**
     * 分享
     */
    public void share(Bundle params,final ShareResultListener listener ){
        // The listener may be null, and each callback checks it; on error the SDK message is also
        // shown in a long toast.
        tencent.shareToQQ(context, params , new IUiListener() {
            @Override
            public void onError(UiError e) {
                if(listener != null){
                    System.out.println("==onError==="+e.errorMessage);
                    Toast.makeText(context,e.errorMessage,Toast.LENGTH_LONG).show();

                    listener.onFail();
                }
            }

            @Override
            public void onComplete(Object o) {
                if(listener != null){
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }


    /**
     * An audio URL wins over an image URL: content with both is shared as audio, and content with
     * neither gives -1.
     */
    private int getShareType(ShareContent content){
     if(content.getAudioUrl() != null){
       return ShareType.Share_Audio_Url;
    }else if(content.getImageUrl() != null){
        return ShareType.Share_Image_Url;
    }else{
        return -1;
    }
    }


    public void shareContent(ShareContent info,ShareResultListener listener){
        int type = getShareType(info);
        // A -1 type falls to default, so nothing is shared and the listener is never called.
        switch (type){
            case ShareType.Share_Image_Url:
                shareImageUrl(info,listener);
                break;
            case ShareType.Share_Audio_Url:
                shareAudio(info,listener);
                break;
            default:break;
        }
    }



    /**
     * 分享内容
     * @param info
     * @param listener
     */
    public void shareImageUrl(ShareContent info,ShareResultListener listener){

        // Uses the launcher icon, not content from info, as the share image, written to
        // FileUtil.root()/app_icon.jpg.
        Bundle params = new Bundle();
        //---拷贝一个图片到sd卡
        String root = FileUtil.root() ;
        String filePath = root + "/app_icon.jpg";
        File shareImageFile = new File(filePath);
        // Any existing file is deleted first so the new JPEG replaces it completely.
        if(shareImageFile.exists()){
            shareImageFile.delete();
        }
        try {
            shareImageFile.createNewFile();
            Bitmap b = BitmapFactory.decodeResource(NewsApplication.instance.getResources(),
                    R.drawable.ic_launcher);
            FileOutputStream fos = new FileOutputStream(shareImageFile) ;
            try {
                // JPEG at quality 100; the finally block closes the stream even if compress or
                // flush throws.
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // A failed write is only printed; the path below is still passed even if the file is
            // missing or partly written.
            e.printStackTrace();
        }
        //-----------------------------------------------------------------
        params.putString("appName", ShareContent.appName);
        // The image goes as a local file path; title and summary come from info, and appName and
        // targetUrl from static ShareContent fields.
        params.putString("imageLocalUrl", filePath);
        params.putString("targetUrl", ShareContent.targetUrl);
        params.putString("title", info.getTitle());
        params.putString("summary", info.getContent());
        share(params,listener);
    }

    /*QQ分享语音*/
    public void shareAudio(ShareContent info,ShareResultListener listener) {
        // Unlike shareImageUrl, the image is sent as info's remote URL and the target page comes
        // from info's webpage URL.
        Bundle params = new Bundle();
        params.putString("title", info.getTitle());
        params.putString("summary", info.getContent());
        params.putString("appName", ShareContent.appName);

        params.putInt("req_type", 2);
        params.putString("audio_url", info.getAudioUrl());
        params.putString("imageUrl", info.getImageUrl());
        params.putString("targetUrl", info.getWebpageUrl());
        share(params,listener);
    }

    /**
     * onComplete receives null from the login methods and the profile map only from getUserInfo.
     */
    public interface LoginListener{
        public void onComplete(HashMap<String,String> map);
        public void onCancel();
        public void onError();
    }
}
