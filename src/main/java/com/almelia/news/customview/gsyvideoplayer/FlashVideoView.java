/*
 * Custom video player built on the library's standard player that swaps in its own layout, binds a
 * cover image and a detail button from it, and loads cover pictures through the shared image
 * loader. It can also resume a paused video without asking for audio focus.
 */
package com.almelia.news.customview.gsyvideoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;

public class FlashVideoView extends StandardGSYVideoPlayer {

    public ImageView mCoverImage;
    public View detail_btn;

    public FlashVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public FlashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_flash_video;
    }
    public FlashVideoView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // The cover and detail button are looked up only after the base init has set up the
        // player's content from the layout returned by getLayoutId.
        super.init(context);
        mCoverImage = (ImageView) findViewById(R.id.cover);
        detail_btn=findViewById(R.id.detail_btn);
    }

    /**
     * 加载封面
     */
    public void loadCoverImage(String url) {
        // An empty or null url leaves the current cover untouched.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url,mCoverImage, NewsApplication.noDisplayerOptions);
        }
    }

    /**
     * Acts only when paused with a saved position above zero. It optionally seeks there, starts
     * the manager directly and marks the player playing. It then zeroes the position, so a
     * repeated call does nothing. mPauseBeforePrepared is cleared in every case.
     */
    public void onVideoResumeNorequestAudioFocus(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState == GSYVideoView.CURRENT_STATE_PAUSE) {
            try {
                if (mCurrentPosition > 0) {
                    if (getGSYVideoManager() != null) {
                        if(seek){
                            getGSYVideoManager().seekTo(mCurrentPosition);
                        }
                        getGSYVideoManager().start();
                        setStateAndUi(GSYVideoView.CURRENT_STATE_PLAYING);
                        mCurrentPosition = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
