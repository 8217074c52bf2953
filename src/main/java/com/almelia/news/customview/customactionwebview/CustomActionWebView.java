/*
 * Replaces the WebView's text-selection menu with custom titles and sends a tapped title through
 * page JavaScript back to a Java listener. On API 31 and later the view starts its own ActionMode
 * callback and rebuilds the menu in onPrepareActionMode. Below that, the system creates the mode
 * and resolveActionMode rewrites its menu. A tap runs getSelectedTextData in the page, and a reply
 * can only come back through the selectTextInterface bridge that linkJSInterface registers.
 * setWebAction wires up the built-in copy, share and note actions.
 */
package com.almelia.news.customview.customactionwebview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.almelia.news.customview.T;
import com.almelia.news.ui.activity.ReadActivity;
import com.almelia.news.util.Callback;
import com.almelia.news.util.MobclickAgentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：自定义ActionMode
 */

public class CustomActionWebView extends WebView {
    /**
     * Current selection mode, kept so releaseAction can finish it.
     */
    ActionMode mActionMode;
    List<String> mActionList = new ArrayList<>();
    ActionSelectListener mActionSelectListener;

    public boolean isCanShow = true;

    public CustomActionWebView(Context context) {
        super(context);
    }

    public CustomActionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomActionWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 解析自定义菜单
     */
    private ActionMode resolveActionMode(ActionMode mode) {
        // A null mode is passed through unchanged.
        if (mode != null) {
            Menu menu = mode.getMenu();
            mActionMode = mode;
            // The system's own items are dropped so only the custom titles appear. The listeners
            // set below handle taps directly instead of the original callback.
            menu.clear();
            for (int i = 0; i < mActionList.size(); i++) {
                menu.add(mActionList.get(i));
            }
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        getSelectedData(item.getTitle().toString());
                        return true;
                    }
                });
            }
        }
        mActionMode = mode;
        return mActionMode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Type 0 is ActionMode.TYPE_PRIMARY, so the one-argument form follows the same path as the
        // typed one.
        return startActionMode(callback, 0);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback originalCallback, int type) {
        // From API 31 the original callback is ignored and CustomCallback drives the mode, so the
        // page-dimming step below only runs on older versions.
        if (Build.VERSION.SDK_INT >= 31) {
            getParent();
            return startActionModeForChild(CustomActionWebView.this, new CustomCallback(), type);
        }
        try {
            if (getContext() != null && getContext() instanceof ReadActivity) {
                ((ReadActivity) getContext()).setPageViewAlpha(0f);
            }
        } catch (Exception e) {
        }
        // With no custom titles the system mode is returned untouched; otherwise its menu is
        // rewritten.
        if (mActionList == null || mActionList.size() == 0) {
            return super.startActionMode(originalCallback, type);
        } else {
            return resolveActionMode(super.startActionMode(originalCallback, type));
        }
    }

    private class CustomCallback extends ActionMode.Callback2 {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is rebuilt each time the mode is prepared, so changes to mActionList appear
            // the next time it is prepared.
            menu.clear();
            for (int i = 0; i < mActionList.size(); i++) {
                menu.add(mActionList.get(i));
            }
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        getSelectedData(item.getTitle().toString());
                        return true;
                    }
                });
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            getSelectedData(item.getTitle().toString());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }

        @Override
        public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
            if (view != null) {
                // The selection is reported as the rectangle from the view origin to the last
                // ACTION_UP point; a lift at (320, 540) gives (0, 0, 320, 540).
                outRect.set(0, 0, x, y);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    private int x;
    private int y;

    /**
     * 记录划词时触摸区域的坐标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x = (int) event.getX();
            y = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭ActionMode
     */
    public void releaseAction() {
        try {
            if (mActionMode != null) {
                // Clears the page's selection as well as closing the menu.
                loadUrl("javascript:window.getSelection().empty()");
                mActionMode.finish();
                mActionMode = null;
            }
        } catch (Exception e) {
        }
    }

    private void getSelectedData(String actionTitle) {
        // The title is inserted as a single-quoted JavaScript string, and the loaded page must
        // define getSelectedTextData. Text comes back through ActionSelectInterface.callback only
        // if the page calls the bridge.
        loadUrl("javascript:getSelectedTextData('" + actionTitle + "')");
    }

    public void linkJSInterface() {
        // Exposes ActionSelectInterface to page scripts as selectTextInterface;
        // addJavascriptInterface takes effect for pages loaded after this call.
        this.addJavascriptInterface(new ActionSelectInterface(this), "selectTextInterface");
    }

    /**
     * The note title is offered only when onNote is given. The titles also serve as the keys
     * matched in the listener below.
     */
    public void setWebAction(Activity activity, Callback<String> onShare, Callback<String> onNote) {
        List<String> list = new ArrayList<>();
        list.add("拷贝");
        list.add("分享书签");
        if(onNote != null){
            list.add("写笔记");
        }
        setActionList(list);
        setActionSelectListener(new ActionSelectListener() {
            @Override
            public void onClick(String qmActionTitle, String qmActionText) {
                // Bridge calls arrive off the UI thread, so the work is moved to the activity's UI
                // thread before it touches views or the clipboard.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if ("拷贝".equals(qmActionTitle)) {
                                releaseAction();
                                ClipData cd = ClipData.newPlainText("Label", qmActionText);
                                //获得系统的剪贴板类并把ClipData对象传递给剪贴板。
                                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(cd);
                                T.showBlackMessage(activity, "已拷贝到剪贴板");
                                MobclickAgentUtils.mobclick_articledetails_copy(activity);
                            } else if ("分享书签".equals(qmActionTitle)) {
                                releaseAction();
                                // Selections over 2000 characters are refused with a message and
                                // never reach onShare; the menu has already been released by then.
                                if (qmActionText != null && qmActionText.length() > 2000) {
                                    T.showBlackMessage(activity, "书签不得超过2000字哦~");
                                    return;
                                }
                                if (onShare != null) {
                                    onShare.call(qmActionText);
                                }
                            } else if ("写笔记".equals(qmActionTitle)) {
                                Log.d("--------------", "run: " + qmActionTitle + "---" + qmActionText);
                                // The note action runs the page's lineAdd script and, unlike copy
                                // and share, keeps the selection mode open.
                                loadUrl("javascript:lineAdd()");
                                if(onNote != null){
                                    onNote.call(qmActionText);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }


    public void setActionList(List<String> mActionList) {
        // The list is stored by reference, so later edits by the caller change the next menu
        // built.
        this.mActionList = mActionList;
    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener) {
        this.mActionSelectListener = actionSelectListener;
    }

    public void dismissAction() {
        releaseAction();
    }
}
