/*
 * Shows the downloaded magazines in a grid and keeps each visible item's download progress
 * current. Each onResume cancels any pending load and starts GetDownloadBookTask, which reads
 * every download package from the database on a background thread. When it finishes, setData
 * builds a new adapter and the empty view is shown or hidden to match. Download updates arrive as
 * EventBus events on the main thread; the matching adapter item is updated and, if it is on
 * screen, its progress bar too. Deleting a book removes it from the adapter, the database and
 * disk. The edit label's text holds the current edit mode.
 */
package com.almelia.news.Fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.almelia.news.Adapter.BookShelfGridViewAdapter;
import com.almelia.news.Database.Model.DownloadPackageInfo;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.customView.NoView;
import com.almelia.news.customView.RoundProgressBar;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookShelfFragment extends AddLoadingViewFragment {
    private GridView gridView;
    private TextView editView;
    private BookShelfGridViewAdapter adapter;
    /**
     * The same list is handed to the adapter, which removes deleted items from it.
     */
    private ArrayList<DownloadPackageInfo> downloadPackageInfos;
    private GetDownloadBookTask getDownloadBookTask;
    private NoView noview;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The registration check lets onCreateView run again on the same instance without
        // registering twice; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    View getRootView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_bookshelf, null);
        return view;
    }

    @Override
    void getViews(View rootView) {
        gridView = rootView.findViewById(R.id.gridview);
        // A transparent selector removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        editView = rootView.findViewById(R.id.edit);
        noview = rootView.findViewById(R.id.noview);
        noview.setText("你还没有下载过杂志");
        noview.setIcon(R.drawable.no_magazine);
        // Hidden until the load task decides whether the shelf is empty.
        noview.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread because it changes views; it needs both an adapter and laid-out grid
     * children to do anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(DownloadPackageInfo downloadPackageInfo) {
        if (downloadPackageInfo == null || adapter == null) {
            return;
        }
        if (gridView == null || gridView.getChildCount() <= 0) {
            return;
        }
        // 确定要更新的item index
        int index = -1;
        View itemView = null;
        // Maps an adapter position to a grid child: with first visible 4 and a match at 6, the
        // child is getChildAt(2).
        int firstIndex = gridView.getFirstVisiblePosition();//定位到第一个可见item的位置索引
        // The search covers every item; getChildAt indexes visible children only and returns null
        // for positions outside them.
        for (int i = 0; i < adapter.getCount(); i++) {
            DownloadPackageInfo adpterItem = (DownloadPackageInfo) adapter.getItem(i);
            if (adpterItem.getMagzineId() == downloadPackageInfo.getMagzineId()) {
                // The adapter item takes the new state and progress before the visibility check,
                // so a later rebind of an off-screen item still shows current values.
                adpterItem.setState(downloadPackageInfo.getState());
                adpterItem.setProgress(downloadPackageInfo.getProgress());
                index = i;
                itemView = gridView.getChildAt(index - firstIndex);
                break;
            }
        }
        // 要更新的item不在当前可见item中
        if (index == -1 || itemView == null) {
            return;
        }
        // 更新该item的进度
        RoundProgressBar progressBar = itemView.findViewById(R.id.progress_bar);


        if (progressBar != null) {
            progressBar.setCurrentProgress(downloadPackageInfo.getProgress());
            // State 2 hides the bar. States 1 and 3 show it and also pass the state to setStatu.
            // State 0 only shows it, and any other value leaves visibility unchanged.
            switch (downloadPackageInfo.getState()) {
                case 0:

                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 1:

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setCurrentProgress(downloadPackageInfo.getProgress());
                    progressBar.setStatu(1);
                    break;
                case 2:


                    progressBar.setVisibility(View.GONE);
                    break;
                case 3:


                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setCurrentProgress(downloadPackageInfo.getProgress());
                    progressBar.setStatu(3);
                    break;
                default:

            }
        }
    }

    @Override
    void getData() {

    }

    @Override
    void bindListener() {
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEdit();
            }
        });
    }

    @Override
    Object getCache() {
        return null;
    }

    @Override
    void reloadData() {

    }

    @Override
    void cache(Object object, int type) {

    }

    @Override
    public void onResume() {
        // Stops an unfinished earlier load, so a stale result cannot overwrite this one.
        cancelTask();
        getDownloadBookTask = new GetDownloadBookTask(getActivity(), BookShelfFragment.this);
        getDownloadBookTask.execute();
        // Each resume leaves the shelf in normal mode, with the edit label reset.
        initMode();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus stops delivering progress events once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void setData(ArrayList<DownloadPackageInfo> data) {
        downloadPackageInfos = data;
        // A new adapter is built on every load, so any edit mode held by the old adapter is lost.
        adapter = new BookShelfGridViewAdapter(getActivity(), 1, downloadPackageInfos, new BookShelfGridViewAdapter.DeleteBookListener() {
            @Override
            public void onBookDelete(DownloadPackageInfo pkgInfo) {
                if (pkgInfo != null) {

                    // Only books in state 0 or 1 post their magazine id as an Integer event; other
                    // states delete without notifying.
                    if (pkgInfo.getState() == 1 ||
                            pkgInfo.getState() == 0){
                        EventBus.getDefault().post(new Integer(pkgInfo.getMagzineId()));
                    }
                    // The adapter and the edit or empty views update first, then the database row
                    // is deleted and the files are removed.
                    adapter.remove(pkgInfo);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast("删除成功");
                    checkShouldShowEditView();
                    NewsApplication.dbManager.deleteDownloadPackage(pkgInfo.getMagzineId());
                    File file = new File(pkgInfo.getSavePath());
                    if (file.exists()) {
                        FileUtil.deleteFile(file);
                    }
                    // A zip named after the save path with ".zip" appended is deleted too, if
                    // present.
                    File zipF = new File(pkgInfo.getSavePath() + ".zip");
                    if (zipF.exists()) {
                        zipF.delete();
                    }
                } else {
                    ToastUtil.showToast("删除失败");
                }
            }
        });
        gridView.setAdapter(adapter);
    }


    private void checkShouldShowEditView() {
        // With no adapter or no items, the edit label is hidden, the empty view shown and edit
        // mode turned off.
        if (adapter == null || adapter.getCount() == 0) {
            editView.setVisibility(View.GONE);
            noview.setVisibility(View.VISIBLE);
            initMode();
        } else {
            editView.setVisibility(View.VISIBLE);
            noview.setVisibility(View.GONE);

        }
    }



    private void toggleEdit() {
        // The label text serves as the mode flag: the edit text switches on edit mode, and any
        // other text switches it off.
        if (editView.getText().equals("编辑")) {
            editView.setText("完成");
            adapter.changeMode(true);
        } else {
            editView.setText("编辑");
            adapter.changeMode(false);
        }
    }

    private void initMode() {
        // Both can be null here: onResume calls this before the first load has created an adapter.
        if (editView != null)
            editView.setText("编辑");
        if (adapter != null)
            adapter.changeMode(false);
    }

    public static BookShelfFragment newInstance() {
        BookShelfFragment fragment = new BookShelfFragment();
        return fragment;
    }

    /**
     * Static with weak references, so a pending task does not keep the fragment or its context
     * reachable.
     */
    private static class GetDownloadBookTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<Context> contextWeakReference;

        WeakReference<BookShelfFragment> bookShelfFragmentWeakReference;
        ArrayList<DownloadPackageInfo> downloadPackageInfos;

        @Override
        protected void onPreExecute() {
            // Before loading, the edit and empty views are set from the current adapter and the
            // grid is hidden.
            if (bookShelfFragmentWeakReference.get() != null) {
                bookShelfFragmentWeakReference.get().checkShouldShowEditView();
                bookShelfFragmentWeakReference.get().gridView.setVisibility(View.GONE);
            }
            super.onPreExecute();
        }

        public GetDownloadBookTask(Context context, BookShelfFragment bookShelfFragment) {
            this.contextWeakReference = new WeakReference<>(context);
            this.bookShelfFragmentWeakReference = new WeakReference<BookShelfFragment>(bookShelfFragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the context is gone, the list stays null, and onPostExecute passes null to
            // setData.
            if (contextWeakReference.get() != null) {
                downloadPackageInfos = NewsApplication.dbManager.getAllDownloadMagzinePackage();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A cancelled task or a collected fragment skips every UI update, leaving the grid
            // hidden.
            if (!isCancelled()&&bookShelfFragmentWeakReference.get() != null) {
                bookShelfFragmentWeakReference.get().setData(downloadPackageInfos);
                bookShelfFragmentWeakReference.get().checkShouldShowEditView();
                bookShelfFragmentWeakReference.get().gridView.setVisibility(View.VISIBLE);
                // A null or empty result shows the empty view.
                if (downloadPackageInfos == null || downloadPackageInfos.isEmpty()) {
                    bookShelfFragmentWeakReference.get().noview.setVisibility(View.VISIBLE);
                } else {
                    bookShelfFragmentWeakReference.get().noview.setVisibility(View.GONE);
                }
            }
            super.onPostExecute(aBoolean);
        }

    }
    private void cancelTask(){
        // Cancels only a task that is neither finished nor already cancelled; the reference is
        // cleared only in that case.
        if (getDownloadBookTask!=null&&getDownloadBookTask.getStatus()!= AsyncTask.Status.FINISHED&&!getDownloadBookTask.isCancelled()){
            getDownloadBookTask.cancel(true);
            getDownloadBookTask = null;
        }
    }

    @Override
    public void onDetach() {
        // Cancelling on detach keeps a late result from touching the detached fragment.
        cancelTask();
        super.onDetach();
    }
}
