/*
 * A relative layout that lays a centered loading indicator over its own content. addLoadingView
 * builds the overlay once, keeps it in loadingLayoutBase and on later calls only makes it visible
 * again, so repeated calls never stack a second overlay. removeLoadingView hides that same
 * instance. The boolean passed on each call shows or hides the loadingTip child.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.almelia.news.R;

import skin.support.widget.SkinCompatRelativeLayout;

public class AddLoadingViewLayout extends SkinCompatRelativeLayout {
    /**
     * Stays null until the first addLoadingView call, and removeLoadingView does nothing while it
     * is null.
     */
    private FrameLayout loadingLayoutBase;

    public AddLoadingViewLayout(Context context) {
        super(context);
    }

    public AddLoadingViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddLoadingViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Shows the centered loading view, creating it on first use.
     */
    public void addLoadingView(boolean isEnabled) {
        // On the first call this builds the container with the loading_bg background, sizes it to
        // its content and centers it in this layout with CENTER_IN_PARENT.
        if (loadingLayoutBase == null) {
            loadingLayoutBase = new FrameLayout(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loadingLayoutBase.setBackgroundResource(R.drawable.loading_bg);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayoutBase.setLayoutParams(layoutParams);

            // The layout is inflated with a null parent, so its root layout attributes are
            // replaced by the wrap-content, centered FrameLayout params set below.
            View loading = LayoutInflater.from(getContext()).inflate(R.layout.view_loading, null);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.CENTER;

            loading.setLayoutParams(layoutParams1);

            loadingLayoutBase.addView(loading);

            // addView appends the overlay after the existing children, so it draws above them
            // unless z-ordering says otherwise.
            addView(loadingLayoutBase);
        } else {
            loadingLayoutBase.setVisibility(VISIBLE);
        }
        // Any exception from looking up or toggling loadingTip is swallowed, for example when the
        // inflated layout has no such id, and the overlay stays visible either way.
        try{
            if(isEnabled)
                loadingLayoutBase.findViewById(R.id.loadingTip).setVisibility(VISIBLE);
            else{
                loadingLayoutBase.findViewById(R.id.loadingTip).setVisibility(GONE);
            }
        }catch (Exception e){

        }

    }


    /**
     * Hides the loading view if it was created.
     */
    public void removeLoadingView() {
        if (loadingLayoutBase != null) {
            loadingLayoutBase.setVisibility(GONE);
        }
    }

}
