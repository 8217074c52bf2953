/*
 * A full-screen bottom dialog for reordering channel tabs in a four-column grid, dragged through
 * an ItemTouchHelper. setData must run before any drag or close, because channelList is only
 * assigned there. It also records the starting id order as a comma-joined string. Edit mode comes
 * from the edit button or a long press, and switchEditStatus pushes that mode into every
 * ChannelItem. Closing outside edit mode rebuilds the id order and calls tabChangeCallback only
 * when the order differs. The same close step also dismisses the dialog.
 */
package com.almelia.news.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almelia.news.R;
import com.almelia.news.model.ChannelItem;
import com.almelia.news.ui.adapter.TabEditAdapter;
import com.almelia.news.ui.viewholder.TabEditViewHolder;
import com.almelia.news.util.Callback;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabEditDialog extends Dialog implements RxUtils.OnClickInterf {

    private TextView mTvEdit;
    private TextView mTvTips;
    private ImageView mIvClose;
    private RecyclerView recyclerView;

    private TabEditAdapter tabEditAdapter;
    private List<ChannelItem> channelList;

    /**
     * Shared by the edit button, the long-press hook and the close paths; closing is ignored while
     * this is true.
     */
    private boolean isEditing = false;


    /**
     * Holds the id signature from setData, such as "1,5,3,", and getTabOrder compares against it.
     */
    private StringBuffer sbTemp = new StringBuffer();
    private Callback<List<Integer>> tabChangeCallback;
    private Callback<ChannelItem> callback;
    /**
     * The layout position of the item being dragged, or -1 when none. switchEditStatus skips that
     * position so the held item is not rebound mid-drag.
     */
    private int currentSelectPosition = -1;


    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        /**
         * 设置拖拽的方向
         * getLayoutManager()的结果：
         * grid可以传上下左右，
         * 线性布局传上下
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only items whose isEdit is 0 can be dragged. For them the position is recorded, and
            // the drag directions follow the layout manager: all four for a grid, up and down for
            // a linear layout, none otherwise. Swiping is disabled by the 0 swipe flags.
            int position = viewHolder.getLayoutPosition();
            if (channelList.get(position).isEdit == 0) {
                //设置上下左右
                currentSelectPosition = position;
                return makeMovementFlags(recyclerView.getLayoutManager() instanceof GridLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        : (recyclerView.getLayoutManager() instanceof LinearLayoutManager ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0), 0);
            } else {
                return position;
            }
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            //获得拖拽的item的位置和目标位置
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Any move from or onto position 0 is ignored, which keeps the first tab pinned in
            // place.
            if (fromPosition != 0 && toPosition != 0) {
                // Adjacent swaps shift the dragged item one slot at a time. For example, moving
                // from 2 to 5 swaps (2,3), (3,4) and (4,5): the item lands at 5 and the items
                // formerly at 3 to 5 each move back one.
                if (fromPosition < toPosition) {
                    // 向后拖動
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(channelList, i, i + 1);
                    }
                } else {
                    // 向前拖動
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(channelList, i, i - 1);
                    }
                }
                tabEditAdapter.notifyItemMoved(fromPosition, toPosition);
            }

            // Returns true even when the move was skipped for position 0.
            return true;
        }

        // Besides allowing long-press drags, this check is a hook: ItemTouchHelper consults it on
        // a long press, so a long press while not editing switches into edit mode first.
        @Override
        public boolean isLongPressDragEnabled() {
            //当长按item的时候，允许其拖拽
            //切换编辑状态
            if (!isEditing) {
                switchEditStatus();
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        // Assumes every holder is a TabEditViewHolder; its own animation is paused before the item
        // scales up to 1.1 in both axes over 20 ms.
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // 当item被选中的时候调用（拖拽或者滑动）
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                ((TabEditViewHolder) viewHolder).pauseAnim();
                //放大动画
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleX", 1f, 1.1f);
                animatorX.setDuration(20);
                animatorX.start();
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewHolder.itemView, "scaleY", 1f, 1.1f);
                animatorY.setDuration(20);
                animatorY.start();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // The scale is reset here because the grab animation in onSelectedChanged leaves it at
            // 1.1. A full refresh then rebinds all items after the drag, and the drag marker goes
            // back to -1.
            super.clearView(recyclerView, viewHolder);
            //拖拽结束后恢复大小并刷新
            viewHolder.itemView.setScaleX(1.0f);
            viewHolder.itemView.setScaleY(1.0f);
            tabEditAdapter.notifyDataSetChanged();
            currentSelectPosition = -1;
        }
    });


    /**
     * callback goes to the adapter for item taps, and tabChangeCallback receives the new id order
     * on close.
     */
    public TabEditDialog(@NonNull Context context, int themeResId, Callback<ChannelItem> callback, Callback<List<Integer>> tabChangeCallback) {
        super(context, R.style.ReleaseWorkTypeDialog);
        this.callback = callback;
        this.tabChangeCallback = tabChangeCallback;
        init(context);
    }

    /**
     * Lets a caller implement dataChanged instead of call; the default call forwards the id list
     * unchanged.
     */
    public interface OnDataChangedListener extends Callback<List<Integer>> {
        void dataChanged(List<Integer> idList);

        @Override
        default void call(List<Integer> idList) {
            dataChanged(idList);
        }
    }

    public TabEditDialog(@NonNull Context context,Callback<ChannelItem> callback, Callback<List<Integer>> tabChangeCallback) {
        this(context, 0, callback, tabChangeCallback);
    }


    public void init(Context context) {
        //用户可以点击后退键关闭Dialog:
        setCancelable(true);
        //用户可以点击外部关闭Dialog:
        setCanceledOnTouchOutside(true);
        // 获取Dialog布局
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.tab_edit_dialog_layout, null);
        mTvEdit = mView.findViewById(R.id.tv_edit);
        mTvTips = mView.findViewById(R.id.tv_tips);
        mIvClose = mView.findViewById(R.id.iv_close);
        recyclerView = mView.findViewById(R.id.recycleview);

        // Four columns, so getMovementFlags takes its grid branch and allows drags in all four
        // directions.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        tabEditAdapter = new TabEditAdapter(context, callback);
        recyclerView.setAdapter(tabEditAdapter);

        helper.attachToRecyclerView(recyclerView);

        // 设置Dialog的布局
        setContentView(mView);

        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        //设置Dialog的宽高为充满全屏
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is the screen height plus 20 dp, in pixels from ViewUtils.
        mLayoutParams.height = ViewUtils.getScreenHeight(context) + ViewUtils.dip2px(context, 20);
        //设置Dialog从窗体底部弹出
        mLayoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(mLayoutParams);


        RxUtils.rxClick(mTvEdit, this);
        RxUtils.rxClick(mIvClose, this);
    }

    /**
     * The list is stored by reference, so drags reorder the caller's list in place. Null entries
     * are left out of the signature.
     */
    public void setData(List<ChannelItem> selectChannel) {
        channelList = selectChannel;

        sbTemp.setLength(0);
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i) != null) {
                sbTemp.append(channelList.get(i).id);
                sbTemp.append(",");
            }
        }
        tabEditAdapter.setDatas(channelList);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit: {
                switchEditStatus();
                break;
            }
            case R.id.iv_close: {
                // While editing, or with no tabChangeCallback, the close button does nothing at
                // all, including not dismissing.
                if (tabChangeCallback != null && !isEditing) {
                    getTabOrder();
                }
                break;
            }
        }
    }

    /**
     * Builds the same "id," format as setData, but without its null check. For example, [1,5,3]
     * dragged to [1,3,5] gives "1,3,5,", which differs from "1,5,3,", so the callback gets
     * [1,3,5]. The dialog is dismissed whether or not the order changed.
     */
    private void getTabOrder() {
        StringBuffer sb = new StringBuffer();
        List<Integer> tabIds = new ArrayList<>();
        for (int i = 0; i < channelList.size(); i++) {
            int id = channelList.get(i).id;
            tabIds.add(id);
            sb.append(id);
            sb.append(",");
        }
        if (!sbTemp.toString().equals(sb.toString())) {
            tabChangeCallback.call(tabIds);
        }
        dismiss();
    }

    /**
     * Flips the mode, updates the labels and close-icon alpha, and writes 1 or 0 into every item's
     * isEditing so the adapter can redraw each cell.
     */
    private void switchEditStatus() {
        isEditing = !isEditing;
        mTvEdit.setText(isEditing ? "完成" : "编辑");
        mTvTips.setText(isEditing ? "长按后可拖动排序" : "点击进入频道");
        mIvClose.setAlpha(isEditing ? 0.4f : 1.0f);
        ChannelItem channelItem;
        for (int i = 0; i < channelList.size(); i++) {
            channelItem = channelList.get(i);
            channelItem.isEditing = isEditing ? 1 : 0;
            if (i != currentSelectPosition) {
                tabEditAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Every key is consumed by returning true. Outside edit mode, with a callback set, a key press
     * saves the order and closes; while editing, keys leave the dialog open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (tabChangeCallback != null && !isEditing) {
            getTabOrder();
        }
        return true;
    }
}
