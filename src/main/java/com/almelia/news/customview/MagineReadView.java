/*
 * Lays out one magazine page from Vcread data as absolutely positioned children of a FrameLayout.
 * addBgImg must be called first: it derives the scale factors from the background's design size,
 * and addText, addFocus and addVideo multiply every x, y, width and height by them. Before that
 * both factors are 0, so elements collapse to zero size at the origin. pauseVideo and playVidoe
 * act only on the video added last.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Model.MagzinePackage;
import com.almelia.news.Model.Vcread;
import com.almelia.news.R;
import com.almelia.news.meizhu.StatusBarProxy;
import com.almelia.news.util.DensityUtil;

public class MagineReadView extends FrameLayout {

    ImageView bgImgView;
    MyVideoView myVideoView;
    String videoPath;
    /**
     * Offsets added to every element position; both stay 0 here.
     */
    int yOffset = 0;
    int xOffset = 0;

    public MagineReadView(Context context) {
        super(context);
    }

    public MagineReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagineReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void pauseVideo() {
        if (myVideoView != null)
            myVideoView.stopPlayback();
    }


    public void playVidoe() {
        if (myVideoView != null) {
            myVideoView.setVideoPath(videoPath);
            myVideoView.startPlay();
        }
    }

    float scaleX;
    float scaleY;

    public void addBgImg(Vcread.BgImg bgImg, String path) {
        int width = GlobleData.screenWidth;
        // The background is stretched over the full screen width and the height left after the
        // status bar and a 48dp strip. Example: a 1080 by 1920 screen with a 60px status bar and
        // dip2px(48) of 144 leaves 1716px; a 540 by 858 background then gives scaleX 2 and scaleY
        // 2, so a text box at x 10 with width 100 lands at x 20 with width 200.
        scaleX = GlobleData.screenWidth * 1.0f / bgImg.getWidth();
        int height = GlobleData.screenHeight - StatusBarProxy.getStatusBarHeight(getContext()) - DensityUtil.dip2px(48);
        scaleY = height * 1.0f / bgImg.getHeight();
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(width, height);
        imageView.setLayoutParams(lp);
        imageView.setX(bgImg.getX() * scaleX + xOffset);
        imageView.setY(bgImg.getY() * scaleY + yOffset);
        ImageLoader.getInstance().displayImage("file://" + path + "/" + bgImg.getSrc(), imageView);

        addView(imageView);
    }

    public void addText(Vcread.Text text) {
        ScrollView scrollView = new ScrollView(getContext());
        int width = (int) (text.getWidth() * scaleX);
        int height = (int) (text.getHeight() * scaleY);
        LayoutParams lp = new LayoutParams(width, height);
        scrollView.setLayoutParams(lp);
        scrollView.setX(text.getX() * scaleX + xOffset);
        scrollView.setY(text.getY() * scaleY + yOffset);

        TextView textView = new TextView(getContext());
        LayoutParams textViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(textViewLp);
        textView.setText(text.getContent());
        // Colours come with a "0x" prefix, which becomes "#" so Color.parseColor accepts them, for
        // example "0xFF3300" becomes "#FF3300". The font size is applied as sp without scaling.
        String color = text.getFont_color().replace("0x", "#");
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.getFont_size());

        scrollView.addView(textView);
        addView(scrollView);
    }

    public void addFocus(Vcread.Focus focus, ViewPager viewPager, MagzinePackage magzinePackage) {
        FocusView focusView = new FocusView(getContext());
        int width = (int) (focus.getWidth() * scaleX);
        int height = (int) (focus.getHeight() * scaleY);
        LayoutParams lp = new LayoutParams(width, height);
        focusView.setLayoutParams(lp);
        focusView.setX(focus.getX() * scaleX + xOffset);
        focusView.setY(focus.getY() * scaleY + yOffset);
        focusView.setFocusDestination(focus, viewPager, magzinePackage);
        addView(focusView);
    }

    public void addVideo(Vcread.VcreadVideo video, MagzinePackage magzinePackage, int page, int vpCurPos) {
        myVideoView = (MyVideoView) LayoutInflater.from(getContext()).inflate(R.layout.my_video_view, null);
        int width = (int) (video.getWidth() * scaleX);
        int height = (int) (video.getHeight() * scaleY);
        LayoutParams lp = new LayoutParams(width, height);
        myVideoView.setLayoutParams(lp);
        myVideoView.setX(video.getX() * scaleX + xOffset);
        myVideoView.setY(video.getY() * scaleY + yOffset);
        addView(myVideoView);
        // The path is kept so playVidoe can set it again before each start; playback begins at
        // once only when this page is the pager's current position.
        videoPath = "file://" + magzinePackage.getSavePath() + "/" + video.getFileName();
        myVideoView.setVideoPath(videoPath);
        if (page == vpCurPos) {
            playVidoe();
        }
    }

}
