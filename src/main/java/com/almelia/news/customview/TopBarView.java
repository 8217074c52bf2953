/*
 * A title bar with left and right icons, left and right texts and a middle title. The child views
 * are found by id in onFinishInflate. Every setter changes one child and returns this, so calls
 * can be chained, for example setTitle(...).setLeftIconVisible(View.GONE).
 */
package com.almelia.news.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelia.news.R;

public class TopBarView extends RelativeLayout {
    private ImageView leftIv;
    private TextView middleTv;
    private ImageView rightIv;
    private TextView rightTv;
    private TextView leftTv;

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * The setters use these fields without checking for null, so the layout must contain every one
     * of these ids.
     */
    @Override
    protected void onFinishInflate() {
        leftIv = (ImageView) findViewById(R.id.back);
        middleTv = (TextView) findViewById(R.id.title);
        rightIv = (ImageView) findViewById(R.id.rigth_img);
        rightTv = (TextView) findViewById(R.id.right_text);
        leftTv = (TextView) findViewById(R.id.left_text);
        super.onFinishInflate();
    }

    public TopBarView setLeftText(String text) {
        leftTv.setText(text);
        return this;
    }

    /**
     * Takes one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
     */
    public TopBarView setLeftTextVisible(int visible) {
        leftTv.setVisibility(visible);
        return this;
    }

    public TopBarView setLeftTextClicklistener(OnClickListener listener) {
        leftTv.setOnClickListener(listener);
        return this;
    }

    public TopBarView setLeftIcon(int resId) {
        leftIv.setImageResource(resId);
        return this;
    }

    /**
     * Replaces any earlier listener on the left icon; pass null to drop it.
     */
    public TopBarView setLeftIconClickLisener(OnClickListener listener) {
        leftIv.setOnClickListener(listener);
        return this;
    }

    public TopBarView setLeftIconVisible(int visible) {
        leftIv.setVisibility(visible);
        return this;
    }

    public TopBarView setTitle(String title) {
        middleTv.setText(title);
        return this;
    }

    public TopBarView setTitleVisible(int visible) {
        middleTv.setVisibility(visible);
        return this;
    }

    public TopBarView setRightIcon(int resId) {
        rightIv.setImageResource(resId);
        return this;
    }

    /**
     * Uses the same visibility constants as the other visibility setters; right icon and right
     * text are shown or hidden separately.
     */
    public TopBarView setRightIconVisible(int visible) {
        rightIv.setVisibility(visible);
        return this;
    }

    public TopBarView setRightIconClicklistener(OnClickListener listener) {
        rightIv.setOnClickListener(listener);
        return this;
    }

    public TopBarView setRightText(String text) {
        rightTv.setText(text);
        return this;
    }

    public TopBarView setRightTextVisible(int visible) {
        rightTv.setVisibility(visible);
        return this;
    }

    /**
     * Replaces any earlier listener on the right text, in the same way as the other click setters.
     */
    public TopBarView setRightTextClicklistener(OnClickListener listener) {
        rightTv.setOnClickListener(listener);
        return this;
    }
}
