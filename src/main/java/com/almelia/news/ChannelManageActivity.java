/*
 * Lets the user reorder news channels in a drag-sort grid. The grid edits a copy of NewsFragment's
 * static magDetailCatGetResult. When the activity finishes and the adapter reports a reorder, the
 * copy is written to the news_category file in the news cache folder. RESULT_OK is set only if the
 * saved order really differs from the fragment's order.
 */
package com.almelia.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.almelia.news.Adapter.ChannelManageGridViewAdapter;
import com.almelia.news.Fragment.NewsFragment;
import com.almelia.news.Model.MagDetailCatGetResult;
import com.almelia.news.customView.TopBarView;
import com.almelia.news.dragsortgridview.DragSortGridView;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.JSonHelper;

import java.io.File;

public class ChannelManageActivity extends BaseActivity {
    private DragSortGridView dragSortGridView;
    private ChannelManageGridViewAdapter channelManageGridViewAdapter;
    /**
     * The working copy made in getData. The adapter rearranges it and finish saves it.
     */
    private MagDetailCatGetResult magDetailCatGetResult;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }
   @Override
    public void getViews() {
        dragSortGridView = (DragSortGridView) findViewById(R.id.dragSortGridView1);
        dragSortGridView.setAppearingDrawable(android.R.color.transparent);
        dragSortGridView.setDisappearingDrawable(android.R.color.transparent);
        dragSortGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        dragSortGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((TopBarView) findViewById(R.id.top_bar)).setTitle("频道管理").setLeftIconClickLisener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The adapter is null if finish runs before getData, and then nothing is saved.
        if (channelManageGridViewAdapter != null && channelManageGridViewAdapter.hasChangedOrder()) {

            String path = FileUtil.getNewsCacheDirFolder() + "/news_category";
            File file = new File(path);
            // The old file is deleted and recreated empty before saving. An exception from
            // createNewFile is ignored, and SaveToFile is still called.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (Exception e) {

            }
            JSonHelper.SaveToFile(path, magDetailCatGetResult);
            // hasChangedOrder can be true even when a drag ends in the original order. Comparing
            // the ids keeps RESULT_OK for a real change.
            if (hasChangeOrder()) {
                setResult(RESULT_OK);
            }
        }
        super.finish();

    }

    /**
     * Walks the fragment's list by index and returns true at the first id that differs from the
     * copy. For example, [3,5,8] against [3,8,5] differs at index 1. It returns false when the
     * list is null or every id matches. The copy must have at least as many entries as the
     * original.
     */
    private boolean hasChangeOrder() {
        boolean flag = false;
        if (NewsFragment.magDetailCatGetResult.getDetail_cats() != null) {
            for (int i = 0; i < NewsFragment.magDetailCatGetResult.getDetail_cats().size(); i++) {
                if (NewsFragment.magDetailCatGetResult.getDetail_cats().get(i).getId() != magDetailCatGetResult.getDetail_cats().get(i)
                        .getId()) {
                    return true;
                }
            }
        }
        return flag;
    }

    @Override
    public void bindListener() {
    }

    @Override
    public void reloadData() {
    }

    @Override
    public void getData() {
        // Edits go to the object returned by copy(), so hasChangeOrder can compare it with the
        // fragment's object.
        magDetailCatGetResult = NewsFragment.magDetailCatGetResult.copy();
        channelManageGridViewAdapter = new ChannelManageGridViewAdapter(this, magDetailCatGetResult);
        dragSortGridView.setAdapter(channelManageGridViewAdapter);

    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_channel_manage);
    }
}
