package com.almelia.news;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almelia.news.customview.pdfviewer.PDFView;
import com.almelia.news.fragment.BookShelfMineFragment;
import com.almelia.news.fragment.HomeMagzineFragment;
import com.almelia.news.fragment.MagzineAsFragment;
import com.almelia.news.fragment.MagzineBFragment;
import com.almelia.news.fragment.PDFBookShelfFragment;
import com.almelia.news.fragment.PurchasedMagFragment;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.Mag_column_detail;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.UserUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Magazines, bookshelf, downloads and PDF e-paper, each from the launcher as a person goes.
 * Content of the server stand-in: 101 free, 102/103 paid (type-1 magazine), 501 free and 502/503 paid PDF issues;
 * the demo account owns 102, 303 and 502.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    /** The launcher, the privacy dialog, the magazine tab and the PDF guide the app shows on its first visit. */
    private static AppDriver magazines() throws Exception {
        // statics and the stand-in's accounts survive between the tests of one sandbox: each test starts logged out
        UserUtil.logout(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        app.launch();
        app.step("click:同意");
        for (int i = 0; i < 20 && !(app.top() instanceof MainActivity); i++) app.step("wait:1");
        app.steps("wait:1;click:杂志;wait:3");
        closeGuides(app);
        return app;
    }

    /** Taps through the PDF guides (GuiActivity2), each shown once. */
    private static void closeGuides(AppDriver app) throws Exception {
        for (int i = 0; i < 8 && app.top() instanceof GuiActivity2; i++) app.steps("click:gui_bg;wait:0.6");
    }

    /** Selects a tab of the magazine tab's cover flow (看天下, 专栏, V课, Vbook, 电纸刊) and returns its page. */
    private static View coverFlow(AppDriver app, String title) throws Exception {
        app.steps("click:" + title + ";wait:1");
        closeGuides(app);
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMagzineFragment) {
                MagzineAsFragment flow = (MagzineAsFragment) ((HomeMagzineFragment) f).getFragments().get(0);
                return flow.getFragments().get(flow.currentSelectPosition()).getView();
            }
        }
        throw new AssertionError("no magazine tab");
    }

    /** The view of a (nested) fragment of the top activity. */
    private static View page(AppDriver app, Class<? extends Fragment> type) {
        View v = page(((FragmentActivity) app.top()).getSupportFragmentManager().getFragments(), type);
        if (v == null) throw new AssertionError("no " + type.getSimpleName());
        return v;
    }

    private static View page(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return f.getView();
            View v = f.isAdded() ? page(f.getChildFragmentManager().getFragments(), type) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** The category page the 书架 page shows. */
    private static View shelfPage(AppDriver app) {
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            for (Fragment shelf : f.isAdded() ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>())
                if (shelf instanceof BookShelfMineFragment) {
                    BookShelfMineFragment mine = (BookShelfMineFragment) shelf;
                    return mine.getFragment_list().get(mine.getMPosition()).getView();
                }
        throw new AssertionError("no shelf");
    }

    /** The card of the issue at a position of a cover-flow page (newest first). */
    private static View issue(View page, int position) {
        ViewPager pager = page.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag(R.id.tag_position))) return pager.getChildAt(i);
        throw new AssertionError("no issue at " + position);
    }

    /** Taps the item showing the text inside the given view, as a finger on it would. */
    private static void tap(AppDriver app, View root, String text) throws Exception {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.steps("wait:0.6");
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Opens the issue at a position of the 看天下 cover flow by its cover. */
    private static void openIssue(AppDriver app, int position) throws Exception {
        issue(coverFlow(app, "看天下"), position).findViewById(R.id.ll_noclick).performClick();
        app.steps("wait:3");
    }

    @Test
    public void browseMagazineTypeAndOpenAnIssuesCatalogue() throws Exception {
        AppDriver app = magazines();
        View page = coverFlow(app, "看天下");
        // newest first: 103 paid, 102 paid, 101 free
        assertEquals("12元 解锁整本", text(issue(page, 0), R.id.tv_buy_one_bg));
        assertEquals("开通VIP免费读", text(issue(page, 0), R.id.tv_buy));
        assertEquals(View.GONE, issue(page, 2).findViewById(R.id.tv_buy_one_bg).getVisibility());
        issue(page, 2).findViewById(R.id.tv_buy).performClick();
        app.steps("wait:3");
        assertTrue(app.top() instanceof MagzineDetailsActivity);
        List<String> catalogue = app.texts();
        assertTrue(catalogue.toString(), catalogue.contains("早班公交的乘客"));
        assertEquals(View.GONE, app.top().findViewById(R.id.rl_bottom).getVisibility());
        // the grid of the same type shows each issue's price
        app.steps("back;wait:1;click:rigth_img;wait:2");
        List<String> grid = texts(page(app, MagzineBFragment.class));
        assertTrue(grid.toString(), grid.contains("¥12"));
    }

    @Test
    public void anUnboughtPaidIssueShowsTheBuyGate() throws Exception {
        AppDriver app = magazines();
        openIssue(app, 0);
        assertTrue(app.top() instanceof MagzineDetailsActivity);
        assertTrue(app.top().findViewById(R.id.rl_bottom).isShown());
        assertEquals("12元 解锁整本", text(app.top().findViewById(R.id.rl_bottom), R.id.tv_buy_single));
        // a normal article of an unbought issue leads to the purchase (behind the login)
        app.steps("click:河流的源头啊;wait:1"); // the audio icon is drawn over the last character
        assertTrue(app.top().getClass().getName(), app.top() instanceof LoginActivity);
    }

    @Test
    public void anIssueIsAddedToTheShelfSeenThereAndRemoved() throws Exception {
        AppDriver app = magazines();
        openIssue(app, 1);
        app.steps("click:加入书架;wait:1");
        ServerSetup.smsLogin(app, "13800000000");
        assertTrue(app.top() instanceof MagzineDetailsActivity);
        app.steps("wait:0.6;click:加入书架;wait:2");
        assertTrue(app.texts().contains("已加入书架"));
        app.steps("back;wait:1;click:书架;wait:3");
        assertTrue(texts(shelfPage(app)).contains("总第102期"));
        // multi-select remove: 管理, pick the issue, 删除, confirm
        app.steps("click:管理;wait:0.6");
        View shelf = page(app, BookShelfMineFragment.class);
        tap(app, shelf, "总第102期");
        tap(app, shelf, "删除");
        app.steps("click:移出;wait:3");
        // the page shown (全部) reloads; the others reload when they are shown
        List<String> all = texts(shelfPage(app));
        assertFalse(all.toString(), all.contains("总第102期"));
    }

    @Test
    public void aBoughtIssueListsUnderPurchased() throws Exception {
        AppDriver app = magazines();
        app.steps("click:我的;wait:1;click:login_btn;wait:1");
        ServerSetup.smsLogin(app, "13800000000");
        app.steps("click:书架;wait:2;click:已购;wait:3");
        List<String> purchased = texts(page(app, PurchasedMagFragment.class));
        assertTrue(purchased.toString(), purchased.contains("总第102期"));
        assertFalse(purchased.contains("总第103期"));
    }

    @Test
    public void aFreeIssueIsDownloadedAndReadOffline() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = magazines();
        openIssue(app, 2);
        app.steps("click:tv_download;wait:1");
        ServerSetup.smsLogin(app, "13800000000");
        app.steps("wait:0.6;click:tv_download;wait:1;click:确定;wait:4");
        assertTrue(app.texts().contains("已下载"));
        app.steps("back;wait:1");
        ConnectivityManager connectivity = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openIssue(app, 2);
        assertTrue(app.top().getIntent().getBooleanExtra("isDownload", false));
        app.steps("click:早班公交的乘客;wait:2");
        assertEquals("ListNewsDetailsActivity", app.top().getClass().getSimpleName());
    }

    @Test
    public void aPdfIssueOpensAsPreviewWithTheBuyDialogAtItsEndOrInFull() throws Exception {
        AppDriver app = magazines();
        View page = coverFlow(app, "电纸刊");
        issue(page, 0).findViewById(R.id.ll_noclick).performClick(); // 503, paid: preview
        int events = server.pdfEvents().size();
        app.steps("wait:1;click:下载;wait:4");
        // the page-title guide (gui 5) starts once the first page is laid out, so it may lie on top: tapped away first
        if (app.texts().contains("点击顶部的文章标题，阅读本页文章")) app.steps("click:gui_bg;wait:0.6");
        // the guide of the reader shows its hint once
        assertTrue(app.texts().contains("点击底部缩略图按钮，快速跳到任意一页"));
        closeGuides(app);
        app.steps("click:im_thumb;wait:1");
        RecyclerView thumbs = app.top().findViewById(R.id.pdf_thumb);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        thumbs.getChildAt(1).performClick();
        app.steps("wait:0.6");
        thumbs.getChildAt(1).performClick();
        app.steps("wait:0.6");
        assertEquals(Arrays.asList("购买本期", "开通VIP会员", "取消"), texts(app.dialog().getWindow().getDecorView()));
        // reading events: the download started (1) and finished (2), and the page turned to (one-based)
        List<Map<String, Object>> sent = server.pdfEvents().subList(events, server.pdfEvents().size());
        assertTrue(sent.toString(), sent.contains(Map.of("userId", 0, "magId", 503, "pdfUserEventType", 1)));
        assertTrue(sent.toString(), sent.contains(Map.of("userId", 0, "magId", 503, "pdfUserEventType", 2)));
        assertTrue(sent.toString(), sent.contains(Map.of("userId", 0, "magId", 503, "pageNo", 2)));
        app.steps("click:取消;back;wait:1");
        issue(coverFlow(app, "电纸刊"), 2).findViewById(R.id.ll_noclick).performClick(); // 501, free: the whole file
        app.steps("wait:1;click:下载;wait:4");
        closeGuides(app);
        assertEquals(4, ((RecyclerView) app.top().findViewById(R.id.pdf_thumb)).getAdapter().getItemCount());
        // on the shelf's PDF page the downloaded issue keeps its mark when edit mode is entered
        app.steps("click:tv_favorite;wait:1");
        ServerSetup.smsLogin(app, "13800000021");
        app.steps("wait:0.6;click:tv_favorite;wait:2;back;wait:1;click:书架;wait:3;click:电纸刊;wait:2");
        View mark = page(app, PDFBookShelfFragment.class).findViewById(R.id.img_downloadsuccess);
        assertTrue(mark.isShown());
        app.steps("click:管理;wait:0.6");
        assertTrue(mark.isShown());
        app.steps("click:取消;wait:0.6"); // edit mode is kept in a static the next tests would find
    }

    @Test
    public void aDoubleTapZoomsThePdfPage() throws Exception {
        AppDriver app = magazines();
        issue(coverFlow(app, "电纸刊"), 2).findViewById(R.id.ll_noclick).performClick(); // 501, free
        app.steps("wait:1;click:下载;wait:4");
        closeGuides(app);
        PDFView pdf = app.top().findViewById(R.id.pdf_view);
        float x = pdf.getWidth() / 2f, y = pdf.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++)
            pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
        app.steps("wait:1");
        assertTrue(String.valueOf(pdf.getZoom()), pdf.getZoom() > 1f);
    }

    @Test
    public void aPaidSubjectsArticleListIsAddedToTheShelf() throws Exception {
        AppDriver app = magazines();
        issue(coverFlow(app, "专栏"), 0).findViewById(R.id.ll_noclick).performClick(); // 403, a paid subject
        app.steps("wait:3");
        assertTrue(app.top() instanceof MagazineArticleListActivity);
        assertTrue(app.texts().toString(), app.texts().contains("夜里的昆虫"));
        app.steps("click:加入书架;wait:1");
        ServerSetup.smsLogin(app, "13800000000");
        assertTrue(app.top() instanceof MagazineArticleListActivity);
        app.steps("wait:0.6;click:加入书架;wait:2");
        assertTrue(app.texts().contains("已加入书架"));
        app.steps("back;wait:1;click:书架;wait:3");
        assertTrue(texts(shelfPage(app)).toString(), texts(shelfPage(app)).contains("自然笔记"));
    }

    /** Which articles of an issue go into the reader's page list (ActUtil.getNewsAllList). */
    @Test
    public void readerListTakesPaidArticlesOnlyWhenTheIssueIsFreeBoughtOrDownloaded() {
        Mag_column_detail detail = new Mag_column_detail();
        detail.mag = new All_mag_page.MagListBean();
        detail.mag.magType = 1;
        Mag_column_detail.ColumnListBean column = new Mag_column_detail.ColumnListBean();
        column.articles = new ArrayList<>();
        for (int type : new int[]{1, 2, 3, 4, 5, 6}) {
            Mag_column_detail.ColumnListBean.ArticlesBean article = new Mag_column_detail.ColumnListBean.ArticlesBean();
            article.id = type;
            article.articleType = type;
            column.articles.add(article);
        }
        detail.columnList = new ArrayList<>(Arrays.asList(column));
        assertEquals(4, ActUtil.getNewsAllList(null, detail, false).size());
        assertEquals(6, ActUtil.getNewsAllList(null, detail, true).size());
        detail.mag.isBuyMag = 1;
        assertEquals(6, ActUtil.getNewsAllList(null, detail, false).size());
        detail.mag.isBuyMag = 0;
        detail.mag.isfree = 1;
        assertEquals(6, ActUtil.getNewsAllList(null, detail, false).size());
        detail.mag.isfree = 0;
        detail.mag.magType = 3;
        assertEquals(6, ActUtil.getNewsAllList(null, detail, false).size());
    }

    /** MagzineDetailsActivity refuses to download a paid issue the reader has not bought. */
    @Test
    public void anUnboughtPaidIssueIsNotDownloaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = magazines();
        openIssue(app, 0);
        app.steps("click:tv_download;wait:1");
        ServerSetup.smsLogin(app, "13800000000");
        app.steps("wait:0.6;click:tv_download;wait:1");
        assertEquals("仅付费用户可下载", app.toast());
        assertTrue(app.texts().contains("下载"));
        assertTrue(UserUtil.isLogin(false, app.top()));
    }
}
