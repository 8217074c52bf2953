/*
 * Shows a paged list of comments for the item whose id comes from the "id" extra, and lets a
 * logged-in user reply to one. getComment loads a page: page 1 replaces the list and later pages
 * are appended. pageNo holds the next page to ask for, and the refresh mode turns pull-up off once
 * every comment is loaded. Tapping a comment stores it in curReplyComment and opens the reply bar
 * with the keyboard. A root layout listener finds when the keyboard closes and hides the bar
 * again. Submitting posts the text as a reply to the stored comment's user.
 */
package com.almelia.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelia.news.Adapter.NewsCommentListViewAdapter;
import com.almelia.news.common.CommentType;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Model.MagDetailCommentAddResult;
import com.almelia.news.Model.MagDetailCommentsGetResult;
import com.almelia.news.customView.CommentEditText;
import com.almelia.news.customView.NoView;
import com.almelia.news.customView.TopBarView;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.LoginUtil;
import com.almelia.news.util.ToastUtil;

public class NewsCommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent with both the fetch and the reply. Inside onItemClick a parameter with the same name
     * hides this field.
     */
    private int id;
    /**
     * Hidden until a comment is tapped, and hidden again when the keyboard closes.
     */
    private RelativeLayout commentLayout;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    public void getViews() {
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.setTitle("全部评论").setLeftIconClickLisener(this);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_list_view);
        // Both pulls are allowed until the first result shows whether more pages exist.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        commentEt = (CommentEditText) commentLayout.findViewById(R.id.comment_edit);
        noView=(NoView)findViewById(R.id.noview);
        noView.setIcon(R.drawable.no_comment);
        noView.setText("暂时还没有评论");
        noView.setVisibility(View.GONE);
    }

    private TopBarView topBarView;
    private PullToRefreshListView listView;
    private CommentEditText commentEt;
    private NoView noView;

    @Override
    public void getData() {
        adapter = new NewsCommentListViewAdapter(this, CommentType.NEWS_COMMENT);
        listView.setAdapter(adapter);
        // Read before getComment(1), which sends it.
        id = getIntent().getIntExtra("id", -1);
        getComment(1);
    }

    private int pageSize = GlobleData.PageSize;
    /**
     * After each successful load this holds the next page number; pull-up asks for it.
     */
    private int pageNo = 1;

    /**
     * pageNumber is the page requested. onFailure uses it to tell a first-page failure from a
     * later one.
     */
    private void getComment(final int pageNumber) {
        addLoadingView();
        APIHelper.getMagDetailComments(this, new APIHelper.APIResultListener() {

            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onSuccess(Object value, int pageNumber) {
                setReloadViewVisible(false);
                listView.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
                removeLoadingView(false);
                MagDetailCommentsGetResult result = (MagDetailCommentsGetResult) value;
                if (result != null) {
                    // For example, success on page 2 appends the rows and leaves pageNo at 3.
                    NewsCommentActivity.this.pageNo = pageNumber;
                    if (NewsCommentActivity.this.pageNo == 1) {
                        adapter.setData(result);
                    }
                    else {
                        adapter.addData(result);
                    }
                    NewsCommentActivity.this.pageNo++;
                    // Pull-up stays on while fewer rows are loaded than the server total. With a
                    // total of 45 and 20 per page, 40 rows keep BOTH, and 45 rows switch to
                    // pull-down only.
                    if (adapter.getCount() < result.getResult_total()) {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    
                    if(adapter.getCount()==0){
                        noView.setVisibility(View.VISIBLE);
                    }else{
                        noView.setVisibility(View.GONE);
                    }
                }else{
                    // A null result shows the empty view but leaves any rows already listed.
                    noView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listView.onRefreshComplete();
                // If page 1 fails, the list is hidden and the reload view is shown. If a later
                // page fails, the loaded rows stay visible.
                if (pageNumber == 1) {
                    removeLoadingView(true);
                    setReloadViewVisible(true);
                    listView.setVisibility(View.GONE);

                }
                else {
                    removeLoadingView(false);
                    listView.setVisibility(View.VISIBLE);
                    setReloadViewVisible(false);
                }
            }
        }, id, pageSize, pageNumber, 3);
    }

    /**
     * 0 means the full height has not been recorded yet.
     */
    private int originHeight = 0;

    private NewsCommentListViewAdapter adapter;

    @Override
    public void bindListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getComment(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getComment(pageNo);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!LoginUtil.hasLogin()) {
                    ToastUtil.showToast("需要登录才能回复");
                    gotoLoginActivity();
                    return;
                }
                // Each row keeps its comment under the tag R.id.about. A row with no comment or no
                // user does nothing.
                MagDetailCommentsGetResult.Comment tapped = (MagDetailCommentsGetResult.Comment) view.getTag(R.id.about);
                if (tapped != null && tapped.getUser() != null) {
                    curReplyComment = tapped;
                    commentLayout.setVisibility(View.VISIBLE);
                    commentEt.requestFocus();
                    commentEt.setText("");
                    commentEt.setHint("回复 " + curReplyComment.getUser().getNick());
                    showSoftKeyboard();
                }
            }
        });
        findViewById(R.id.rootview).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                // The first layout change records the old bottom as the full height, which is
                // taken as the height with no keyboard.
                if (originHeight == 0) {
                    originHeight = oldBottom;
                }
                // layout grew back to its original height: the soft keyboard was closed
                if (oldBottom < bottom && bottom == originHeight) {
                    // Clears the text and hint so the next reply starts empty.
                    commentLayout.setVisibility(View.GONE);
                    commentEt.clearFocus();
                    commentEt.setText("");
                    commentEt.setHint("");
                    hideSoftKeyboard();
                }
            }
        });

        commentEt.setSubmitListener(new CommentEditText.SubmitListener() {

            @Override
            public void onSubmit(String text) {
                // Login is checked again at submit. A logged-out submit opens login and sends
                // nothing.
                if (!LoginUtil.hasLogin()) {
                    ToastUtil.showToast("需要登录才能回复");
                    gotoLoginActivity();
                    return;
                }
                else {
                    // curReplyComment is set by the last item click that showed the reply box, the
                    // only place that shows it; the reply goes to that comment's user.
                    APIHelper.addMagDetailComment(NewsCommentActivity.this, new APIHelper.APIResultListener() {

                        @Override
                        public void onSuccess(Object value, int pageNumber) {

                        }

                        @Override
                        public void onSuccess(Object value) {
                            // A result that carries an exception counts as a failure, and its msg
                            // and sub_msg are shown. A null result shows a plain failure.
                            MagDetailCommentAddResult result = (MagDetailCommentAddResult) value;
                            if (result != null) {
                                if (result.getException() != null) {
                                    ToastUtil.showToast("评论失败，" + result.getException().getMsg() + ":"
                                            + result.getException().getSub_msg());
                                }
                                else {
                                    ToastUtil.showToast("评论成功");
                                }
                            }
                            else {
                                ToastUtil.showToast("评论失败");
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            ToastUtil.showToast("评论失败");
                        }
                    }, text, NewsCommentActivity.this.id, GlobleData.user.getId(), curReplyComment.getUser().getId(),
                            3, 0, -1, -1);

                }
            }
        });
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(NewsCommentActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideSoftKeyboard
        // does.
        imm.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_news_comment);
    }

    private MagDetailCommentsGetResult.Comment curReplyComment;

    @Override
    public void onClick(View v) {
        // The top bar's left icon uses this listener, and only R.id.back is handled.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void reloadData() {
        // Hides the reload view and loads again from page 1.
        setReloadViewVisible(false);
        getComment(1);
    }
}
