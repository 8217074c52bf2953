/*
 * Wraps the GSYVideoPlayer standard player with a cover image, a mute toggle, a detail button and
 * a live download-speed label. In list mode, the start icon and the detail button do not act on
 * their own; each sends a RefreshEvent to the owner's callback, with code 1 for start and 0 for
 * detail. The view can be moved between instances: saveState and cloneState copy player parameters
 * plus the cover URL, and addTexture or setSurfaceToPlay reattach the shared manager's output to
 * this view. Base-class UI state changes are intercepted to drive a custom start button and a
 * custom loading indicator, and to keep the speed label polling only while the player is preparing
 * or buffering.
 */
package com.almelia.news.customview.gsyvideoplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.Callback;

/**
 * 带封面、静音按钮和网速提示的可切换视频播放器
 */

public class SwitchVideo extends StandardGSYVideoPlayer {

    public String adcontent;
    public int rid;
    public String adLink;
    /**
     * When true, setViewShowState never changes the bottom container's visibility, though showing
     * it still refreshes the mute button.
     */
    public boolean isGoneBottomContainer=false;
    public int isTemplate;
    public TextView detailBtn;
    ImageView mCoverImage;
    ImageView img_player_mute;
   /**
    * List mode shows the mute button and bottom progress bar, and sends start-icon clicks to
    * callback instead of starting playback.
    */
   public boolean isList=false;
    public Callback<RefreshEvent> callback;
    private String mCoverOriginUrl;//原始的视频封面url
    /**
     * Set when playback is paused by changeNetToPhone; updateStartImage passes it once to the
     * pause icon and then clears it.
     */
    public boolean isChangeNetToPhone=false;
    TextView tv_netSpeed;
    /**
     * Keeps the 500 ms speed-refresh chain alive; cleared when the loading indicator is hidden.
     */
    protected boolean isPostNetSpeed=false;
    public SwitchVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SwitchVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchVideo(Context context) {
        super(context);
    }

    private StringBuilder mNetSpeedStringBuilder;
    /**
     * Lazily creates one builder that is reused for every speed-label update, so each refresh does
     * not allocate a new one.
     */
    public StringBuilder getNetSpeedStringBuilder() {
        if (mNetSpeedStringBuilder == null)
            mNetSpeedStringBuilder = new StringBuilder();
        return mNetSpeedStringBuilder;
    }
    @Override
    protected void init(Context context) {
        super.init(context);
        tv_netSpeed= (TextView) findViewById(R.id.tv_netSpeed);
        //封面、静音等ui初始化
        mCoverImage = (ImageView) findViewById(R.id.iv_player_cover);
        img_player_mute=(ImageView) findViewById(R.id.img_player_mute);
        detailBtn = (TextView) findViewById(R.id.detail_btn);
        // The detail button only reports event code 0 with this view; what happens next is up to
        // the callback owner.
        detailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.call(new RefreshEvent(0,SwitchVideo.this));
                }
            }
        });
        img_player_mute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobleData.needMute=!GSYVideoManager.instance().isNeedMute();
               GSYVideoManager.instance().setNeedMute(GlobleData.needMute);
                setShowMute(View.VISIBLE);
            }
        });
        // Fullscreen instances hide both the detail button and the fullscreen button.
        if (mIfCurrentIsFullscreen) {
            detailBtn.setVisibility(GONE);
            getFullscreenButton().setVisibility(GONE);
        } else {
            getFullscreenButton().setVisibility(VISIBLE);
        }
        // Runs once so the custom start button matches the initial state before any state change.
        updateStartImage();
    }

    /**
     * 设置 Texture 的容器
     */
    public void addTexture(SwitchVideo switchVideo) {
        removerCurrentView();//移除容器内的所有子view
        SwitchUtil.clonePlayState(switchVideo);
        switchVideo.setIsTouchWiget(false);//方法会使 mIsTouchWiget=false
        getGSYVideoManager().setLastListener(switchVideo);//将当前所在的视频播放的对象传递给下一个
        getGSYVideoManager().setListener(switchVideo);//再开始新的，setDisplay(textureView)才能取到正确的内容
        addTextureView();//加载视图并addView
    }

    /**
     * Unlike setShowMute, this changes the manager's mute state itself and only swaps the icon,
     * leaving visibility alone.
     */
    public void setNeedMute(boolean mute){
        GSYVideoManager.instance().setNeedMute(mute);
        if (mute) {
            img_player_mute.setImageResource(R.drawable.player_mute);
        } else {
            img_player_mute.setImageResource(R.drawable.player_volime);
        }
    }
    public void removerCurrentView() {
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
    }

    /**
     * 加载封面
     */
    public void loadCoverImage() {
        // An empty or null URL leaves the current cover image unchanged.
        if (!TextUtils.isEmpty(mCoverOriginUrl)) {
            ImageLoader.getInstance().displayImage(mCoverOriginUrl, mCoverImage, NewsApplication.noDisplayerOptions);
         }

    }

    public void loadCoverImage(String url) {
        mCoverOriginUrl = url;
        loadCoverImage();
    }

    /**
     * 设置播放URL
     *
     * @param url 播放url
     */
    public void setSwitchUrl(String url) {
        // Both fields are set so that getUrl and the callbacks in pauseButtonLogic report the same
        // URL that playback uses.
        mUrl = url;
        mOriginUrl=url;
    }
    public String getUrl(){
        return  mOriginUrl;
    }
    public void setSwitchCache(boolean cache){
        mCache=cache;
    }
    public void setSwitchTitle(String title) {
        mTitle = title;
    }

    /**
     * 重新挂载播放视图并继续当前播放状态
     */
    public void setSurfaceToPlay() {
        // The view is attached before it becomes the manager's listener, and checkoutState then
        // restores the UI for the current state.
        addTextureView();
        getGSYVideoManager().setListener(this);
        checkoutState();
    }

    public View getStart() {
        return mStartButton;
    }

    public void changeNetToPhone(){
         // Only playing or buffering-start states are paused; in any other state the call does
         // nothing and the flag stays false.
         if(mCurrentState==CURRENT_STATE_PLAYING||mCurrentState==CURRENT_STATE_PLAYING_BUFFERING_START){
             isChangeNetToPhone=true;
             pauseButtonLogic();
         }
    }
    /**
     * Resumes from pause with a direct manager start. It acts only if the state is paused and a
     * saved position above zero exists, so a fresh pause at position 0 is not resumed here.
     */
    public void onVideoResumeNorequestAudioFocus(boolean seek) {
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                if (mCurrentPosition > 0 && getGSYVideoManager() != null) {
                    if(seek) {
                        getGSYVideoManager().seekTo(mCurrentPosition);
                    }
                    getGSYVideoManager().start();
                    setStateAndUi(CURRENT_STATE_PLAYING);
                    // Clearing the saved position means a second call does nothing until a new
                    // position is stored.
                    mCurrentPosition = 0;
                }
            } catch (Exception e) {
                // Failures are only logged, so the state may stay paused if start throws.
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns a fresh detached player carrying this one's parameters and cover URL; cloneState
     * copies in the reverse direction.
     */
    public SwitchVideo saveState() {
        SwitchVideo sv = new SwitchVideo(getContext());
        cloneParams(this, sv);
        sv.mCoverOriginUrl = mCoverOriginUrl;
        return sv;
    }
    @Override
    protected void showWifiDialog() {
        // Goes straight to startButtonLogic instead of showing a dialog, so playback starts with
        // no prompt.
        startButtonLogic();
    }
    public  void pauseButtonLogic() {
        try {
            // The state still becomes paused and the callbacks still fire even if the manager's
            // pause throws.
            getGSYVideoManager().pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStateAndUi(CURRENT_STATE_PAUSE);
        // Callbacks fire only when this view is the manager's current listener, with the
        // fullscreen variant chosen by mIfCurrentIsFullscreen.
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickStopFullscreen(mOriginUrl, mTitle,this);
            } else {
                mVideoAllCallBack.onClickStop(mOriginUrl, mTitle, this);
            }
        }
    }
    @Override
    protected void clickStartIcon(){
        if(isList){
            if(callback!=null){
                callback.call(new RefreshEvent(1,this));
            }
         }else{
            super.clickStartIcon();
        }
     }
    @Override
    public void release() {

        super.release();
    }
    /**
     * 克隆切换
     *
     * @param from 开始
     */
    public void cloneState(SwitchVideo from) {
        super.cloneParams(from,this);
        mCoverOriginUrl = from.mCoverOriginUrl;
    }
    /**
     * 列表模式下显示静音按钮，否则隐藏
     */
    private void setShowMute(int visebility) {
        // Outside list mode the argument is ignored and the button is only hidden, so it can never
        // appear there.
        if(!isList){
            if(img_player_mute.getVisibility()!=View.GONE){
                img_player_mute.setVisibility(View.GONE);
            }
        }else{
            if (GSYVideoManager.instance().isNeedMute()) {
                img_player_mute.setImageResource(R.drawable.player_mute);
            } else {
                img_player_mute.setImageResource(R.drawable.player_volime);
            }
            img_player_mute.setVisibility(visebility);
        }
    }
    private String getTextSpeed(long speed) {
        // Uses integer division, so 1536 becomes "1K/s" and 3,500,000 becomes "3M/s". Negative
        // values, and values of 1 GiB/s or more, give an empty string.
        if (speed >= 0 && speed < 1024) {
            return speed + "B/s";

        } else if (speed >= 1024 && speed < 1024 * 1024) {
            return speed / 1024 + "K/s";

        } else if (speed >= 1024 * 1024 && speed < 1024 * 1024 * 1024) {
            return speed / 1024 / 1024 + "M/s";

        } else {
            return "";
        }

    }
    private void setTvNetSpeedText() {
        getNetSpeedStringBuilder().setLength(0);
       tv_netSpeed.setText(getNetSpeedStringBuilder().append(getTextSpeed(getNetSpeed())).append(" 努力加载中..."));
    }
    private void postSetTvNetSpeedText() {
        setTvNetSpeedText();
        // Reschedules itself every 500 ms while isPostNetSpeed holds and the state is preparing or
        // buffering-start; either condition failing ends the chain.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //准备中或缓冲中时持续刷新网速
                if(isPostNetSpeed&&(mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
                    postSetTvNetSpeedText();
                }
            }
        }, 500);
    }
    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            // This check runs before the isGoneBottomContainer early return, so the mute button
            // can show even when the bottom container stays hidden.
            if (view.equals(mBottomContainer) && visibility == View.VISIBLE) {
                setShowMute(View.VISIBLE);
            }

            //非列表模式不显示底部进度条
            if (!isList && view.equals(mBottomProgressBar) && visibility!=View.GONE) {
                // Outside list mode any request to show the bottom progress bar becomes GONE, and
                // the base visibility call is skipped.
                mBottomProgressBar.setVisibility(View.GONE);
                return;
            }
            // The speed label follows the loading indicator. Showing it starts polling; hiding it
            // clears the flag so the pending runnable stops.
            if(view.equals(mLoadingProgressBar)){
                tv_netSpeed.setVisibility(visibility);
                if(visibility==View.VISIBLE){
                    isPostNetSpeed=true;
                    postSetTvNetSpeedText();
                }  else{
                    isPostNetSpeed=false;
                }
             }
            if (isGoneBottomContainer && view.equals(mBottomContainer)) {
                return;
            }
            view.setVisibility(visibility);
        }
    }
    @Override
    protected void updateStartImage() {
        super.updateStartImage();
        // The custom icon is driven only if the layout's start button is a PlayerPlayView;
        // otherwise only the base behavior applies.
        if (mStartButton instanceof PlayerPlayView) {
            PlayerPlayView playView = (PlayerPlayView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING||mCurrentState == CURRENT_STATE_PREPAREING||mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                playView.play(isList);
            } else if (mCurrentState == CURRENT_STATE_NORMAL||mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                playView.reset(isList);
                // In the normal and auto-complete states the mute button is also hidden.
                setShowMute(View.GONE);
            }else if (mCurrentState == CURRENT_STATE_PAUSE) {
                playView.pause(isList,isChangeNetToPhone);
                // Cleared right after use, so only the first pause drawn after a network-triggered
                // pause gets that variant.
                isChangeNetToPhone=false;
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                playView.error();
            } else {
                playView.reset(isList);
            }
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.switch_video;
    }
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        // start() is called only while getCurrentState() returns 0, so repeated preparing calls do
        // not restart the indicator.
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            if(((PlayerDownloadView) mLoadingProgressBar).getCurrentState()==0) {
                ((PlayerDownloadView) mLoadingProgressBar).start();
            }
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        // The custom indicator is reset before the base class switches views, in the same way as
        // the other leaving-loading transitions below.
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
        super.changeUiToPlayingShow();
    }

    @Override
    protected void changeUiToPauseShow() {
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
        super.changeUiToPauseShow();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            // Same gate as the preparing case: the indicator is started only from state 0.
            if(((PlayerDownloadView) mLoadingProgressBar).getCurrentState()==0) {
                ((PlayerDownloadView) mLoadingProgressBar).start();
            }
        }
    }

    @Override
    protected void changeUiToCompleteShow() {
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
        super.changeUiToCompleteShow();
    }

    @Override
    protected void changeUiToError() {
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
        super.changeUiToError();
    }

    @Override
    protected void changeUiToPrepareingClear() {
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
        super.changeUiToPrepareingClear();
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            // Unlike the other buffering case, the indicator is started before the base class
            // clears the UI.
            if(((PlayerDownloadView) mLoadingProgressBar).getCurrentState()==0) {
                ((PlayerDownloadView) mLoadingProgressBar).start();
            }
        }
        super.changeUiToPlayingBufferingClear();
    }

    @Override
    protected void changeUiToClear() {
        super.changeUiToClear();
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
    }

    @Override
    protected void changeUiToCompleteClear() {
        // Any running download animation is reset on completion, like the other leaving-loading
        // transitions above.
        if (mLoadingProgressBar instanceof PlayerDownloadView) {
            ((PlayerDownloadView) mLoadingProgressBar).reset();
        }
        super.changeUiToCompleteClear();
    }
}
