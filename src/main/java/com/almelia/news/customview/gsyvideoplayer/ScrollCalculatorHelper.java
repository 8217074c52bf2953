/*
 * Drives autoplay for a RecyclerView feed of video items, fed by the list's scroll callbacks.
 * onScroll releases the shared player when the item playing under this helper's tag leaves the
 * visible range. When scrolling becomes idle, the first visible item holding a playId view is
 * found, and if its player is normal or in error a PlayRunnable is posted. That runnable starts
 * playback only if the player's vertical centre lies between rangeTop and rangeBottom on screen
 * and Wi-Fi is connected.
 */
package com.almelia.news.customview.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.almelia.news.R;
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter;
import com.almelia.news.util.Callback;
import com.almelia.news.util.KTDialogUtils;

public class ScrollCalculatorHelper {
    private PlayRunnable runnable;
    /**
     * Handler bound to the creating thread's looper; playVideo clears its queue before posting, so
     * at most one PlayRunnable from here is pending.
     */
    private Handler playHandler = new Handler();
    /**
     * Screen-space Y bounds, in pixels, that a player's centre must fall within for playback to
     * start.
     */
    private int rangeBottom, rangeTop;
    private int playId;
    /**
     * Compared with the manager's play tag so that only players from this list are released.
     */
    private String tag;

    public ScrollCalculatorHelper(int viewPlayId, int topViewSize, int bottomViewSize, String videoTag) {
        super();
        playId = viewPlayId;
        rangeTop = topViewSize;
        rangeBottom = bottomViewSize;
        tag = videoTag;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            //直接启动
            playVideo(recyclerView);
        }
    }

    /**
     * 查询和播放对应的组件
     *
     * @param firstVisibleItem 第一个的位置
     * @param lastVisibleItem  最后一个位置
     */
    public void onScroll(int firstVisibleItem, int lastVisibleItem, BaseRecyclerViewAdapter adapter) {
        onScrollStop(firstVisibleItem, lastVisibleItem, adapter);
    }

    /**
     * 滑动停止且有播放的情况下停止播放
     *
     * @param firstVisibleItem 第一个的位置
     * @param lastVisibleItem  最后一个位置
     */
    void onScrollStop(int firstVisibleItem, int lastVisibleItem, BaseRecyclerViewAdapter adapter) {
        // A negative play position means nothing is playing, so nothing is released.
        if (GSYVideoManager.instance().getPlayPosition() >= 0) {
            //当前播放的位置
            int position = GSYVideoManager.instance().getPlayPosition();
            //对应的播放列表TAG
            if (GSYVideoManager.instance().getPlayTag().equals(tag)
                    //当前滑动的view中是否包含正在播放的view
                    && (position < firstVisibleItem || position > lastVisibleItem)) {
                // Releasing all videos and refreshing the whole adapter resets every item's player
                // UI. For example, playing position 3 with a visible range of 5 to 9 triggers it.
                GSYVideoManager.releaseAllVideos();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 自动播放逻辑
     *
     * @param view 传入的列表
     */
    public void playVideo(RecyclerView view) {
        // Autoplay happens only on Wi-Fi; on mobile data the scan is skipped entirely.
        if (!CommonUtil.isWifiConnected(view.getContext())) {
            return;
        }
        if (view == null) {
            return;
        }
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) view.getLayoutManager();
        GSYBaseVideoPlayer gsyBaseVideoPlayer = null;
        //遍历找到是否在范围内存在view
        boolean needPlay = false;
        // Only the first visible item containing a playId view is considered. The loop breaks
        // there even when that player is already playing, so later items are never checked.
        for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
            if (layoutManager.findViewByPosition(i)==null) {
                continue;
            }

            if (layoutManager.findViewByPosition(i).findViewById(playId) != null) {
                gsyBaseVideoPlayer = layoutManager.findViewByPosition(i).findViewById(playId);
                //播放器处于初始或出错状态时才需要自动播放
                if (gsyBaseVideoPlayer.getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_NORMAL
                        || gsyBaseVideoPlayer.getCurrentPlayer().getCurrentState() == GSYVideoView.CURRENT_STATE_ERROR) {
                    needPlay = true;
                }
                break;
            }
        }
        if (gsyBaseVideoPlayer != null && needPlay) {
            runnable = new PlayRunnable(gsyBaseVideoPlayer);
            // Pending runs are dropped first, so only the most recently found player can start.
            playHandler.removeCallbacksAndMessages(null);
            playHandler.post(runnable);
        }
    }

    private void startPlayLogic(GSYBaseVideoPlayer gsyBaseVideoPlayer, Context context) {

        // Wi-Fi is checked again because the runnable executes some time after being posted, when
        // the connection may have changed.
        if (!CommonUtil.isWifiConnected(context)) {
          return;
        }

        gsyBaseVideoPlayer.startPlayLogic();

    }
    //播放器中心在参照范围内时启动播放
    private class PlayRunnable implements Runnable {
        GSYBaseVideoPlayer gsyBaseVideoPlayer;

        public PlayRunnable(GSYBaseVideoPlayer gsyBaseVideoPlayer) {
            this.gsyBaseVideoPlayer = gsyBaseVideoPlayer;
        }

        @Override
        public void run() {
            if (gsyBaseVideoPlayer != null) {
                int position[] = new int[2];
                gsyBaseVideoPlayer.getLocationOnScreen(position);

                // The test uses the player's vertical centre. For example, a top of 300 and a
                // height of 400 give 500, which starts playback for a range of 200 to 800 but not
                // for 600 to 900.
                int halfheight = gsyBaseVideoPlayer.getHeight() / 2;
                position[1] = position[1] + halfheight;

                //控制参照线中央区域，重叠部分有一半就触发
                if (position[1] < rangeTop || position[1] > rangeBottom) {
                    return;
                }
                startPlayLogic(gsyBaseVideoPlayer, gsyBaseVideoPlayer.getContext());
            }
        }
    }

    private void showWifiDialog(GSYBaseVideoPlayer gsyBaseVideoPlayer, final Activity activity){
        if (!NetworkUtils.isAvailable(activity)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_net), Toast.LENGTH_LONG).show();
            return;
        }
        KTDialogUtils.Companion.confirmDialog(activity, "没有安装微信客户端，是否现在去下载？", activity.getResources().getString(R.string.tips_not_wifi_cancel),
                activity.getResources().getString(R.string.tips_not_wifi_confirm), new Callback<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        gsyBaseVideoPlayer.startPlayLogic();
                    }
                });
    }
}
