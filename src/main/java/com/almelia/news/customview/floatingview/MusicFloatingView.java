/*
 * Floating player panel with two forms, a full bar (view_01) and a small form (view_02).
 * Collapsing slides view_01 left by the screen width over 200 ms, then swaps it for view_02. A tap
 * on img_hidemini slides view_01 back and schedules the next collapse. postShowMiniView works as a
 * restartable timer, so each interaction pushes the collapse further back. Cover and progress are
 * written to both image and progress pairs.
 */
package com.almelia.news.customview.floatingview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.customview.skin.StoryDetailProgress;
import com.almelia.news.model.Music;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.RxUtils;

/**
 * 音乐悬浮窗
 */

public class MusicFloatingView extends BaseFloatingView implements RxUtils.OnClickInterf, View.OnTouchListener {
    private View img_hidemini, view_01, view_02;
    private StoryDetailProgress progress01, progress02;
    private ImageView img_cover01, img_cover02;
    private TextView tv_title;
    private ImageView img_pause, img_close;
    /**
     * Milliseconds the full bar stays up after an interaction before collapsing.
     */
    private int delayedHide = 1500;
    /**
     * Movement limit for a tap on img_hidemini; the constructor replaces it with the dp_10
     * dimension in pixels.
     */
    private float maxL = 50;
    private boolean isClick = true;

    public MusicFloatingView(Context context) {
        this(context, R.layout.float_layout);
    }

    public MusicFloatingView(Context context, int layoutId) {
        super(context, null);
        maxL = getResources().getDimension(R.dimen.dp_10);
        // marginBottom, from the base class, is read by FloatingViewManager when placing the view.
        marginBottom = getResources().getDimension(R.dimen.dp_65);
        inflate(context, layoutId, this);
        img_hidemini = findViewById(R.id.img_hidemini);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_pause = (ImageView) findViewById(R.id.img_pause);
        tv_title = (TextView) findViewById(R.id.tv_title);
        view_01 = findViewById(R.id.view_01);
        view_02 = findViewById(R.id.view_02);
        img_cover01 = (ImageView) findViewById(R.id.img_cover01);
        img_cover02 = (ImageView) findViewById(R.id.img_cover02);
        progress01 = (StoryDetailProgress) findViewById(R.id.progress01);
        progress02 = (StoryDetailProgress) findViewById(R.id.progress02);
        img_hidemini.setOnTouchListener(this);
        // Starts fully off-screen to the left, which is the collapsed position of view_01.
        view_01.setTranslationX(-mScreenWidth);
        RxUtils.rxClick(view_01,this);
        RxUtils.rxClick(img_pause,this);
        RxUtils.rxClick(img_close,this);
    }

    public void setData(Music music) {
        // A null music throws here; the caller in FloatingViewManager catches it.
        ImageLoader.getInstance().displayImage(music.coverUrl, img_cover01, NewsApplication.circleNoDisplayerOptions);
        ImageLoader.getInstance().displayImage(music.coverUrl, img_cover02, NewsApplication.circleNoDisplayerOptions);
        tv_title.setText(music.articleTitle);
    }

    public void setProgress(int progress) {
        progress01.setProgress(progress);
        progress02.setProgress(progress);
    }

    public void setMusicState(int musicState) {
        if (musicState == 3 || musicState == 4) {
            img_pause.setImageResource(R.drawable.musicsfloatview_pause);
        } else {
            img_pause.setImageResource(R.drawable.musicsfloatview_play);
        }
    }

    ObjectAnimator hideMiniAnimator;
    Animator.AnimatorListener hideMiniListener;

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.view_01) {
            ActUtil.startMusicAct(getContext());
            // Opening the music screen also schedules a collapse after 1500 ms.
            postShowMiniView(1500);
        } else if (id == R.id.img_close) {
            FloatingViewManager.close(getContext());
        } else if (id == R.id.img_pause) {
            NewsApplication.instance.getMusicManger().playOrPause();
            postShowMiniView(delayedHide);
        }
    }

    /**
     * 隐藏mini视图
     */
    private void hideMiniView() {
        // Runs only from the small form and only when no expand animation is running, so repeated
        // taps don't restart it.
        if (view_02.getVisibility() != GONE && (hideMiniAnimator == null || !hideMiniAnimator.isRunning())) {
            if (hideMiniAnimator != null) {
                hideMiniAnimator.cancel();
                hideMiniAnimator = null;
            }
            if (hideMiniListener == null) {
                hideMiniListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The swap happens at the start, so view_01 is visible while it slides in
                        // from the left.
                        view_02.setVisibility(GONE);
                        view_01.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each completed expand re-arms the collapse timer, so the full bar shows
                        // for delayedHide ms unless touched again.
                        postShowMiniView(delayedHide);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };
            }
            hideMiniAnimator = ObjectAnimator.ofFloat(view_01, "translationX", view_01.getTranslationX(), 0);
            hideMiniAnimator.setDuration(200);
            hideMiniAnimator.addListener(hideMiniListener);
            hideMiniAnimator.start();
        }
    }

    ObjectAnimator showMiniAnimator;
    Animator.AnimatorListener showMiniListener;
    Runnable showMiniRunnable;

    public void postShowMiniView(int delay) {
        try {
            // Any pending collapse is cancelled first. A call at 0 ms and another at 1000 ms, both
            // with 1500, therefore collapse at 2500 ms.
            if (showMiniRunnable != null)
                removeCallbacks(showMiniRunnable);
        } catch (Exception e) {
        }
        // Nothing is scheduled if the view is already small or mid-collapse.
        if (view_02.getVisibility() != VISIBLE && (showMiniAnimator == null || !showMiniAnimator.isRunning())) {
            postDelayed(showMiniRunnable = new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the delay ends, since the state may have changed in the
                    // meantime.
                    if (view_02.getVisibility() == VISIBLE || (showMiniAnimator != null && showMiniAnimator.isRunning()))
                        return;
                    if (showMiniAnimator != null) {
                        showMiniAnimator.cancel();
                        showMiniAnimator = null;
                    }
                    if (showMiniListener == null) {
                        showMiniListener = new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                view_02.setVisibility(View.GONE);
                                view_01.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // view_02 replaces view_01 only once the slide has finished.
                                view_02.setVisibility(View.VISIBLE);
                                view_01.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        };
                    }
                    // Slides from wherever view_01 is now, so a bar caught partway still ends at
                    // -mScreenWidth.
                    showMiniAnimator = ObjectAnimator.ofFloat(view_01, "translationX", view_01.getTranslationX(), -mScreenWidth);
                    showMiniAnimator.setDuration(200);
                    showMiniAnimator.addListener(showMiniListener);
                    showMiniAnimator.start();
                }
            }, delay);
        }
    }

    private float touchX;
    private float touchY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Each event is also passed to this view's own onTouchEvent, so the touch handling
                // there sees gestures that begin on the handle.
                onTouchEvent(event);
                isClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchEvent(event);
                // Moving more than maxL on either axis, in raw screen pixels, turns the gesture
                // into a drag. With maxL 30, going from (100, 200) to (100, 230) is still a tap;
                // going to (100, 231) is not.
                if (isClick && (Math.abs(event.getRawX() - touchX) > maxL || Math.abs(event.getRawY() - touchY) > maxL))
                    isClick = false;
                break;
            case MotionEvent.ACTION_UP:
                onTouchEvent(event);
                if (isClick) {
                    // Only a tap expands the full bar; a drag leaves the form unchanged.
                    hideMiniView();
                }
                break;
        }
        // Returns true so the handle keeps receiving the rest of the gesture.
        return true;
    }
}
