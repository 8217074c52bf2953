/*
 * An empty-state view with an icon and a text. Both children are found by id in onFinishInflate,
 * so the view must be inflated from a layout before its setters are used.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelia.news.R;

public class NoView extends RelativeLayout {
    ImageView icon;
    TextView text;

    public NoView(Context context) {
        super(context);
    }

    public NoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        icon = (ImageView) findViewById(R.id.icon);
        text = (TextView) findViewById(R.id.text);
        super.onFinishInflate();
    }

    /**
     * Returns this so setIcon and setText can be chained.
     */
    public NoView setIcon(int res) {
        icon.setImageResource(res);
        return this;
    }

    public NoView setText(String t) {
        text.setText(t);
        return this;
    }
}
