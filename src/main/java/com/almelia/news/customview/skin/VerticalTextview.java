/*
 * A vertically scrolling text ticker built on TextSwitcher. Each list entry slides in from below
 * while the previous one slides out upward, and a Handler moves to the next entry after a fixed
 * pause. Setup order matters: setAnimTime installs the view factory and animations,
 * setTextStillTime creates the handler, and only after that do startAutoScroll and stopAutoScroll
 * act. Both return early while the handler is null or the list is empty. Clicking the shown text
 * reports it to the OnItemClickListener, and detaching from the window drops all pending messages.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.almelia.news.R;
import com.almelia.news.util.RxUtils;

import java.util.ArrayList;

/**
 * 垂直滚动的TextSwitch
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public boolean isNeedGray = false;
    private static final int FLAG_START_AUTO_SCROLL = 0;
    private static final int FLAG_STOP_AUTO_SCROLL = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_SCROLL = 3;

    /**
     * Reported by isScroll and isPause. Only startAutoScroll and stopAutoScroll change it.
     */
    private int mScrollState = STATE_PAUSE;

    /**
     * Index of the entry last shown. -1 means none yet, so the first tick shows entry 0.
     */
    private int currentId = -1;

    private Handler handler;

    private Context mContext;
    private ArrayList<String> textList;
    private ArrayList<TextView> viewList = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        textList = new ArrayList<>();
    }

    public VerticalTextview(Context context) {
        this(context, null);
        this.mContext = context;

    }


    /**
     * 设置动画时间
     */
    public void setAnimTime(long animTime) {
        // setFactory must come before any text is shown, because TextSwitcher creates its two
        // child views through makeView at this point.
        setFactory(this);
        // The 150 offsets are in pixels. Incoming text starts 150 below, outgoing text ends 150
        // above, and both move at constant speed.
        Animation in = new TranslateAnimation(0, 0, 150, 0);
        in.setDuration(animTime);
        in.setInterpolator(new LinearInterpolator());
        Animation out = new TranslateAnimation(0, 0, 0, -150);
        out.setDuration(animTime);
        out.setInterpolator(new LinearInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 设置每条Text停留的时间
     */
    public void setTextStillTime(final long stillTime) {
        // The no-argument Handler binds to the calling thread's looper, so this should run on the
        // UI thread, where setText may be called.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLAG_START_AUTO_SCROLL:
                        if (textList.size() > 0) {
                            // Entries cycle by modulo. With three entries, currentId 0, 1, 2, 3
                            // shows entries 0, 1, 2 and then 0 again.
                            currentId++;
                            String text = textList.get(currentId % textList.size());
                            // Entries over 10 characters are cut to their first 10 plus "...", so
                            // a 12-character entry shows as 13 characters.
                            if (text.length() > 10) {
                                text = text.substring(0, 10) + "...";
                            }
                            setText(text);
                        }
                        // The message re-posts itself, so scrolling continues until a stop or a
                        // removal clears the pending tick. With an empty list it keeps ticking
                        // without changing the text.
                        handler.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, stillTime);
                        break;
                    case FLAG_STOP_AUTO_SCROLL:
                        handler.removeMessages(FLAG_START_AUTO_SCROLL);
                        break;
                }
            }
        };

    }


    /**
     * 设置显示的Text列表
     */
    public void setTextList(ArrayList<String> list) {
        // Replacing the list restarts from the first entry and stops scrolling, so startAutoScroll
        // must be called again.
        textList.clear();
        viewList.clear();
        textList.addAll(list);
        currentId = -1;
        stopAutoScroll();
    }

    /**
     * 开始滚动
     */
    public void startAutoScroll() {
        if (handler != null && textList != null && textList.size() != 0) {
            mScrollState = STATE_SCROLL;
            // Pending messages are cleared first so that repeated starts do not queue several
            // self-posting loops that would advance faster than stillTime.
            handler.removeMessages(FLAG_START_AUTO_SCROLL);
            handler.removeMessages(FLAG_STOP_AUTO_SCROLL);
            handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
        }
    }

    /**
     * 停止滚动
     */
    public void stopAutoScroll() {
        if (handler != null && textList != null && textList.size() != 0) {
            mScrollState = STATE_PAUSE;
            handler.removeMessages(FLAG_START_AUTO_SCROLL);
            handler.removeMessages(FLAG_STOP_AUTO_SCROLL);
            handler.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL);
        }
    }


    @Override
    public View makeView() {
        // The root of the item_text layout must be a SkinTextView, or this cast fails.
        SkinTextView t = (SkinTextView) LayoutInflater.from(mContext).inflate(R.layout.item_text, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        t.setLayoutParams(params);
        t.setGravity(Gravity.CENTER);
        t.setMaxLines(1);
        t.isReDrawables = true;
        t.setClickable(true);
        // The listener receives the displayed text. For a long entry this is the truncated form
        // ending in "...", not the original list entry.
        RxUtils.rxClick(t, new RxUtils.OnClickInterf() {
            @Override
            public void onViewClick(View view) {
                if (itemClickListener != null) {
                    if (textList.size() > 0) {
                        TextView textView = (TextView) view;
                        CharSequence cs = textView.getText();
                        itemClickListener.onItemClick((String) cs);
                    }
                }
            }
        });
        viewList.add(t);
        return t;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 是否正在滚动
     */
    public boolean isScroll() {
        if (mScrollState == STATE_SCROLL) {
            return true;
        }
        return false;
    }

    /**
     * 是否处于暂停
     */
    public boolean isPause() {
        if (mScrollState == STATE_PAUSE) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing every pending message stops the self-posting loop once the view leaves the
        // window. mScrollState is left unchanged.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }
}
