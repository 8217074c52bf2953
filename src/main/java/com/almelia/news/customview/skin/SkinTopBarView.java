/*
 * A RelativeLayout whose background follows the active skin and whose child views (left icon and
 * text, title, right icon and text) are set through chained setters. init creates the background
 * helper from the layout attributes. applySkin re-applies the background, and
 * setBackgroundResource records the new resource with the helper. The child fields are filled in
 * onFinishInflate, so every setter relies on inflation having finished with those ids present.
 * Each setter returns this so calls can be chained.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.lib.R;
import com.almelia.news.util.RxUtils;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinTopBarView extends RelativeLayout implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    private ImageView leftIv;
    private ImageView rightIv;
    private TextView leftTv;
    private TextView rightTv;
    private TextView middleTv;
    public SkinTopBarView(Context context) {
        super(context);
        init(null, 0);
    }

    public SkinTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(attrs, 0);
    }

    public SkinTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Creates the helper that reads the background attributes and later re-resolves the background
     * for the active skin. defStyle is passed on so that style defaults are honoured.
     */
    private void init(AttributeSet attrs, int defStyle) {
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyle);
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
    }

    /**
     * Records the resource id with the helper so that applySkin can reload it under another skin.
     * The null check covers any call made before init has assigned the helper.
     */
    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    /**
     * The lookups run before super.onFinishInflate, so anything triggered there already sees the
     * fields. An id missing from the inflated layout leaves its field null, and the setter using
     * that field then throws a NullPointerException.
     */
    @Override
    protected void onFinishInflate() {
        leftIv = (ImageView) findViewById(R.id.back);
        middleTv = (TextView) findViewById(cn.smssdk.R.id.title);
        rightIv = (ImageView) findViewById(com.almelia.news.R.id.right_icon);
        rightTv = (TextView) findViewById(com.almelia.news.R.id.right_text);
        leftTv=(TextView)findViewById(com.almelia.news.R.id.left_text);
        super.onFinishInflate();

    }

    public SkinTopBarView setLeftText(String text) {
        leftTv.setText(text);
        return this;
    }

    /**
     * state is a View visibility constant (VISIBLE, INVISIBLE or GONE) and is passed to
     * setVisibility unchanged.
     */
    public SkinTopBarView setLeftTextVisible(int state) {
        leftTv.setVisibility(state);
        return this;
    }

    /**
     * Click handling goes through RxUtils.rxClick on the left text view, and the other clickable
     * children below use the same pattern.
     */
    public SkinTopBarView setLeftTextClicklistener(RxUtils.OnClickInterf clicklistener){
        RxUtils.rxClick(leftTv,clicklistener);
        return this;
    }

    public SkinTopBarView setLeftIcon(int id){
        leftIv.setImageResource(id);
        return this;
    }

    public SkinTopBarView setLeftIconClickLisener(RxUtils.OnClickInterf clickLisener){
        RxUtils.rxClick(leftIv,clickLisener);
        return this;
    }

    public SkinTopBarView setLeftIconVisible(int state) {
        leftIv.setVisibility(state);
        return this;
    }

    public SkinTopBarView setTitle(String title) {
        middleTv.setText(title);
        return this;
    }

    public SkinTopBarView setRightIcon(int id) {
        rightIv.setImageResource(id);
        return this;
    }

    public SkinTopBarView setRightIconVisible(int state) {
        rightIv.setVisibility(state);
        return this;
    }

    public SkinTopBarView setRightIconClicklistener(RxUtils.OnClickInterf clickLisener){
        RxUtils.rxClick(rightIv,clickLisener);
        return this;
    }

    public SkinTopBarView setRightText(String text){
        rightTv.setText(text);
        return this;
    }

    public SkinTopBarView setRightTextVisible(int state) {
        rightTv.setVisibility(state);
        return this;
    }

    public SkinTopBarView setRightTextClicklistener(RxUtils.OnClickInterf clickLisener){
        RxUtils.rxClick(rightTv,clickLisener);
        return this;
    }
}
