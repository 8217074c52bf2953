/*
 * Overlay on a video item that shows one face at a time: a pause, play or first-play icon, a size
 * hint on mobile data without Wi-Fi, or a reload prompt. play, pause and reset move between
 * STATE_PLAY, STATE_PAUSE and RESET, and each returns early when the view is already in its target
 * state. error only changes visibility. setRlSize holds the size-hint check shared by pause and
 * reset, and when it fires it replaces the icon.
 */
package com.almelia.news.customview.gsyvideoplayer;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.almelia.news.R;
import com.almelia.news.util.NetWorkUtils;

public class PlayerPlayView extends RelativeLayout {

    public static int DEFAULT_LINE_COLOR = 0xffffffff;
    public static int DEFAULT_LINE_WIDTH = 4;
    public static int DEFAULT_DURATION = 1200;

    public static int item_default_LINE_COLOR = 0xfffafafa;
    public static int item_default_LINE_WIDTH = 4;


    ImageView img;
    RelativeLayout rl_size;
    TextView tv_size, tv_reload;
    public static int
            STATE_PLAY = 0,
            STATE_PAUSE = 1,
            RESET = 2;

    private boolean mIsList=false;
    /**
     * Starts as STATE_PAUSE, so a first pause call is ignored until play or reset has run.
     */
    private int mCurrentState=STATE_PAUSE;

    private int mCircleRadius, mWidth, mHeight, mCenterX, mCenterY, mDuration;
    /**
     * 前景画笔
     */
    private Paint mPaint;

    /**
     * 后景画笔
     */
    private Paint mBgPaint;

    private float mFraction = 1f;

    private RectF mRectF, mBgRectF;
    private Path mDstPath, mPath;
    private PathMeasure mPathMeasure;
    private float mPathLength;

    public PlayerPlayView(Context context) {
        super(context);
        init(context);
    }

    public PlayerPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.item_playerplayview, this);
        img = findViewById(R.id.img);
        rl_size = findViewById(R.id.rl_size);
        tv_size = findViewById(R.id.tv_size);
        tv_reload = findViewById(R.id.tv_reload);
    }

    /**
     * 是否开始播放或者停止加载缓冲
     */
    public void play(boolean isList) {
        // When already playing this returns before mIsList is updated, so a switch between list
        // and non-list mode is not applied until another state change.
        if (mCurrentState == STATE_PLAY) return;
        mIsList = isList;
        mCurrentState = STATE_PLAY;
        setVisibility(rl_size,GONE);
        setVisibility(tv_reload,GONE);
        img.setImageResource(R.drawable.player_suspended);
        //列表模式下隐藏播放按钮
        if (isList) {
            setVisibility(img,View.GONE);
        } else {
            setVisibility(img,View.VISIBLE);
        }
    }

    /**
     * 是否停止播放或者开始缓冲
     */
    public void pause(boolean isList, boolean net) {
        if (mCurrentState == STATE_PAUSE) return;
        mIsList = isList;
        mCurrentState = STATE_PAUSE;
        setVisibility(tv_reload,GONE);
        // When the size hint is shown, the method returns with the icon hidden and its image left
        // unchanged.
        if (setRlSize(net)) return;
        setVisibility(rl_size,GONE);
        setVisibility(img,View.VISIBLE);
        img.setImageResource(R.drawable.player_play);
    }

    /**
     * Shows the reload prompt alone and leaves mCurrentState as it was, so a following play, pause
     * or reset still runs unless it matches the old state.
     */
    public void error() {
        setVisibility(tv_reload,VISIBLE);
        setVisibility(rl_size,GONE);
        setVisibility(img,GONE);
    }
    /**
     * 是否重置
     */
    public void reset(boolean isList) {
        //相同模式且已重置时不再处理
        if (mIsList == isList && mCurrentState == RESET) {
            return;
        }
        mIsList = isList;
        mCurrentState = RESET;
        setVisibility(tv_reload,GONE);
        //非wifi的数据网络下显示尺寸
        if (setRlSize(!isList)) return;
        setVisibility(rl_size,GONE);
        setVisibility(img,VISIBLE);
        img.setImageResource(R.drawable.player_firstplay);
    }

    /**
     * 是否显示网络提示
     */
    boolean setRlSize(boolean net){
        // Returns true only when net is set, a data connection exists and Wi-Fi is not connected.
        // Any exception thrown by these checks yields false, so callers fall back to showing the
        // icon.
        try {
            if (net){
                //显示尺寸
                if (getContext()!=null&& NetWorkUtils.dataConnected(getContext()) && !CommonUtil.isWifiConnected(getContext())){
                    setVisibility(rl_size,VISIBLE);
                    setVisibility(img,GONE);
                    return true;
                }
            }
        }catch (Exception e){}
        return false;
    }

    private  void   setVisibility( View view, int visibility){
        // Skips the call when the visibility already matches, and ignores null views.
        if (view!=null&&view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

}
