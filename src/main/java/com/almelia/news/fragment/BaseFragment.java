/*
 * Builds a fragment's view in a fixed order: getRootView inflates it, getViews looks up child
 * views, then bindListener attaches handlers.
 */
package com.almelia.news.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends StatedFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getRootView(inflater);
        getViews(view);
        bindListener();
        return view;
    }

    abstract View getRootView(LayoutInflater inflater);

    @Override
    protected void onFirstTimeLaunched() {
        // Subclass loading in getData runs before the parent's first-launch handling.
        getData();
        super.onFirstTimeLaunched();
    }

    abstract void getViews(View rootView);

    abstract void bindListener();

    abstract void getData();
}
