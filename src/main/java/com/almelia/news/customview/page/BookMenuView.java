/*
 * A reading-screen overlay that slides a top and a bottom toolbar in and out over the page and
 * hosts a drawer with the article directory. It also routes toolbar taps to comments, sharing,
 * liking, favouriting, font and night-mode settings, buying and audio. showBookMenu stores the
 * Article_detail, fills the badges through resetData and animates the bars in. hideBookMenu
 * animates them out, makes the content invisible and can finish the host Activity. The like,
 * favourite, share, comment and buy handlers all read the shared mArticleDate, and like and
 * favourite change its flags and counters only after the server reports success. Font size and
 * skin choices are saved through SPUtils and SkinConfig and broadcast as EventBus RefreshEvents.
 * releaseMenuSources nulls views and animators, so it has to be the last call made on the view.
 */
package com.almelia.news.customview.page;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.T;
import com.almelia.news.model.Article_detail;
import com.almelia.news.model.BaseModel;
import com.almelia.news.model.Mag_column_detail;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.music.MusicState;
import com.almelia.news.ui.adapter.BookDirectoryAdapter;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.Callback;
import com.almelia.news.util.CustomerJsonHttpResponseHandler;
import com.almelia.news.util.DialogUtil;
import com.almelia.news.util.FileUtil;
import com.almelia.news.util.HttpUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.KTDialogUtils;
import com.almelia.news.util.NetWorkUtils;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.SPUtils;
import com.almelia.news.util.ShareUtil;
import com.almelia.news.util.SkinConfig;
import com.almelia.news.util.SystemBarUtils;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.UserUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements RxUtils.OnClickInterf, so every view registered with RxUtils.rxClick in initView
 * reports taps to the single onViewClick dispatcher below.
 */
public class BookMenuView extends ConstraintLayout implements RxUtils.OnClickInterf{

    /**
     * 顶部菜单
     */
    private View mBookTopContent;

    /**
     * 底部菜单
     */
    private View mBookBottomContent;

    /**
     * 右边目录列表
     */
    private DrawerLayout mBookContent;

    /**
     * Typed as Activity because hideBookMenu may finish it and the dialogs and activity launches
     * need it; it is set by a cast in initView.
     */
    private Activity context;
    private TextView mTvLike;
    private TextView mTvCommentNum;
    private TextView mTvLikeNum;
    private RecyclerView mRecyclerView;
    private BookDirectoryAdapter adapter;
    /**
     * Detail of the article the menu is currently showing. showBookMenu and updateCommentData set
     * it, the click handlers read it, doLike and doFav change its fields in place, and
     * releaseMenuSources clears it.
     */
    private Article_detail mArticleDate;
    //按钮购买
    private View mBookBuy;
    private ShareUtil shareUtil;
    //喇叭
    private View rl_trumpet;

    private ImageView img_trumpet,img_loop;
    /**
     * Kept in a field so a running frame animation can be stopped before setMusic replaces the
     * speaker drawable.
     */
    AnimationDrawable trumpetAnim = null;
    /**
     * Reloaded on each setMusic call that shows the playing state; img_loop.clearAnimation() stops
     * it on every other path.
     */
    Animation loopAnim =null;
    private TextView tv_fav;

    public BookMenuView(Context context) {
        super(context);
        initView(context);
    }

    public BookMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the menu layout into this view, looks up the child views, then runs
     * hideBookMenu(false). That call builds the hide animators and, when its animation ends,
     * leaves the menu content INVISIBLE, so a new menu starts hidden until showBookMenu is called.
     */
    private void initView(Context context) {
        // The view must be created with an Activity context; any other Context makes this cast
        // throw a ClassCastException during construction.
        this.context = (Activity) context;
        shareUtil=new ShareUtil(this.context);
        LayoutInflater.from(context).inflate(R.layout.item_book_menu_layout, this);
        rl_trumpet=findViewById(R.id.rl_trumpet);
        img_trumpet=findViewById(R.id.img_trumpet);
        img_loop=findViewById(R.id.img_loop);
        mBookContent = findViewById(R.id.book_menu_content);
        mBookTopContent = findViewById(R.id.cv_top_menu);
        mBookBottomContent = findViewById(R.id.cv_bottom_menu);
        mTvLike = findViewById(R.id.tv_like);
        mTvCommentNum = findViewById(R.id.book_tv_comment_num);
        mTvLikeNum = findViewById(R.id.book_tv_like_num);
        tv_fav=findViewById(R.id.tv_fav);
        mRecyclerView = findViewById(R.id.book_recyclerview);
        mBookBuy = findViewById(R.id.book_buy);
        // Installs the layout manager up front; the adapter is only attached later, by the first
        // setBookDirectoryDate call.
        initRecycler();
        hideBookMenu(false);
        // Each registration sends the tap to onViewClick, which switches on the view id. An id
        // that is not registered here never reaches that switch.
        RxUtils.rxClick(findViewById(R.id.cl_book_content), this);
        RxUtils.rxClick(findViewById(R.id.book_font_format), this);
        RxUtils.rxClick(findViewById(R.id.book_back), this);
        RxUtils.rxClick(findViewById(R.id.book_comment), this);
        RxUtils.rxClick(findViewById(R.id.book_share), this);
        RxUtils.rxClick(findViewById(R.id.tv_book_directory), this);
        RxUtils.rxClick(findViewById(R.id.cl_book_header), this);
        RxUtils.rxClick(findViewById(R.id.tv_text1), this);
        RxUtils.rxClick(findViewById(R.id.tv_text2), this);
        RxUtils.rxClick(findViewById(R.id.tv_text3), this);
        RxUtils.rxClick(findViewById(R.id.tv_text4), this);
        RxUtils.rxClick(findViewById(R.id.tv_text5), this);
        RxUtils.rxClick(mBookBuy, this);
        RxUtils.rxClick(mTvLike, this);
        RxUtils.rxClick(rl_trumpet, this);
        RxUtils.rxClick(tv_fav, this);
    }

    /**
     * Chooses one of three speaker states for an article. If it has no audio (hasAudio != 1), the
     * speaker is hidden and both animations stop. If its audio is the track loaded in the music
     * manager and that track is playing, both animations run. Otherwise the static icon shows and
     * the loop view is hidden. A track matches when its articleId equals data.id and either
     * data.magId is 0 or the magIds are equal. For example, data.magId 0 with id 42 matches any
     * loaded track whose articleId is 42.
     */
    public void setMusic(Mag_column_detail.ColumnListBean.ArticlesBean data){
        //音频功能
        if (data!=null&&data.hasAudio==1){
            rl_trumpet.setVisibility(View.VISIBLE);
            if (NewsApplication.instance.getMusicManger() != null && NewsApplication.instance.getMusicManger().getMusic() != null && (data.magId == 0 || NewsApplication.instance.getMusicManger().getMusic().magId == data.magId) &&
                    NewsApplication.instance.getMusicManger().getMusic().articleId == data.id) {
                if (MusicState.isPlay(NewsApplication.instance.getMusicManger().getStatus())) {
                    // 当前播放状态 播放
                    if (trumpetAnim != null) {
                        trumpetAnim.stop();
                    }
                    img_loop.clearAnimation();
                    img_trumpet.setVisibility(VISIBLE);
                    img_trumpet.setImageResource(R.drawable.article_trumpet_anim);
                    // The cast depends on the resource set on the line above being a frame
                    // animation; start() is then called on that fresh drawable.
                    trumpetAnim = (AnimationDrawable) img_trumpet.getDrawable();
                    trumpetAnim.start();

                    img_loop.setVisibility(VISIBLE);
                    loopAnim = AnimationUtils.loadAnimation(getContext(),R.anim.article_loop_anim);
                    img_loop.startAnimation(loopAnim);
                } else {
                    //当前播放状态 暂停
                    if (trumpetAnim != null) {
                        trumpetAnim.stop();
                    }
                    img_loop.clearAnimation();
                    img_trumpet.setVisibility(VISIBLE);
                    img_trumpet.setImageResource(R.drawable.article_trumpet_2);
                    img_loop.setVisibility(GONE);
                }
            } else {
                if (trumpetAnim != null) {
                    trumpetAnim.stop();
                }
                img_loop.clearAnimation();
                img_trumpet.setVisibility(VISIBLE);
                img_trumpet.setImageResource(R.drawable.article_trumpet_2);
                img_loop.setVisibility(GONE);
            }
        }else {
            rl_trumpet.setVisibility(View.GONE);
            if (trumpetAnim != null) {
                trumpetAnim.stop();
            }
            img_loop.clearAnimation();
        }
    }

    private void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(manager);
    }

    /**
     * Creates the adapter only on the first call, so only the first trumpetCallback reaches the
     * adapter and later ones are ignored. Each call replaces the list data. The list must be
     * non-empty because entry 0 is read: the buy button shows unless that entry has isBuyArticle
     * 1. For example, isBuyArticle 0 gives true and makes it VISIBLE.
     */
    public void setBookDirectoryDate(ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> date, Callback<Integer> trumpetCallback) {
        if (adapter == null) {
            adapter = new BookDirectoryAdapter(context, trumpetCallback);
            mRecyclerView.setAdapter(adapter);
        }
        adapter.setDatas(date);
        notifyBuyStatus(date.get(0).isBuyArticle != 1);
    }

    /**
     * Redraws the directory rows from the adapter's current data. Before any setBookDirectoryDate
     * call there is no adapter, and this does nothing.
     */
    public void notifyDate() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToSelectPosition(int position) {
        if(mRecyclerView!=null){
            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the buy button keeps its place in the layout when hidden.
     */
    public void notifyBuyStatus(boolean isVisible) {
        if (mBookBuy != null) {
            mBookBuy.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Refreshes the directory, hides the bars if the menu is visible and closes the drawer. Any
     * exception, for example after releaseMenuSources has nulled mBookContent, is swallowed.
     */
    public void closeBookMenu() {
        try {
            notifyDate();
            if (mBookContent.getVisibility() == View.VISIBLE) {
                hideBookMenu(false);
            }
            closeDrawLayout();
        } catch (Exception ex) {
        }
    }

    public void closeDrawLayout() {
        if (mBookContent != null){
            // The drawer child is looked up by id on each call; closeDrawer needs the view that is
            // the drawer, not the DrawerLayout itself.
            mBookContent.closeDrawer(findViewById(R.id.cl_book_directory));
        }
    }

    /**
     * Takes new data only while the menu is visible. When it is hidden the argument is dropped,
     * and the next showBookMenu call supplies fresh data instead.
     */
    public void updateCommentData(Article_detail date) {
        if (mBookContent != null && mBookContent.getVisibility() == View.VISIBLE) {
            this.mArticleDate = date;
            if (mArticleDate == null) {
                return;
            }
            resetData();
        }
    }

    /**
     * Returns early when there is no article, so resetLikeNum and resetFavNum below can
     * dereference mArticleDate.article without their own null checks.
     */
    private void resetData() {
        if (mArticleDate == null || mArticleDate.article == null) {
            return;
        }
        // Comment badge text size shrinks as the digits grow: 5 shows at 10dip, 15 at 9dip, 150 at
        // 8dip, and 1500 is replaced by 999+ at 6dip. A count of 0 hides the badge but keeps its
        // space.
        if (mArticleDate.article.commentCount !=0) {
            int commentNum = mArticleDate.article.commentCount;
            mTvCommentNum.setText(commentNum + "");
            if (commentNum > 999) {
                mTvCommentNum.setText("999+");
                mTvCommentNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            } else if (commentNum > 99) {
                mTvCommentNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            } else if (commentNum > 9) {
                mTvCommentNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            } else {
                mTvCommentNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            mTvCommentNum.setVisibility(View.VISIBLE);
        } else {
            mTvCommentNum.setVisibility(View.INVISIBLE);
        }
        //设置点赞状态
        if (mArticleDate.article.isLike == 1) {
            // The like icon follows isLike: 1 shows the highlighted drawable and any other value
            // shows the plain one.
            mTvLike.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.nav_like_h), null, null);
        } else {
            mTvLike.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.nav_like), null, null);
        }
        resetLikeNum();
        resetFavNum();
    }

    /**
     * 主题改变回调
     */
    public void systemChangeSkin(Boolean isNight){
        // Syncs the night-mode switch in the font dialog with an external skin change. The
        // listener is detached before setChecked and reattached after, so the programmatic change
        // does not call SkinConfig.setSkinStyle again or post another event. Nothing happens if
        // the dialog has never been built, and any failure is swallowed.
        try {
            if(chooseSizeDialog!=null){
                ((Switch)chooseSizeDialog.findViewById(R.id.swith_night)).setOnCheckedChangeListener(null);
                ((Switch)chooseSizeDialog.findViewById(R.id.swith_night)).setChecked(isNight);
                ((Switch)chooseSizeDialog.findViewById(R.id.swith_night)).setOnCheckedChangeListener(chooseSizeCheckedChangeListener);
            }
        }catch (Exception e){}
    }


    /**
     * 刷新点赞数据
     */
    private void resetLikeNum() {
        // Uses the same size steps as the comment badge, for example 1000 shows as 999+ at 6dip.
        // Unlike that badge, it also sets the selected state from isLike, and a count of 0 makes
        // it INVISIBLE while the text 0 is still set.
        int likeNum = mArticleDate.article.likeCount;
        mTvLikeNum.setSelected(mArticleDate.article.isLike == 1);
        mTvLikeNum.setVisibility(likeNum == 0 ? View.INVISIBLE : View.VISIBLE);
        mTvLikeNum.setText(likeNum + "");
        if (likeNum > 999) {
            mTvLikeNum.setText("999+");
            mTvLikeNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        } else if (likeNum > 99) {
            mTvLikeNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        } else if (likeNum > 9) {
            mTvLikeNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        } else {
            mTvLikeNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
    }

    /**
     * 字体选择dialog
     */
    private Dialog chooseSizeDialog;
    /**
     * Kept in a field so systemChangeSkin can reattach this same listener after changing the
     * switch in code.
     */
    private CompoundButton.OnCheckedChangeListener chooseSizeCheckedChangeListener;
    /**
     * The first call builds the dialog through DialogUtil and keeps it; later calls only show the
     * kept instance, so its contents and listeners are created once.
     */
    private void showChangeFontDialog() {
        if(chooseSizeDialog==null){
            chooseSizeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isNightChecked) {
                    // Saves the skin choice first, then posts RefreshEvent code 100008 carrying
                    // the new flag.
                    SkinConfig.setSkinStyle(isNightChecked);
                    EventBus.getDefault().post(new RefreshEvent(100008, isNightChecked));
                }
            };
            // The saved font size is read with a default of 2 when nothing has been stored, and
            // passed to the dialog as the initial choice.
            chooseSizeDialog = DialogUtil.createChooseSizeDialog(context, (int) SPUtils.get(context, "spkey_size", 2), new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_close:
                            // The close button only dismisses the dialog; the instance stays in
                            // chooseSizeDialog for reuse.
                            if(chooseSizeDialog!=null){
                                chooseSizeDialog.dismiss();
                            }
                            break;
                        case R.id.tv_01:
                            // Each size button 1 to 5 stores its number under spkey_size and posts
                            // RefreshEvent code 100007 with the same number. The dialog stays
                            // open, so several sizes can be tried in turn.
                            SPUtils.put(context, "spkey_size", 1);
                            EventBus.getDefault().post(new RefreshEvent(100007, 1));
                            break;
                        case R.id.tv_02:
                            SPUtils.put(context, "spkey_size", 2);
                            EventBus.getDefault().post(new RefreshEvent(100007, 2));
                            break;
                        case R.id.tv_03:
                            SPUtils.put(context, "spkey_size", 3);
                            EventBus.getDefault().post(new RefreshEvent(100007, 3));
                            break;
                        case R.id.tv_04:
                            SPUtils.put(context, "spkey_size", 4);
                            EventBus.getDefault().post(new RefreshEvent(100007, 4));
                            break;
                        case R.id.tv_05:
                            SPUtils.put(context, "spkey_size", 5);
                            EventBus.getDefault().post(new RefreshEvent(100007, 5));
                            break;
                    }
                }
            }, chooseSizeCheckedChangeListener);
        }else{
            chooseSizeDialog.show();
        }
    }


    /**
     * Requires a logged-in user and loaded article data. Sharing is refused only when the magazine
     * is not free, the article is not a preview and it has not been bought. Any one of isfree,
     * isPreview or isBuyArticle being non-zero lets it through. A refusal opens a confirm dialog
     * that leads to the magazine purchase screen.
     */
    private void shareChater() {
        if (!UserUtil.isLogin(true, context)) return;
        if (mArticleDate == null || mArticleDate.article == null) {
            return;
        }
        if (mArticleDate.article.mag.isfree == 0 && mArticleDate.article.isPreview == 0 && mArticleDate.article.isBuyArticle == 0) {
            //无权限，请先购买
            KTDialogUtils.Companion.confirmDialog(context, "无分享权限，请先购买杂志", new Callback<Integer>() {
                @Override
                public void call(Integer integer) {
                    ActUtil.startBuyMagzineAct(context, mArticleDate.article.mag, null, null);
                }
            });
            return;
        }

        // Rebuilds the share helper if it was released, so sharing still works after a release.
        if (shareUtil == null) {
            shareUtil = new ShareUtil(context);
        }
        StringBuilder shareUrl = new StringBuilder(API.Host);
        int shareArticleId = mArticleDate.article.id;
        int shareUserId = GlobleData.user.id;
        StringBuilder shareQQUrl = new StringBuilder(API.Host);
        int shareQQArticleId = mArticleDate.article.id;
        int shareQQUserId = GlobleData.user.id;
        // Falls back to a fixed image when the article has no share image.
        if (!TextUtils.isEmpty(mArticleDate.article.getShareImg())) {
            shareUtil.setShareAndImgUrl(mArticleDate.shareUrl, mArticleDate.article.getShareImg());
        } else {
            shareUtil.setShareAndImgUrl(mArticleDate.shareUrl, "https://static.example/icon/empty_new.png");
        }
        // Intro text order: the trimmed subtitle, then the trimmed column content, then a fixed
        // default sentence; blank strings count as missing.
        if (mArticleDate.article.subtitle != null && !TextUtils.isEmpty(mArticleDate.article.subtitle.trim())) {
            shareUtil.setIntro(mArticleDate.article.subtitle.trim());
        } else if (mArticleDate.article.columnContent != null && !TextUtils.isEmpty(mArticleDate.article.columnContent.trim())) {
            shareUtil.setIntro(mArticleDate.article.columnContent.trim() + "");
        } else {
            shareUtil.setIntro("精彩文章，我请你看");
        }

        shareUtil.setTitle(mArticleDate.article.title + "");
        shareUtil.weixinarticleUrl = mArticleDate.shareUrl;
        shareUtil.qqarticleUrl = mArticleDate.shareUrl;
        // The WeChat and QQ link fields are both set to the detail's shareUrl before the dialog
        // opens.
        shareUtil.showShareDialog(3, 1, 1, mArticleDate.article.id);
    }


    /**
     * The show animators are created once, on the first showBookMenu, and reused by later calls.
     */
    private ObjectAnimator showTopMenuAnimator;
    private ObjectAnimator showBottomMenuAnimator;
    /**
     * Set while a show animation is pending or running, so repeated calls cannot start overlapping
     * animations.
     */
    private boolean isPerformShowAnim = false;

    /**
     * Stores the argument before the guards. A call made while a show is already running returns
     * early but still replaces mArticleDate, and a null argument leaves mArticleDate null. The
     * content is made VISIBLE at once, then the bars slide in from -300 and 300 to 0 together over
     * 250ms after a 240ms delay.
     */
    public void showBookMenu(Article_detail date) {
        mArticleDate = date;
        if (mArticleDate == null) {
            return;
        }
        if (isPerformShowAnim) {
            return;
        }
        isPerformShowAnim = true;
        resetData();
        if (mBookContent != null) {
            mBookContent.setVisibility(View.VISIBLE);
        }
        if (showTopMenuAnimator == null && mBookTopContent != null) {
            showTopMenuAnimator = ObjectAnimator.ofFloat(mBookTopContent, "translationY", -300f, 0f);
        }
        if (showBottomMenuAnimator == null && mBookBottomContent != null) {
            showBottomMenuAnimator = ObjectAnimator.ofFloat(mBookBottomContent, "translationY", 300f, 0f);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.playTogether(showTopMenuAnimator, showBottomMenuAnimator);
        //延迟启动动画
        animatorSet.setStartDelay(240);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The flag is cleared only when the animation ends, which is when a new show
                // request becomes possible again.
                isPerformShowAnim = false;
                SystemBarUtils.showUnStableStatusBar(context);
                showGui();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * Set to true by the first showGui call and never reset in this class.
     */
    boolean isGetGui = false;
    private void showGui(){
        try {

            if(!isGetGui){
                isGetGui=true;
            }
        }catch (Exception ex){

        }
    }

    /**
     * The hide animators are created on the first hideBookMenu call, which initView makes, and
     * reused afterwards.
     */
    private ObjectAnimator hideTopMenuAnimator;
    private ObjectAnimator hideBottomMenuAnimator;
    private boolean isPerformHideAnim = false;

    /**
     * Slides the top bar to -240 and the bottom bar to 240 over 300ms with no delay, and ignores
     * calls while a hide is already running. When it ends, the content becomes INVISIBLE and the
     * status bar is hidden. When isNeedFinish is true, the host Activity is also finished.
     */
    public void hideBookMenu(final boolean isNeedFinish) {
        if (isPerformHideAnim) {
            return;
        }
        isPerformHideAnim = true;
        if (hideTopMenuAnimator == null && mBookTopContent != null) {
            hideTopMenuAnimator = ObjectAnimator.ofFloat(mBookTopContent, "translationY", 0f, -240f);
        }
        if (hideBottomMenuAnimator == null && mBookBottomContent != null) {
            hideBottomMenuAnimator = ObjectAnimator.ofFloat(mBookBottomContent, "translationY", 0f, 240f);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isPerformHideAnim = false;
                if (mBookContent != null) {
                    mBookContent.setVisibility(View.INVISIBLE);
                }
                SystemBarUtils.hideUnStableStatusBar(context);
                // The isFinishing check keeps finish from being called on an Activity that is
                // already closing.
                if (isNeedFinish && context != null && !context.isFinishing()) {
                    context.finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.playTogether(hideTopMenuAnimator, hideBottomMenuAnimator);
        animatorSet.start();
    }

    /**
     * Central tap handler for every view registered in initView. The whole switch sits in a try
     * with an empty catch, so an exception from any branch, such as a null article, ends the tap
     * silently.
     */
    @Override
    public void onViewClick(View v) {
        try{
            switch (v.getId()){
                case R.id.cl_book_content:
                    //隐藏菜单
                    if (mBookContent.getVisibility() == View.VISIBLE) {
                        hideBookMenu(false);
                    }
                    break;
                case R.id.book_font_format:
                    showChangeFontDialog();
                    break;
                case R.id.book_buy:
                    // Relies on showBookMenu having loaded mArticleDate with a magazine; the
                    // purchase screen gets that magazine and no other arguments.
                    ActUtil.startBuyMagzineAct(context, mArticleDate.article.mag, null, null);
                    break;
                case R.id.tv_book_directory:
                    //打开侧边菜单栏
                    if (mBookContent != null) {
                        mBookContent.openDrawer(findViewById(R.id.cl_book_directory));
                    }
                    break;
                case R.id.book_back:
                    //关闭菜单
                    if (mBookContent != null) {
                        // The back button hides the menu and then finishes the Activity once the
                        // hide animation ends.
                        hideBookMenu(true);
                    }
                    break;
                case R.id.tv_text1:
                    // The five tv_text buttons post RefreshEvent code 100028 carrying 1 to 5 for
                    // whoever subscribes.
                    EventBus.getDefault().post(new RefreshEvent(100028, 1));
                    break;
                case R.id.tv_text2:
                    EventBus.getDefault().post(new RefreshEvent(100028, 2));
                    break;
                case R.id.tv_text3:
                    EventBus.getDefault().post(new RefreshEvent(100028, 3));
                    break;
                case R.id.tv_text4:
                    EventBus.getDefault().post(new RefreshEvent(100028, 4));
                    break;
                case R.id.tv_text5:
                    EventBus.getDefault().post(new RefreshEvent(100028, 5));
                    break;
                case R.id.book_comment:
                    if(mArticleDate!=null) {
                        ActUtil.startArticleCommentAct(context, mArticleDate.article.id);
                    }
                    break;
                case R.id.tv_fav:
                    doFav();
                    break;
                case R.id.tv_like:
                    // This return leaves onViewClick entirely when the user is not logged in, so
                    // doLike is skipped.
                    if (!UserUtil.isLogin(true, context)) return;
                    doLike();
                    break;
                case R.id.rl_trumpet:
                    if(trumpetCallback!=null){
                        // Uses the public trumpetCallback field, not the callback handed to the
                        // adapter in setBookDirectoryDate, and always passes 1.
                        trumpetCallback.call(1);
                    }
                    break;
                case R.id.book_share:
                    if(!UserUtil.isLogin( true,  context))return;
                    shareChater();
                    break;
            }
        }catch (Exception ex){

        }
    }


    /**
     * Assigned by the owner of this view; while it is null, taps on the speaker do nothing.
     */
    public Callback<Integer> trumpetCallback;

    /**
     * Sends the opposite of the current state: cancel when isFav is 1, favourite otherwise. isFav
     * is changed only after the server returns status 1; the favourite count is then changed by 1
     * locally and the icon refreshed. Failure messages are chosen from the unchanged isFav. Any
     * exception while sending is swallowed without a message.
     */
    private  void doFav() {
        try{
            if (!UserUtil.isLogin(true, context)) return;
        if (!NetWorkUtils.dataConnected(context)) {
            ToastUtil.showToast(R.string.no_net);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("articleId", mArticleDate.article.id);
        // The endpoint is picked from the state before the request. Two quick taps before a reply
        // therefore send the same request twice.
        HttpUtil.post(mArticleDate.article.isFav==1? API.API_POST_cancel_favorite_article:API.API_POST_favorite_article, params, new CustomerJsonHttpResponseHandler<BaseModel>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultString, BaseModel t) {
                if (t.status == 1) {
                    if(mArticleDate.article.isFav==1){
                        mArticleDate.article.isFav=0;
                    }else {
                        mArticleDate.article.isFav=1;
                    }
                    // RefreshEvent code 100054 is posted after the flag flips, so subscribers see
                    // the new isFav.
                    EventBus.getDefault().post(new RefreshEvent(100054));
                    if (mArticleDate.article.isFav==1) {
                        T.showBlackMessage(context,"收藏成功");
                        // favCount is adjusted by one locally rather than read back from the
                        // server.
                        mArticleDate.article.favCount++;
                    } else {
                        T.showBlackMessage(context, "取消收藏成功");
                        mArticleDate.article.favCount--;
                    }
                    resetFavNum();
                } else {
                    if (mArticleDate.article.isFav==1) {
                        T.showBlackMessage(context,"取消收藏失败");
                    } else {
                        T.showBlackMessage(context, "收藏失败");
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String resultString, BaseModel t) {
                if (mArticleDate.article.isFav==1) {
                    T.showBlackMessage(context,"取消收藏失败");
                } else {
                    T.showBlackMessage(context, "收藏失败");
                }
            }

            @Override
            protected BaseModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                try {
                    // A body that cannot be parsed becomes a fresh BaseModel instead of an
                    // exception, so onSuccess still runs and its status decides the branch.
                    return JSonHelper.DeserializeJsonToObject(BaseModel.class, rawJsonData);
                } catch (Exception e) {
                    return new BaseModel();
                }
            }
        }, context);
        }catch (Exception ex){

        }
    }

    /**
     * Updates only the favourite icon from isFav; the favourite count is not displayed here.
     */
    private  void resetFavNum() {
        if(mArticleDate.article.isFav==1){
            tv_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.article_fav2), null, null);
        }else {
            tv_fav.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.article_fav), null, null);
        }
    }

    /**
     * 点赞
     */
    private void doLike() {
        // Needs an article, plus either a magazine or the downloaded flag. The current isLike
        // picks like or cancel; HttpUtil.client gets 1 with the like URL and 2 otherwise. After
        // status 1, isLike flips, RefreshEvent code 100003 is posted, and the icon, count and
        // badge are updated. Unlike doFav, any exception while sending shows a generic failure
        // toast.
        try {

            if (mArticleDate == null || mArticleDate.article == null || (mArticleDate.article.mag == null && !mArticleDate.isDownLoad)) {
                ToastUtil.showToast("点赞失败～");
                return;
            }
            if (!NetWorkUtils.dataConnected(context)) {
                ToastUtil.showToast(R.string.no_net);
                return;
            }
            RequestParams params = new RequestParams();
            params.put("targetStyle", "ARTICLE");
            params.put("targetValue", mArticleDate.article.id);
            // This first value is always replaced by one of the two branches below.
            String url = API.API_DEL_cancel_like_one_item;
            if (mArticleDate.article.isLike == 1) {
                url = API.API_DEL_cancel_like_one_item;
            } else {
                url = API.API_POST_like_one_item;
            }
            HttpUtil.client((url.equals(API.API_POST_like_one_item) ? 1 : 2), url, params,
                    new CustomerJsonHttpResponseHandler<BaseModel>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String resultString, BaseModel t) {
                            if (t.status == 1) {
                                if (mArticleDate.article.isLike == 1) {
                                    mArticleDate.article.isLike = 0;
                                } else {
                                    mArticleDate.article.isLike = 1;
                                }
                                EventBus.getDefault().post(new RefreshEvent(100003));
                                if (mArticleDate.article.isLike == 1) {
                                    T.showBlackMessage(context, "点赞成功");
                                    mTvLike.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.nav_like_h), null, null);
                                    mArticleDate.article.likeCount++;
                                } else {
                                    T.showBlackMessage(context, "取消点赞成功");
                                    mTvLike.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.nav_like), null, null);
                                    mArticleDate.article.likeCount--;
                                }
                                resetLikeNum();
                                // For downloaded articles the updated detail is written back to
                                // its saved file, so the offline copy keeps the new like state.
                                // For article 42 the file is the magazine folder plus
                                // FILENAME_article_detail plus 42.txt.
                                if (mArticleDate.isDownLoad) {
                                    JSonHelper.SaveToFile(FileUtil.getMagPathById(mArticleDate.article.magId) + File.separatorChar + GlobleData.FILENAME_article_detail + mArticleDate.article.id + ".txt", mArticleDate);
                                }
                            } else {
                                // Messages are chosen from the unchanged isLike, because the flag
                                // flips only on status 1.
                                if (mArticleDate.article.isLike == 1) {
                                    T.showBlackMessage(context, "点赞收藏失败");
                                } else {
                                    T.showBlackMessage(context, "点赞失败");
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String resultString, BaseModel t) {
                            if (mArticleDate.article.isLike == 1) {
                                T.showBlackMessage(context, "取消点赞失败");
                            } else {
                                T.showBlackMessage(context, "点赞失败");
                            }
                        }

                        @Override
                        protected BaseModel parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                            try {
                                return JSonHelper.DeserializeJsonToObject(BaseModel.class, rawJsonData);
                            } catch (Exception e) {
                                return new BaseModel();
                            }
                        }

                    }, context);
        } catch (Exception ex) {
            // Catches failures while building or sending the request, not failures inside the
            // later response callbacks.
            ToastUtil.showToast("点赞失败～");
        }
    }

    /**
     * Visible here means the bars and directory container are on screen; it is false once
     * releaseMenuSources has nulled mBookContent.
     */
    public boolean isShowing() {
        return mBookContent != null && mBookContent.getVisibility() == View.VISIBLE;
    }

    /**
     * Back-press hook that returns true when the press was used. If the menu is visible, an open
     * drawer is closed first; otherwise the bars are hidden without finishing the Activity. It
     * returns false when the menu is not visible or an exception occurs, leaving the press to the
     * caller.
     */
    public boolean onBookMenuBackProgress() {
        try {
            //菜单关闭，隐藏目录菜单
            if (mBookContent.getVisibility() == View.VISIBLE) {
                if (mBookContent != null && mBookContent.isDrawerOpen(findViewById(R.id.cl_book_directory))){
                    closeDrawLayout();
                }else {
                    hideBookMenu(false);
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * 内存释放
     */
    public void releaseMenuSources() {
        // Cancels and detaches every animator, closes the drawers, drops the share helper, the
        // dialog, the data and the adapter, then removes all child views. Later calls into methods
        // that use these fields without null checks, such as resetData, will throw, so the owner
        // should call this only when the view is finished with.
        try {
            if (shareUtil != null) {
                shareUtil.releaseResource();
                shareUtil = null;
            }
            if (mBookContent != null) {
                // Drawers are closed before the reference is dropped, so no drawer is left open on
                // the detached layout.
                mBookContent.closeDrawers();
                mBookContent = null;
            }

            if (mRecyclerView != null) {
                mRecyclerView.removeAllViews();
                mRecyclerView = null;
            }
            mTvLike = null;
            mTvCommentNum = null;

            if (showTopMenuAnimator != null) {
                showTopMenuAnimator.cancel();
                // removeAllListeners follows cancel, so any listener still attached to the
                // animator is not kept after it is dropped.
                showTopMenuAnimator.removeAllListeners();
                showTopMenuAnimator = null;
            }

            if (showBottomMenuAnimator != null) {
                showBottomMenuAnimator.cancel();
                showBottomMenuAnimator.removeAllListeners();
                showBottomMenuAnimator = null;
            }

            if (hideTopMenuAnimator != null) {
                hideTopMenuAnimator.cancel();
                hideTopMenuAnimator.removeAllListeners();
                hideTopMenuAnimator = null;
            }

            if (hideBottomMenuAnimator != null) {
                hideBottomMenuAnimator.cancel();
                hideBottomMenuAnimator.removeAllListeners();
                hideBottomMenuAnimator = null;
            }

            if (chooseSizeDialog != null) {
                // cancel() also dismisses the dialog if it is showing, before the reference is
                // cleared.
                chooseSizeDialog.cancel();
                chooseSizeDialog = null;
            }
            mArticleDate = null;
            adapter = null;
             // Detaches the layout inflated in initView, leaving this container empty.
             removeAllViews();
        } catch (Exception ex) {
        }
    }

}
