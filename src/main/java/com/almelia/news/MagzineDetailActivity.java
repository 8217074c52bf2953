/*
 * Shows one magazine's details (cover, title, date, size, score and description) with a tab that
 * switches to a paged, pull-to-refresh comment list, and lets the user download, read, comment on,
 * reply to and delete comments. The hooks must run in the order getViews, getData, bindListener:
 * getData sets the adapter on the list view found in getViews, and bindListener registers a
 * listener on that adapter. getData reads the magazine id from the intent and calls getMag, whose
 * success stores mag, fills the header, loads comment page 1 and may start a download. Download
 * state lives in downloadPkgInfo, which is loaded from DBManager and updated by
 * DownloadPackageInfo events from EventBus. The reply targets curReplyComment and replyComment are
 * shared by the adapter callbacks, onSubmit, the delete dialog and onLayoutChange.
 */
package com.almelia.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.Adapter.NewsCommentListViewAdapter;
import com.almelia.news.common.CommentType;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Database.DBManager;
import com.almelia.news.Database.Model.DownloadPackageInfo;
import com.almelia.news.Model.MagDetailCommentAddResult;
import com.almelia.news.Model.MagDetailCommentsGetResult;
import com.almelia.news.Model.MagSingleGetResult;
import com.almelia.news.Model.MagsGetResult;
import com.almelia.news.customView.CommentEditText;
import com.almelia.news.customView.CustomRatingBar;
import com.almelia.news.customView.TopBarView;
import com.almelia.news.dialog.ActionSheetDialog;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.LoginUtil;
import com.almelia.news.util.PackageDownloadManager;
import com.almelia.news.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click, layout-change and comment-submit callbacks itself, so this one instance
 * handles tab, download and comment-button taps, detects the keyboard closing, and receives the
 * comment box's submit action.
 */
public class MagzineDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener, CommentEditText.SubmitListener {
    private TextView commenTv;
    private TextView tmpTv;

    private CustomRatingBar ratingBar;

    /**
     * Despite the suffix, this is the ImageView that shows the cover image loaded by ImageLoader.
     */
    private ImageView magzineCoverTv;
    private TextView magzineNameTv;
    private TextView magzineTimeTv;
    private TextView magzineSizeTv;
    private CustomRatingBar magzineScoreRb;
    private TextView downloadTv;

    private TextView introChooseTv;
    private TextView commentChooseTv;
    private TextView introTv;
    private PullToRefreshListView commentListView;

    private CommentEditText commentEt;

    /**
     * Read from the "id" intent extra, defaulting to -1. It is used to fetch the magazine and is
     * sent as the magazine id when a comment is posted.
     */
    private int magId;

    private View bottomLine;

    private TopBarView topBarView;

    private NewsCommentListViewAdapter adapter;

    private MagsGetResult.Mag mag;

    private RelativeLayout commentLayout;

    private View coverBgView;

    private LinearLayout contentLayout;

    /**
     * When true, the first comment page to load also switches the tab to comments.
     */
    private boolean isFromMessage;

    /**
     * Target of a reply or delete. curReplyComment is the top-level comment and replyComment the
     * nested reply inside it; replyComment is null when acting on the top-level comment itself.
     * Both are null for a fresh top-level comment and are cleared after each submit or delete
     * result.
     */
    private MagDetailCommentsGetResult.Comment curReplyComment;
    private MagDetailCommentsGetResult.Comment replyComment;
    /**
     * Tracks the selected tab. It starts as introTv (the description text, not the intro tab
     * button) and is then set to commentChooseTv or introTv by startLineAnimation, so tab clicks
     * compare against those two values.
     */
    private TextView currentChooseTv;
    private View underline;
    /**
     * Bottom of the observed layout before any keyboard opens; 0 means it has not been captured
     * yet.
     */
    private int originHeight = 0;

    private int pageSize = GlobleData.PageSize;
    /**
     * Next comment page to request. It is set to the page just loaded and then incremented, so
     * after page 1 arrives, a pull-up asks for page 2.
     */
    private int pageNo = 1;

    /**
     * Last underline animation, kept so startLineAnimation can ignore tab taps while one is still
     * running.
     */
    private Animator animator;
    /**
     * Total comment count from the server, shown in the comment tab label and decremented locally
     * when a top-level comment is deleted.
     */
    private int commentNum;
    private PackageDownloadManager packageDownloadManager;//下载服务管理类
    /**
     * Download record for this magazine, loaded from DBManager or built by downloadMagzinePackage;
     * null means no known download. Its state drives the button: 1 shows a percentage, 2 is
     * complete, 3 is paused and 4 is failed, going by the texts shown for each.
     */
    private DownloadPackageInfo downloadPkgInfo;
    /**
     * Request code for the reader, so onActivityResult knows to refresh the download button when
     * the reader returns.
     */
    private final int ReadMagzineActivityReqestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; registration lets onEventMain receive download
        // updates on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives download updates for any magazine but applies only those whose magazine id matches
     * the shown mag. It copies the new state into downloadPkgInfo so onClick decides from the
     * latest state, then relabels the button. For example, state 1 with progress 45 shows "45%", 2
     * offers reading, 3 offers resuming and 4 offers retrying. Each of these four re-enables the
     * button that downloadMagzinePackage disabled; other states change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(DownloadPackageInfo downloadPackageInfo) {
        // mag is null until getMag succeeds, so events arriving earlier are dropped.
        if (mag != null && downloadPackageInfo != null) {
            if (mag.getId() == downloadPackageInfo.getMagzineId()) {
                if (downloadPkgInfo != null) {
                    downloadPkgInfo.setState(downloadPackageInfo.getState());
                }
                if (downloadTv != null) {
                    switch (downloadPackageInfo.getState()) {
                        case 1:
                            downloadTv.setText(downloadPackageInfo.getProgress() + "%");
                            downloadTv.setEnabled(true);
                            break;
                        case 2:
                            ToastUtil.showToast("下载完成");
                            downloadTv.setText("开始阅读");
                            downloadTv.setEnabled(true);
                            break;
                        case 3:
                            ToastUtil.showToast("暂停下载");
                            downloadTv.setText("继续下载");
                            downloadTv.setEnabled(true);
                            break;
                        case 4:
                            ToastUtil.showToast("下载失败");
                            downloadTv.setText("重新下载");
                            downloadTv.setEnabled(true);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void getData() {
        // commentListView must already have been found by getViews, and the adapter must exist
        // before bindListener attaches its reply listener.
        adapter = new NewsCommentListViewAdapter(this, CommentType.MAGZINE_COMMENT);
        commentListView.setAdapter(adapter);

        // Defaults to -1 when the extra is missing, and that value is passed to getSingleMag
        // unchanged.
        magId = getIntent().getIntExtra("id", -1);
        if (getIntent().hasExtra("isFromMessage")) {
            isFromMessage = getIntent().getBooleanExtra("isFromMessage", false);
        }

        // Starts the whole load chain: magazine info first, then the download state and comments.
        getMag();
    }

    /**
     * Fills the header from mag, then sets the download button and requests comment page 1, in
     * that order. It does nothing while mag is null.
     */
    private void showMagInfo() {
        if (mag != null) {
            ImageLoader.getInstance().displayImage(mag.getCover(), magzineCoverTv, NewsApplication.displayImageOptions);
            try {
                // The title combines the year (the text before the first "-" of pub_time) with
                // vol_year as the issue number. Any exception, such as a null pub_time, falls back
                // to a title without year and issue.
                magzineNameTv.setText("Vista看天下-" + mag.getPub_time().split("-")[0] + "年第" + mag.getVol_year() + "期手机版");
            } catch (Exception e) {
                magzineNameTv.setText("Vista看天下-手机版");
            }

            try {
                // Shows the part of pub_time before the first space; on any exception the field is
                // left empty.
                magzineTimeTv.setText("日期： " + mag.getPub_time().split(" ")[0]);
            } catch (Exception e) {
                magzineTimeTv.setText("");
            }

            if (mag.getMag_package() != null) {
                magzineSizeTv.setText("大小： " + mag.getMag_package().getSize());
            } else {
                magzineSizeTv.setText("大小： ");
            }
            // The score is halved for the rating bar, so a point value of 7 shows 3.5 stars.
            magzineScoreRb.setRating(mag.getPoint() / 2f);

            introTv.setText(mag.getDesc());

            //设置下载状态
            setDownloadTvState();

            // getMagComments reads mag.getId(), so it is reached here only after mag has been set.
            getMagComments(1);
        }
    }

    /**
     * 获取杂志的详细信息（包括下载地址、评论等）
     */
    private void getMag() {
        // Content stays hidden until the request resolves. On failure the reload view is shown,
        // and reloadData retries through this method.
        addLoadingView();
        contentLayout.setVisibility(View.GONE);
        APIHelper.getSingleMag(this, new APIHelper.APIResultListener() {
            @Override
            public void onSuccess(Object value) {

                // The loading view is removed before the result is checked. A server error inside
                // the result therefore only shows a toast and leaves the content visible but
                // unfilled.
                removeLoadingView(false);
                setReloadViewVisible(false);
                contentLayout.setVisibility(View.VISIBLE);
                MagSingleGetResult result = (MagSingleGetResult) value;
                if (result != null) {
                    if (result.getException() != null) {
                        ToastUtil.showToast("加载杂志信息失败，" + result.getException().getMsg() + ":" + result.getException().getSub_msg());
                    } else {
                        // Order matters: showMagInfo loads downloadPkgInfo from the database
                        // before checkIsDownload tests it.
                        mag = result.getMag();
                        showMagInfo();
                        checkIsDownload();
                    }
                } else {
                    ToastUtil.showToast("加载杂志信息失败");
                }
            }

            @Override
            public void onSuccess(Object value, int pageNumber) {

            }

            @Override
            public void onFailure(Throwable throwable) {
                removeLoadingView(true);
                setReloadViewVisible(true);
                contentLayout.setVisibility(View.GONE);
                ToastUtil.showToast("加载杂志信息失败");
            }
        }, magId);
    }

    /**
     * 检查此杂志是否需要下载
     */
    private void checkIsDownload() {
        // Starts a download automatically when the caller passed "download" as true and the
        // database holds no record for this magazine. An existing record is left for the button to
        // handle.
        boolean downloadFlag = getIntent().getBooleanExtra("download", false);
        if (downloadPkgInfo == null && downloadFlag) {
            downloadMagzinePackage();
        }
    }

    /**
     * Loads one page of comments for mag, which must be non-null. Page 1 replaces the adapter
     * data; later pages are appended.
     */
    private void getMagComments(final int pageNumber) {
        addLoadingView();
        APIHelper.getMagDetailComments(this, new APIHelper.APIResultListener() {
            @Override
            public void onSuccess(Object value) {


            }

            @Override
            public void onSuccess(Object value, int pageNumber) {
                // The refresh indicator is stopped on every result, including a null one.
                commentListView.onRefreshComplete();
                removeLoadingView(false);

                MagDetailCommentsGetResult result = (MagDetailCommentsGetResult) value;
                if (result != null) {
                    // The tab label uses the server's total, not the number of comments loaded.
                    MagzineDetailActivity.this.commentNum = result.getResult_total();
                    MagzineDetailActivity.this.commentChooseTv.setText("评论(" + MagzineDetailActivity.this.commentNum + ")");
                    // This pageNumber is the callback's own parameter, which shadows the method's
                    // argument, so the page comes from the response callback.
                    MagzineDetailActivity.this.pageNo = pageNumber;


                    if (MagzineDetailActivity.this.pageNo == 1) {
                        adapter.setData(result);
                        // Opening from a message jumps to the comments tab once, on the first
                        // page, unless that tab is already selected.
                        if (isFromMessage == true && MagzineDetailActivity.this.currentChooseTv != MagzineDetailActivity.this.commentChooseTv) {
                            //下划线动画
                            startLineAnimation(0, GlobleData.screenWidth / 2, commentChooseTv);
                        }
                    } else {
                        adapter.addData(result);
                    }

                    // After page n is stored, pageNo becomes n+1, so onPullUpToRefresh asks for
                    // the following page.
                    MagzineDetailActivity.this.pageNo++;
                    // Pull-up stays enabled only while fewer comments are loaded than the total:
                    // 20 of 45 keeps BOTH, while 45 of 45 allows only pull-down refresh.
                    if (adapter.getCount() < result.getResult_total()) {
                        commentListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                commentListView.onRefreshComplete();
                // Only a failed first page passes true, the same flag getMag's failure path uses.
                // A failed later page just removes the loading view and leaves the adapter's
                // comments untouched.
                if (pageNumber == 1) {
                    removeLoadingView(true);
                } else {
                    removeLoadingView(false);
                }
            }
        }, mag.getId(), pageSize, pageNumber, 1);
    }

    @Override
    public void getViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content);

        topBarView = (TopBarView) findViewById(R.id.top_bar);
        // Clicks on the top bar's left icon are delivered to this activity's onClick.
        topBarView.setTitle("详情").setLeftIconClickLisener(this);

        magzineCoverTv = (ImageView) findViewById(R.id.magzine_cover);
        magzineNameTv = (TextView) findViewById(R.id.magzine_name);
        magzineTimeTv = (TextView) findViewById(R.id.magzine_time);
        magzineSizeTv = (TextView) findViewById(R.id.size);
        magzineScoreRb = (CustomRatingBar) findViewById(R.id.custom_rating_bar_big);
        magzineScoreRb.resetHeight();
        downloadTv = (TextView) findViewById(R.id.download);

        introChooseTv = (TextView) findViewById(R.id.content_intro_choose);
        commentChooseTv = (TextView) findViewById(R.id.comment_count_choose);
        underline = findViewById(R.id.underline);
        // The underline is half the screen wide, one tab's width. startLineAnimation moves it
        // between x 0 and x screenWidth/2, for example 0 and 540 on a screen 1080 pixels wide.
        ViewGroup.LayoutParams underLineLp = underline.getLayoutParams();
        underLineLp.width = GlobleData.screenWidth / 2;

        introTv = (TextView) findViewById(R.id.content_intro);
        introTv.setVisibility(View.VISIBLE);
        // Starts on the description tab with the comment list hidden.
        currentChooseTv = introTv;
        commentListView = (PullToRefreshListView) findViewById(R.id.pull_to_list_view);
        commentListView.setVisibility(View.GONE);
        commentListView.setMode(PullToRefreshBase.Mode.BOTH);
        // A transparent selector, so tapped rows show no highlight.
        commentListView.getRefreshableView().setSelector(new ColorDrawable(0));

        commenTv = (TextView) findViewById(R.id.comment_textview);
        tmpTv = (TextView) findViewById(R.id.tmp);
        bottomLine = findViewById(R.id.bottom_line);

        commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        // Looked up inside commentLayout because the header score bar uses the same id,
        // custom_rating_bar_big. Scoping the lookup picks the comment box's bar rather than the
        // header one.
        ratingBar = (CustomRatingBar) commentLayout.findViewById(R.id.custom_rating_bar_big);
        // Editable, unlike the header score bar. It starts at the default rating and is reset to
        // it after each successful comment.
        ratingBar.setIsIndicator(false);
        ratingBar.resetHeight();
        ratingBar.setRating(GlobleData.MagDefaultRating);

        commentEt = (CommentEditText) commentLayout.findViewById(R.id.comment_edit);

        // The comment input starts hidden; showCommentLayout and hideCommentLayout toggle it
        // together with bottomLine and coverBgView.
        commentLayout.setVisibility(View.GONE);
        bottomLine.setVisibility(View.INVISIBLE);
        coverBgView = findViewById(R.id.cover_bg);

    }

    @Override
    public void bindListener() {
        // Pull-down reloads from page 1 and replaces the list; pull-up requests the next page
        // stored in pageNo.
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMagComments(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMagComments(pageNo);
            }
        });
        introChooseTv.setOnClickListener(this);
        commentChooseTv.setOnClickListener(this);

        commenTv.setOnClickListener(this);
        downloadTv.setOnClickListener(this);
        commentEt.setSubmitListener(this);

        // Watches this container's size to detect the keyboard closing; see onLayoutChange.
        findViewById(R.id.comment_and_cover_layout).addOnLayoutChangeListener(this);

        // Needs the adapter created in getData. Both callbacks require login. Tapping your own
        // comment or reply offers deletion; tapping someone else's opens the input as a reply to
        // that author.
        adapter.setSubmitCommmetComListener(new NewsCommentListViewAdapter.SubmitCommmetComListener() {
            @Override
            public void onCommentCom(MagDetailCommentsGetResult.Comment currentComment, MagDetailCommentsGetResult.Comment reComment) {

                if (!LoginUtil.hasLogin()) {
                    ToastUtil.showToast("需要登录才能回复");
                    gotoLoginActivity();
                } else {
                    // For a nested reply, both comments are kept so that deletion or submit can
                    // address the pair. A reply without a user is ignored.
                    if (reComment != null && reComment.getUser() != null) {
                        curReplyComment = currentComment;
                        replyComment = reComment;
                        // Ownership is decided by comparing the author's id with the logged-in
                        // user held in GlobleData.
                        if (reComment.getUser().getId() == GlobleData.user.getId()) {
                            showDeleteDialog(true);
                        } else {
                            commentEt.setText("");
                            commentEt.setHint("回复 " + replyComment.getUser().getNick() + "：");
                            // Passing true hides the rating bar and tmpTv while replying.
                            showCommentLayout(true);
                        }
                    }
                }
            }

            @Override
            public void onComment(MagDetailCommentsGetResult.Comment currentComment) {
                if (!LoginUtil.hasLogin()) {
                    ToastUtil.showToast("需要登录才能回复");
                    gotoLoginActivity();
                } else {
                    // replyComment is cleared so that onSubmit and the delete dialog act on the
                    // top-level comment alone.
                    curReplyComment = currentComment;
                    replyComment = null;
                    if (currentComment != null && currentComment.getUser() != null) {
                        if (currentComment.getUser().getId() == GlobleData.user.getId()) {
                            showDeleteDialog(false);
                        } else {
                            commentEt.setText("");
                            commentEt.setHint("回复 " + curReplyComment.getUser().getNick() + "：");
                            showCommentLayout(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * When isRepert is true the dialog deletes replyComment, a nested reply; when false it deletes
     * curReplyComment. The click listener reads both fields at click time, so they must still hold
     * the targets set by the adapter callback.
     */
    public void showDeleteDialog(final boolean isRepert) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this)
                .builder().setCancelable(false)
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                MagDetailCommentsGetResult.Comment comment;
                                comment = isRepert ? replyComment : curReplyComment;

                                APIHelper.deleteComment(comment, MagzineDetailActivity.this, new APIHelper.APIResultListener() {
                                    @Override
                                    public void onSuccess(Object value) {
                                        MagDetailCommentAddResult result = (MagDetailCommentAddResult) value;
                                        if (result != null) {
                                            if (result.getException() != null) {
                                                ToastUtil.showToast("删除失败，" + result.getException().getMsg() + ":" + result.getException().getSub_msg());
                                                curReplyComment = null;
                                                replyComment = null;
                                            } else {
                                                ToastUtil.showToast("删除成功");
                                                // Only deleting a top-level comment lowers the count
                                                // in the tab, for example from "评论(12)" to "评论(11)";
                                                // removing a nested reply leaves the count
                                                // unchanged.
                                                if (isRepert == false) {
                                                    commentNum--;
                                                    commentChooseTv.setText("评论(" + commentNum + ")");
                                                }
                                                // The adapter receives the kind of deletion and both
                                                // targets; the fields are cleared only afterwards.
                                                adapter.deleteComment(isRepert, curReplyComment, replyComment);
                                                curReplyComment = null;
                                                replyComment = null;
                                            }
                                        } else {
                                            curReplyComment = null;
                                            replyComment = null;
                                            ToastUtil.showToast("删除失败");
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object value, int pageNumber) {

                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        ToastUtil.showToast("删除失败");
                                        curReplyComment = null;
                                        replyComment = null;
                                    }
                                });
                            }
                        });
        actionSheetDialog.show();
    }


    /**
     * Posts the text as a new comment or a reply. The reply-to user is replyComment's author if
     * set, else curReplyComment's author, else -1. The parent and reply comment ids are -1 when
     * absent. All arguments are evaluated when the call is made, before any callback clears the
     * targets.
     */
    @Override
    public void onSubmit(String text) {
        if (!LoginUtil.hasLogin()) {
            ToastUtil.showToast("需要登录才能评论");
            gotoLoginActivity();
        } else {
            // The score is sent doubled as an int, the inverse of the halving in showMagInfo: 3.5
            // stars is sent as 7.
            APIHelper.addMagDetailComment(this, new APIHelper.APIResultListener() {
                @Override
                public void onSuccess(Object value) {
                    // The targets are reset on every outcome, so the next comment is top-level
                    // unless a reply target is chosen again.
                    curReplyComment = null;
                    replyComment = null;
                    MagDetailCommentAddResult result = (MagDetailCommentAddResult) value;
                    if (result != null) {
                        if (result.getException() != null) {
                            ToastUtil.showToast("评论失败，" + result.getException().getMsg() + ":" + result.getException().getSub_msg());
                        } else {
                            ToastUtil.showToast("评论成功");
                            // On success the input and rating are reset; the comment list is not
                            // reloaded here.
                            commentEt.setText("");
                            commentEt.clearFocus();
                            ratingBar.setRating(GlobleData.MagDefaultRating);
                        }
                    } else {
                        ToastUtil.showToast("评论失败");
                    }
                }

                @Override
                public void onSuccess(Object value, int pageNumber) {
                    curReplyComment = null;
                    replyComment = null;
                }

                @Override
                public void onFailure(Throwable throwable) {
                    curReplyComment = null;
                    replyComment = null;
                    ToastUtil.showToast("评论失败");
                }
            }, text, magId, GlobleData.user.getId(), (replyComment == null ? (curReplyComment == null ? -1 : curReplyComment.getUser().getId()) : replyComment.getUser().getId()), 1, (int) (ratingBar.getRating() * 2), (curReplyComment == null ? -1 : curReplyComment.getId()), (replyComment == null ? -1 : replyComment.getId()));
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The first call records the starting bottom as the reference height.
        if (originHeight == 0) {
            originHeight = oldBottom;
        }
        // layout grew back to its original height: the keyboard was closed
        if (oldBottom < bottom) {
            // Example: with an original bottom of 1800, opening the keyboard shrinks it to 1000.
            // The next growth back to exactly 1800 hides the input and drops curReplyComment;
            // replyComment is not cleared here.
            if (bottom == originHeight) {
                hideCommentLayout();
                curReplyComment = null;
            }
        }

    }

    @Override
    public void setActivityContentView() {
        setContentView(R.layout.activity_magzine_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The button's action follows downloadPkgInfo. State 2 opens the reader on the saved
            // path; states 3, 4 and -1 go through downloadMagzinePackage again; state 1 posts the
            // magazine id as an Integer event; other states, such as 0, do nothing. With no
            // record, a new download starts.
            case R.id.download:
                if (downloadPkgInfo != null) {
                    if (downloadPkgInfo.getState() == 2) {
                        // 开始阅读
                        Intent intent = new Intent(this, ReadMagzineActivity.class);
                        intent.putExtra("path", downloadPkgInfo.getSavePath());
                        intent.putExtra("id", downloadPkgInfo.getMagzineId());
                        intent.putExtra("shareImgUrl", downloadPkgInfo.getMagzineCover());
                        intent.putExtra("shareIntro", downloadPkgInfo.getIntro());
                        intent.putExtra("shareTitle", "");
                        startActivityForResult(intent, ReadMagzineActivityReqestCode);
                    } else if (downloadPkgInfo.getState() == 3 || downloadPkgInfo.getState() == -1 || downloadPkgInfo.getState() == 4) {
                        downloadMagzinePackage();
                    } else if (downloadPkgInfo.getState() == 1)
                        EventBus.getDefault().post(new Integer(downloadPkgInfo.getMagzineId()));
                } else {
                    downloadMagzinePackage();
                }
                break;
            case R.id.content_intro_choose:
                // Switches back to the description tab, sliding the underline from half the screen
                // to 0.
                if (currentChooseTv != introTv) {
                    startLineAnimation(GlobleData.screenWidth / 2, 0, introTv);
                }
                break;
            case R.id.comment_count_choose:
                if (currentChooseTv != commentChooseTv) {
                    startLineAnimation(0, GlobleData.screenWidth / 2, commentChooseTv);
                }
                break;
            case R.id.comment_textview:
                if (!LoginUtil.hasLogin()) {
                    ToastUtil.showToast("需要登录才能评论");
                    gotoLoginActivity();
                    break;
                }
                // Starts a new top-level comment: the targets are cleared and the rating bar is
                // shown.
                commentEt.setHint("说点什么，评论一下");
                this.curReplyComment = null;
                this.replyComment = null;
                showCommentLayout(false);
                break;
            case R.id.back:
                back();
                break;
        }
    }

    /**
     * Needs mag to be loaded; a magazine without a package only shows a toast. If downloadPkgInfo
     * exists, the new record copies its state, sizes, progress and save path, so it carries the
     * earlier progress. Otherwise it starts at state 0 with the path package folder/package
     * name.zip.
     */
    private void downloadMagzinePackage() {
        if (mag.getMag_package() != null) {
            if (packageDownloadManager == null)
                packageDownloadManager = new PackageDownloadManager();
            String savePath = FileUtil.getMagPackageDirFolder() + "/" + mag.getMag_package().getName() + ".zip";
            final DownloadPackageInfo downloadPackageInfo = new DownloadPackageInfo();
            downloadPackageInfo.setVolYear(mag.getVol_year());
            downloadPackageInfo.setVol(mag.getVol());
            downloadPackageInfo.setPubTime(mag.getPub_time());
            downloadPackageInfo.setMagzineCover(mag.getCover());
            downloadPackageInfo.setMagzineId(mag.getId());
            downloadPackageInfo.setUrl(mag.getMag_package().getAddr());
            // A read page of -1 makes setDownloadTvState choose its label by download state
            // instead of showing continue reading.
            downloadPackageInfo.setReadPageNo(-1);
            downloadPackageInfo.setIntro(mag.getDesc());

            // keep the progress of an already known download
            if(downloadPkgInfo != null){
                downloadPackageInfo.setState(downloadPkgInfo.getState());
                downloadPackageInfo.setDownloadSize(downloadPkgInfo.getDownloadSize());
                downloadPackageInfo.setMaxSize(downloadPkgInfo.getMaxSize());
                downloadPackageInfo.setProgress(downloadPkgInfo.getProgress());
                downloadPackageInfo.setSavePath(downloadPkgInfo.getSavePath());
            }else{
                downloadPackageInfo.setState(0);
                downloadPackageInfo.setDownloadSize(0);
                downloadPackageInfo.setMaxSize(0);
                downloadPackageInfo.setProgress(0);
                downloadPackageInfo.setSavePath(savePath);
            }

            // The cached record is replaced before it is handed to the manager, so later events in
            // onEventMain update this same object's state.
            downloadPkgInfo = downloadPackageInfo;
            // The button is disabled while the download starts; onEventMain or downloadFailed
            // enables it again.
            downloadTv.setText("下载中");
            downloadTv.setEnabled(false);
            packageDownloadManager.addNew(downloadPkgInfo, new PackageDownloadManager.DownloadProgressListener() {
                @Override
                public void downloadComplete(DownloadPackageInfo downloadPackageInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void publishProgress(int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void downloadFailed() {
                    // The button reset is posted to the UI thread through runOnUiThread, and the
                    // label returns to free download.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("下载失败");
                            downloadTv.setEnabled(true);
                            downloadTv.setText("免费下载");
                        }
                    });
                }
            });
        } else {
            ToastUtil.showToast("抱歉，暂时无法下载该杂志");
        }
    }

    /**
     * When isRepert is true (a reply), tmpTv and the rating bar are hidden; a top-level comment
     * shows them. Focus is requested before the keyboard is shown, so the keyboard opens for
     * commentEt.
     */
    private void showCommentLayout(boolean isRepert) {
        commenTv.setVisibility(View.GONE);
        commentLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        coverBgView.setVisibility(View.VISIBLE);
        commentEt.requestFocus();
        if (isRepert) {
            tmpTv.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        } else {
            tmpTv.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
        }

        showSoftKeyboard();

    }

    /**
     * Reverses showCommentLayout: restores the comment button, hides the input and cover, clears
     * focus and hides the keyboard.
     */
    private void hideCommentLayout() {
        commenTv.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.GONE);
        bottomLine.setVisibility(View.INVISIBLE);
        coverBgView.setVisibility(View.GONE);
        commentEt.clearFocus();

        hideSoftKeyborad();
    }

    private void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED requests the keyboard even though the user has not tapped the field.
        inputMethodManager.showSoftInput(commentEt, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftKeyborad() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the record from the database after reading, so the label can change to continue
        // reading.
        if (requestCode == ReadMagzineActivityReqestCode) {
            // 更新下载按钮
            setDownloadTvState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the record from DBManager and picks the label. A read page other than -1 takes
     * precedence over every download state; no record shows the free-download label.
     */
    private void setDownloadTvState() {
        downloadPkgInfo = DBManager.getDownloadPackage(mag.getId());

        if (downloadPkgInfo != null) {
            if (downloadPkgInfo.getReadPageNo() != -1) {
                downloadTv.setText("继续阅读");
            } else {
                if (downloadPkgInfo.getState() == 2) {
                    downloadTv.setText("开始阅读");
                } else if (downloadPkgInfo.getState() == 1) {
                    downloadTv.setText(downloadPkgInfo.getProgress() + "%");
                    downloadTv.setEnabled(true);
                } else if (downloadPkgInfo.getState() == 3) {
                    downloadTv.setText("继续下载");
                    downloadTv.setEnabled(true);
                } else if (downloadPkgInfo.getState() == 4) {
                    downloadTv.setText("重新下载");
                    downloadTv.setEnabled(true);
                }
            }

        } else {
            downloadTv.setText("免费下载");
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The system back key goes through here, and this only finishes the activity.
     */
    private void back() {
        finish();
    }

    /**
     * Confirmation before finishing; the negative button has a null listener, so it only closes
     * the dialog.
     */
    private void showAskLeaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("正在下载杂志，退出将会取消下载，是否离开此页？").setPositiveButton("离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MagzineDetailActivity.this.finish();
            }
        }).setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Switches the visible panel first, then slides the underline along x over 300 ms. A tap
     * during a running animation is ignored entirely, including the panel switch.
     */
    private void startLineAnimation(int begin, int end, TextView textView) {
        if (animator == null || !animator.isRunning()) {
            currentChooseTv = textView;
            if (currentChooseTv.equals(commentChooseTv)) {
                introTv.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
            } else {
                introTv.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
            }

            animator = ObjectAnimator.ofFloat(underline, "x", begin, end);

            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public void reloadData() {
        setReloadViewVisible(false);
        getMag();
    }
}
