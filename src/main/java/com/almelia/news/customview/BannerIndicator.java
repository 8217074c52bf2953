/*
 * Draws a row of page dots with one highlight dot that slides between them. generateDot builds the
 * views and must run first; moveToPosition animates the highlight and does nothing until dots
 * exist. The row and the highlight are sibling children, both vertically centred at the left edge,
 * so the highlight, added last, draws over the row.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.almelia.news.R;
import com.almelia.news.util.DensityUtil;

public class BannerIndicator extends RelativeLayout {

    private LinearLayout whiteDotLayout;
    private ImageView redDotIv;
    private int mCount;
    private AnimatorSet animatorSet;

    public BannerIndicator(Context context) {
        super(context);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void generateDot(int count) {
        if (count > 0) {
            // Old dots are cleared so a repeat call rebuilds instead of appending; a count of zero
            // or less leaves the earlier dots untouched.
            removeAllViews();
            mCount = count;
            whiteDotLayout = new LinearLayout(getContext());
            RelativeLayout.LayoutParams whiteDotLayoutLp = new LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            whiteDotLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
            whiteDotLayout.setLayoutParams(whiteDotLayoutLp);
            addView(whiteDotLayout);

            redDotIv = new ImageView(getContext());
            redDotIv.setImageResource(R.drawable.news_red_round);
            RelativeLayout.LayoutParams redDotIvLp =
                    new LayoutParams(DensityUtil.dip2px(8), DensityUtil.dip2px(8));
            redDotIvLp.addRule(RelativeLayout.CENTER_VERTICAL);
            redDotIv.setLayoutParams(redDotIvLp);
            addView(redDotIv);

            // Every dot after the first gets a 5dp left margin, so gaps fall only between dots.
            // The margins are set after addView on the same params object the view holds, so they
            // still take effect at the next layout.
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(R.drawable.news_round);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(8), DensityUtil.dip2px(6));
                imageView.setLayoutParams(lp);
                whiteDotLayout.addView(imageView);
                if (i > 0) {
                    lp.setMargins(DensityUtil.dip2px(5), 0, 0, 0);
                } else {
                    lp.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    public void moveToPosition(int position) {
        if (mCount > 0) {
            if (position < 0) {
                position = 0;
            }
            // A running animation is cancelled, and the new one starts from the highlight's
            // current x, so quick successive calls glide on from wherever the dot has reached.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();

            // Dot x values are relative to the row, which shares the highlight's left edge, so
            // they serve directly as targets. Positions wrap: with 5 dots, position 7 targets dot
            // 7 % 5 = 2.
            ObjectAnimator redDotAnim = ObjectAnimator.ofFloat(redDotIv, "x",
                    redDotIv.getX(), whiteDotLayout.getChildAt(position % mCount).getX());

            animatorSet.play(redDotAnim);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }


}
