/*
 * A bottom-anchored share sheet that turns taps on its target buttons into calls on a
 * ShareCallBack, and can load a share thumbnail with a progress bar shown while it loads. The
 * constructor runs init, which inflates the layout and finds the views. It also hands every button
 * to RxUtils.rxClick with this dialog, whose onViewClick then dispatches by view id. Because of
 * that order, loadShareImg and setHidetype can be called as soon as the dialog is constructed. The
 * WeChat and QQ views are kept as fields so setHidetype can hide them.
 */
package com.almelia.news.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.almelia.news.R;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.ToastUtil;

public class ShareDialog extends Dialog implements RxUtils.OnClickInterf {

    //分享回调
    private ShareCallBack mShareCallBack;

    //加载分享缩略图的进度条
    private ProgressBar loadShareImgPb;

    //微信分享
    private View wechat;
    //朋友圈
    private View wxcircle;
    //qq分享
    private View qq;


    /**
     * The callback is stored before init runs, so it is already set when the buttons are wired.
     * The dialog always uses the ReleaseWorkTypeDialog style.
     */
    public ShareDialog(@NonNull Context context, ShareCallBack shareCallBack) {
        super(context, R.style.ReleaseWorkTypeDialog);
        this.mShareCallBack = shareCallBack;
        init(context);
    }

    /**
     * 加载分享缩略图
     *
     * @param url
     * @param listener
     */
    public void loadShareImg(String url, final LoadShareImgListener listener) {
        // The progress bar is shown before the request, and the completion, failure and cancel
        // branches each hide it again. The image is decoded toward a 200 by 200 target size rather
        // than its full size.
        loadShareImgPb.setVisibility(View.VISIBLE);
        ImageSize targetSize = new ImageSize(200, 200); //定义宽，高
        ImageLoader.getInstance().loadImage(url, targetSize, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // On failure the dialog is dismissed before the listener hears about it, so the
            // listener sees a closed share sheet. The progress bar is hidden last.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                //加载分享图片失败，取消执行分享
                ToastUtil.showToast("获取分享图片失败");
                dismiss();
                if (listener != null) {
                    listener.OnLoadFailed();
                }
                loadShareImgPb.setVisibility(View.GONE);

            }

            // The dialog stays open on success; only the bitmap is handed to the listener, which
            // may be null.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadShareImgPb.setVisibility(View.GONE);
                if (listener != null) {
                    listener.OnLoadSucess(loadedImage);
                }
            }

            // A cancelled load only hides the progress bar; neither listener method is called in
            // this case.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                loadShareImgPb.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Called from the constructor. The weibo, qzone, copy-link and cancel views are wired straight
     * from findViewById without being kept in fields.
     */
    public void init(Context context) {
        //用户可以点击后退键关闭Dialog:
        setCancelable(true);
        //用户可以点击外部关闭Dialog:
        setCanceledOnTouchOutside(true);
        // 获取Dialog布局
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.share_dialog_layout, null);
        loadShareImgPb = mView.findViewById(R.id.progress_bar);
        wechat = mView.findViewById(R.id.wechat);
        wxcircle = mView.findViewById(R.id.wxcircle);
        qq = mView.findViewById(R.id.qq);
        RxUtils.rxClick(wechat, this);
        RxUtils.rxClick(wxcircle, this);
        RxUtils.rxClick(qq, this);
        RxUtils.rxClick(mView.findViewById(R.id.weibo), this);
        RxUtils.rxClick(mView.findViewById(R.id.qzone), this);
        RxUtils.rxClick(mView.findViewById(R.id.copyurl), this);
        RxUtils.rxClick(mView.findViewById(R.id.cancel), this);

        // 设置Dialog的布局
        setContentView(mView);

        // The window attributes are changed after setContentView and written back with
        // setAttributes. getDimension returns pixels as a float, and the cast truncates that
        // value.
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        //设置Dialog的宽度充满全屏
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = (int) context.getResources().getDimension(R.dimen.dp_150);
        //设置Dialog从窗体底部弹出
        mLayoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(mLayoutParams);
    }

    /**
     * Only the copy-link and cancel buttons dismiss the dialog; the five share targets leave it
     * open for the callback to close. A null callback turns every share button into a no-op.
     */
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.wechat: {
                if (mShareCallBack != null) {
                    mShareCallBack.wechatShare();
                }
                break;
            }
            case R.id.wxcircle: {
                if (mShareCallBack != null) {
                    mShareCallBack.wxcircleShare();
                }

                break;
            }
            case R.id.qq: {
                if (mShareCallBack != null) {
                    mShareCallBack.qqShare();
                }
                break;
            }
            case R.id.weibo: {
                if (mShareCallBack != null) {
                    mShareCallBack.weiboShare();
                }
                break;
            }
            case R.id.qzone: {
                if (mShareCallBack != null) {
                    mShareCallBack.qzoneShare();
                }
                break;
            }
            case R.id.copyurl: {
                // The dialog is closed before copyurl runs, so the callback acts after the sheet
                // is gone.
                dismiss();
                if (mShareCallBack != null) {
                    mShareCallBack.copyurl();
                }
                break;
            }
            case R.id.cancel: {
                dismiss();
                break;
            }
        }
    }

    /**
     * One method per share button, called from onViewClick on the main click path with no
     * arguments.
     */
    public interface ShareCallBack {
        void wechatShare();

        void wxcircleShare();

        void qqShare();

        void weiboShare();

        void qzoneShare();

        void copyurl();
    }

    //加载分享缩略图回调
    public interface LoadShareImgListener {
        //成功
        public void OnLoadSucess(Bitmap bitmap);

        //失败
        public void OnLoadFailed();
    }

    /**
     * hideWx hides or shows the WeChat and Moments buttons together, and hideQq hides or shows
     * only the QQ button. Weibo and Qzone keep their visibility.
     */
    public void setHidetype(boolean hideWx, boolean hideQq) {
        if (!hideWx) {
            wechat.setVisibility(View.VISIBLE);
            wxcircle.setVisibility(View.VISIBLE);
        } else {
            wechat.setVisibility(View.GONE);
            wxcircle.setVisibility(View.GONE);
        }
        if (!hideQq) {
            qq.setVisibility(View.VISIBLE);
        } else {
            qq.setVisibility(View.GONE);
        }

    }
}
