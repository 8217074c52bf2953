/*
 * Tab host that takes part in skin switching through a background helper and filters tab changes.
 * setCurrentTab blocks index 3 unless UserUtil.isLogin(true, context) passes. It posts a
 * RefreshEvent on the default EventBus when tab 0 is chosen again while it is already current. It
 * then records the index before it hands off to the framework tab switch.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.UserUtil;

import org.greenrobot.eventbus.EventBus;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * Description 换肤用navi
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost implements SkinCompatSupportable {

    private Context mContext;
    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    private int oldIndex = 0;

    public FragmentTabHost(Context context) {
        super(context);
        init(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The helper reads the background attributes now so that later applySkin calls can reapply
     * them.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, 0);
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
    }

    @Override
    public void setCurrentTab(int index) {
        try {
            // Returning here skips super.setCurrentTab, so the visible tab and oldIndex stay as
            // they were.
            if(index == 3 && !UserUtil.isLogin(true,getContext())){
                return;
            }
            // oldIndex starts at 0, so the first call with index 0 also posts the refresh event.
            if(oldIndex == index && index == 0){
                //如果当前是首页，执行刷新操作
                EventBus.getDefault().post(new RefreshEvent(100045));
            }
            oldIndex = index;
        } catch (Exception e) {
        }
        // This runs even if the checks above threw, so an exception there does not block the
        // switch.
        try {
            super.setCurrentTab(index);
        } catch (Exception e) {
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resid);
        }
    }

}
