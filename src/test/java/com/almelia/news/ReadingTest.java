/*
 * Drives the app end to end under Robolectric against a stub server that is started once and
 * shared by every test in the class. Each test goes through home() to launch the app and accept
 * the privacy dialog, then acts through the AppDriver by visible text or view id and waits on
 * conditions with app.until. Actions that need a signed-in reader are made once logged out,
 * ServerSetup.passwordLogin completes the login, and the action is repeated. The WebView's content
 * is read from its Robolectric shadow: the last HTML given to loadDataWithBaseURL and the last URL
 * loaded. The page's JavaScript bridges and WebViewClient are called directly in place of page
 * script. Static app state is reset before each test and every open activity is finished after it.
 */
package com.almelia.news;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.UploadLogBean;
import com.almelia.news.customview.customactionwebview.ActionSelectInterface;
import com.almelia.news.customview.page.PageCotainer;
import com.almelia.news.customview.page.PageLoader;
import com.almelia.news.fragment.ReadFragment;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.ui.activity.ReadActivity;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.ImgJavascriptInterface;
import com.almelia.news.util.ReadLogStatisticalUtil;
import com.almelia.news.util.StartArticleImgsJavascriptInterface;
import com.almelia.news.util.UserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading: the article reader and what opens from it (size, like/favourite, comments, buy gate, images, notes, history). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReadingTest {
    /**
     * Shared by every test in the class; the read-log tests only look at logs whose id is above
     * the last one already there, so logs left by earlier tests don't affect them.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class rather than per test, so state the server keeps, such
        // as likes, comments and notes, carries from one test to the next.
        server = ServerSetup.start();
    }

    /**
     * JUnit makes a new instance for each test, so this stays null until home() launches the app;
     * closeAll relies on that and does nothing for a test that never launched.
     */
    private AppDriver app;

    @Before
    public void loggedOut() {
        // the app's statics outlive a test in this sandbox
        GlobleData.user = null;
        // Reset along with the user, so a value left by a previous test's back presses cannot
        // carry into this one.
        ActUtil.lastBackTime = 0;
    }

    /** Starts from the launcher, accepts the privacy dialog and waits for the home feed. */
    private void home() throws Exception {
        app = new AppDriver().launch();
        // The privacy dialog comes up on first launch and is accepted by clicking its button
        // label.
        app.step("click:同意");
        // The feed counts as ready only when MainActivity is on top and this known article title
        // is shown; openArticle later clicks the same title.
        app.until(() -> app.top() instanceof MainActivity && app.find("清晨五点的菜市场") != null, 20);
    }

    @After
    public void closeAll() throws Exception {
        // finished screens leave the event bus, so the next test starts clean
        while (app != null) {
            Activity top;
            // app.top() throwing NullPointerException is taken to mean no activity is left, which
            // ends the loop.
            try { top = app.top(); } catch (NullPointerException e) { break; }
            top.finish();
            // Lets the finish be processed before the next top activity is looked up; without it
            // the same activity could be finished again.
            app.idle(50);
        }
    }

    private WebView webView() {
        // Looks only in the activity currently on top; if that activity has no R.id.webview,
        // findViewById returns null and callers such as shadowOf fail.
        return (WebView) app.top().findViewById(R.id.webview);
    }

    private String articleHtml() {
        // The shadow records only the most recent loadDataWithBaseURL call, so this is the body of
        // the page as last loaded.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView()).getLastLoadDataWithBaseURL();
        // An empty string rather than null while nothing is loaded, so wait conditions can test
        // isEmpty or contains without a null check.
        return data == null ? "" : data.data;
    }

    /** Opens an article of the picture column on the home feed. */
    private void openArticle(String title) throws Exception {
        home();
        app.step("click:" + title);
        // Waits for both the details activity and a loaded body, because the activity is on top
        // before its HTML arrives.
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && !articleHtml().isEmpty(), 10);
    }

    @Test
    public void articleFromHomeShowsItsBodyInTheChosenSize() throws Exception {
        openArticle("清晨五点的菜市场");
        assertTrue(articleHtml(), articleHtml().contains("天还没亮，菜市场已经亮起了灯。"));
        // tv_text opens the size choice and tv_03 picks the third size; the app applies it by
        // loading a javascript: URL, which the shadow records as the last loaded URL.
        app.step("click:tv_text");
        app.step("click:tv_03");
        assertEquals("javascript:changeFontSize('f3')", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aToastAskedByThePageShowsAndThePageStays() throws Exception {
        openArticle("清晨五点的菜市场");
        // Calls the WebViewClient directly with the app's own scheme, as a link in the page would;
        // true means the app handled it, so the WebView does not navigate and the page stays.
        assertTrue("the app handles its own link", shadowOf(webView()).getWebViewClient()
                .shouldOverrideUrlLoading(webView(), "vistaktx://app?method=Toast&toastTip=已复制"));
        assertEquals("已复制", app.toast());
    }

    @Test
    public void likeAndFavouriteAreKeptByTheServer() throws Exception {
        openArticle("清晨五点的菜市场");
        // Made while logged out; the test then logs in and clicks again, and only the second,
        // signed-in click is expected to count, giving a like count of 1.
        app.step("click:tv_like");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.step("click:tv_like");
        app.until(() -> "1".equals(((TextView) app.top().findViewById(R.id.tv_like_num)).getText().toString()), 5);
        app.step("click:tv_fav");
        // The favourite is checked on the resumed fragment's data rather than on screen.
        app.until(() -> fragment().getData().article.isFav == 1, 5);
        app.step("back");
        // Reopening the article builds a new fragment whose data comes back from the server, so
        // isLike and isFav equal to 1 show that the server kept both.
        app.step("click:清晨五点的菜市场");
        app.until(() -> fragment() != null && fragment().getData() != null, 10);
        assertEquals(1, fragment().getData().article.isLike);
        assertEquals(1, fragment().getData().article.isFav);
    }

    @Test
    public void commentShowsInTheArticleComments() throws Exception {
        openArticle("清晨五点的菜市场");
        app.step("click:edit_comment");
        app.step("type:editText=山里的风很大");
        app.step("click:comment_release");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.step("click:comment_release");
        // Gives the post time to reach the server before the comment list is opened and read.
        app.idle(1000);
        app.step("click:tv_comment");
        app.until(() -> app.top() instanceof ArticleCommentActivity && app.texts().contains("山里的风很大"), 10);
    }

    @Test
    public void aClearedCommentDraftIsNotBroughtBack() throws Exception {
        openArticle("清晨五点的菜市场");
        // Steps are separated by semicolons; typing a draft, going back and reopening the editor
        // should bring the draft back.
        app.steps("click:edit_comment;type:editText=山里的风很大;back;click:edit_comment");
        assertTrue(app.texts().toString(), app.texts().contains("[editText: 山里的风很大]"));
        // Typing an empty value clears the draft; after reopening, the editor must show empty text
        // and not the earlier draft.
        app.steps("type:editText=;back;click:edit_comment");
        assertTrue(app.texts().toString(), app.texts().contains("[editText: ]"));
    }

    @Test
    public void paidArticleShowsTheBuyGate() throws Exception {
        openArticle("古道新生");
        // This title's body carries the buy gate text instead of the full article.
        assertTrue(articleHtml(), articleHtml().contains("购买后阅读全文"));
        app.step("click:tv_share");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.step("click:tv_share");
        // Signed in but without the issue, sharing opens a dialog with the no-permission message
        // instead of the share choices.
        app.until(() -> app.dialog() != null && app.texts().contains("无分享权限，请先购买杂志"), 5);
        // Closes the dialog so the bridge call below acts on the article page.
        app.step("back");
        ((StartArticleImgsJavascriptInterface) shadowOf(webView()).getJavascriptInterface("startactjavascriptinterface")).startAct();
        app.until(() -> app.top() instanceof BuyMagzineActivity, 5);
    }

    @Test
    public void articleImagesOpenInTheGalleryAndViewer() throws Exception {
        openArticle("清晨五点的菜市场");
        // The image URL is built from the stub server's base URL, so the assert checks that the
        // article HTML points at the server's image.
        String img = server.baseUrl() + "img/art-10101.png";
        assertTrue(articleHtml(), articleHtml().contains(img));
        ((ImgJavascriptInterface) shadowOf(webView()).getJavascriptInterface("imagelistener")).openImage(img, new String[]{img});
        app.until(() -> app.top() instanceof PhotoActivity, 5);
        app.step("back");
        ((StartArticleImgsJavascriptInterface) shadowOf(webView()).getJavascriptInterface("startactjavascriptinterface")).startAct();
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        ((StartArticleImgsJavascriptInterface) shadowOf(webView()).getJavascriptInterface("startactjavascriptinterface")).startAct();
        app.until(() -> app.top() instanceof ArticleImgsActivity
                && ((ViewPager) app.top().findViewById(R.id.viewpager)).getAdapter() != null, 10);
        // The gallery holds one page, matching the one image the article contains.
        assertEquals(1, ((ViewPager) app.top().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void noteOnSelectedTextIsInTheNotesList() throws Exception {
        openArticle("清晨五点的菜市场");
        // The bridge the page calls with the selected text and the chosen menu label.
        ActionSelectInterface select = (ActionSelectInterface) shadowOf(webView()).getJavascriptInterface("selectTextInterface");
        select.callback("天还没亮", "写笔记");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        // back on the page, the signed-in reader's saved lines are loaded first
        app.until(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).startsWith("javascript:lineLoad("), 5);
        // Logged in now, the note action makes the app ask the page for the selection's range by
        // loading javascript:lineAdd().
        select.callback("天还没亮", "写笔记");
        // Lets the app run the lineAdd load before the last loaded URL is checked.
        app.idle(300);
        assertEquals("javascript:lineAdd()", shadowOf(webView()).getLastLoadedUrl());
        // the page answers lineAdd with the range of the selection
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "vistaktx://app?method=line_range&begin=1&end=9&range=p0");
        app.until(() -> app.top() instanceof LineNoteActivity, 5);
        app.step("type:node_edit_text=守塔的人");
        app.step("click:保存");
        // Saving the note returns to the article page.
        app.until(() -> app.top() instanceof ListNewsDetailsActivity, 5);
        app.step("back");
        // Goes back to the home screen and opens the notes list from the 我的 tab.
        app.step("click:我的");
        app.step("click:tv_nodehistory");
        app.until(() -> app.top() instanceof LineNoteListActivity && app.texts().contains("守塔的人"), 10);
        // a note opens read-only; 编辑 lets it change, 保存 keeps it
        app.step("click:守塔的人");
        app.until(() -> app.top() instanceof LineNoteActivity && app.texts().contains("[node_edit_text: 守塔的人]"), 5);
        app.step("click:编辑");
        app.step("type:node_edit_text=守塔的老周");
        app.idle(300);
        app.step("click:保存");
        app.until(() -> app.top() instanceof LineNoteListActivity && app.texts().contains("守塔的老周"), 10);
        // the list's edit mode deletes the chosen note
        app.step("click:编辑");
        app.step("click:守塔的老周");
        app.step("click:tv_dell");
        app.step("click:sure");
        app.until(() -> !app.texts().contains("守塔的老周"), 10);
    }

    @Test
    public void readHistoryListsWhatWasRead() throws Exception {
        openArticle("清晨五点的菜市场");
        // Clicked only to reach the login screen, so the read below is recorded for a signed-in
        // reader.
        app.step("click:tv_like");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.idle(1000);
        app.step("back");
        // Gives the app time to record the read before the history screen is opened.
        app.idle(1500);
        app.step("click:历史");
        app.until(() -> app.top() instanceof ReadLogActivity && app.texts().contains("清晨五点的菜市场"), 10);
        // its edit mode deletes the chosen entry
        app.step("click:编辑");
        app.step("click:清晨五点的菜市场");
        app.step("click:tv_dell");
        app.step("click:sure");
        app.until(() -> !app.texts().contains("清晨五点的菜市场"), 10);
    }

    @Test
    public void replyShowsUnderItsCommentWhichLeadsBackToTheArticle() throws Exception {
        openArticle("清晨五点的菜市场");
        app.step("click:tv_comment");
        // the first comment, with its replies, is the oldest: at the end of the list
        app.until(() -> {
            if (!(app.top() instanceof ArticleCommentActivity)) return false;
            RecyclerView comments = app.top().findViewById(R.id.recyclerView);
            // Scrolls to the last item on each try, so its view is bound and tv_re can be found
            // once the list has loaded.
            comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
            return app.find("tv_re") != null;
        }, 10);
        app.step("click:tv_re");
        // The detail screen shows a reply in the form 回复<name>:<text>, which is also the form the
        // new reply is expected in below.
        app.until(() -> app.top() instanceof CommentDetailsActivity && app.texts().contains("回复小周:谢谢你的留言！"), 10);
        app.step("click:rl_bottom");
        app.step("type:editText=五点钟的灯最亮");
        app.step("click:comment_release");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.step("click:comment_release");
        // the reply is the newest: at the end of the thread
        app.until(() -> {
            RecyclerView thread = app.top().findViewById(R.id.recyclerView);
            // Scrolls to the end on each try, so the newest reply is bound and its text can be
            // read.
            thread.scrollToPosition(thread.getAdapter().getItemCount() - 1);
            return app.texts().contains("回复小周:五点钟的灯最亮");
        }, 10);
        // A dialog may still be up after posting; back closes it so the click below reaches the
        // thread.
        if (app.dialog() != null) app.step("back");
        // the article's title heads the thread
        ((RecyclerView) app.top().findViewById(R.id.recyclerView)).scrollToPosition(0);
        // Lets the list bind the first row after scrolling before tv_title is clicked.
        app.idle(300);
        app.step("click:tv_title");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && articleHtml().contains("天还没亮"), 10);
    }

    @Test
    public void selectedTextIsCopiedAndSharedAsAPicture() throws Exception {
        openArticle("清晨五点的菜市场");
        ActionSelectInterface select = (ActionSelectInterface) shadowOf(webView()).getJavascriptInterface("selectTextInterface");
        select.callback("天还没亮", "拷贝");
        // Lets the copy action run before the clipboard is read.
        app.idle(300);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.top().getSystemService(Activity.CLIPBOARD_SERVICE);
        // The clip's first item must hold exactly the selected text.
        assertEquals("天还没亮", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        select.callback("天还没亮", "分享书签");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        // The first 分享书签 call, made logged out, reaches login; this second call opens the share
        // picture.
        select.callback("天还没亮", "分享书签");
        app.until(() -> app.top() instanceof ShareArticlePicActivity && app.texts().contains("天还没亮")
                && ((android.widget.ImageView) app.top().findViewById(R.id.img_qr)).getDrawable() != null, 10);
        // The picture also carries the article's title next to the quoted text.
        assertTrue(app.texts().contains("清晨五点的菜市场"));
    }

    /** Only a free or bought article plays its audio; its entry opens the player. */
    @Test
    public void audioEntryOfAFreeOrBoughtArticleOpensThePlayer() throws Exception {
        openArticle("清晨五点的菜市场");
        // Clicked only to reach the login screen before the audio checks.
        app.step("click:tv_like");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        ActUtil.getNewsDetailsDataForStart(app.top(), 10302, 2, null); // 103, not bought
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && articleHtml().contains("我们沿着江水往上游走"), 10);
        app.step("click:rl_trumpet");
        // The entry only shows a toast and stays on this page, so back returns to the article
        // opened first.
        assertEquals("仅付费用户可收听", app.toast());
        app.step("back");
        app.step("click:rl_trumpet"); // 101 is free
        app.until(() -> app.top() instanceof MusicActivity, 5);
    }

    /** The time spent in the reader is sent to the server when the reader stops. */
    @Test
    public void readingTimeIsUploadedWhenTheReaderCloses() throws Exception {
        openArticle("清晨五点的菜市场");
        app.step("click:tv_like");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        // Read from the server before the reading time starts, for comparison.
        int before = monthSeconds();
        app.idle(2500);
        app.step("back");
        app.idle(1000);
        // At least 2 more seconds must be recorded, for example 40 before and 42 or more after;
        // the margin leaves room for time lost to the steps.
        assertTrue(before + " -> " + monthSeconds(), monthSeconds() - before >= 2);
    }

    /** The server's count of this month's reading seconds of the user logged in, asked as the app asks it. */
    private int monthSeconds() throws Exception {
        // A one-element array so the anonymous handler can write the answer; -1 marks that no
        // answer has come yet.
        int[] seconds = {-1};
        com.almelia.news.util.HttpUtil.get(API.API_GET_current_read_and_point, new com.loopj.android.http.RequestParams(),
                new com.almelia.news.util.CustomerJsonHttpResponseHandler<com.almelia.news.model.Current_read_and_point>() {
                    @Override
                    public void onSuccess(int status, org.apache.http.Header[] headers, String raw, com.almelia.news.model.Current_read_and_point answer) {
                        seconds[0] = answer.currentMonthSecond;
                    }

                    @Override
                    public void onFailure(int status, org.apache.http.Header[] headers, Throwable e, String raw, com.almelia.news.model.Current_read_and_point answer) {
                    }

                    @Override
                    protected com.almelia.news.model.Current_read_and_point parseResponse(String raw, boolean failure) throws Throwable {
                        // Turns the raw JSON into the model whose currentMonthSecond is read in
                        // onSuccess.
                        return com.almelia.news.util.JSonHelper.DeserializeJsonToObject(com.almelia.news.model.Current_read_and_point.class, raw);
                    }
                }, app.top());
        // Waits for the answer, since the request completes outside this method.
        app.until(() -> seconds[0] >= 0, 5);
        return seconds[0];
    }

    /** A preview article of an unbought issue and any article of a bought issue show in full and may be shared. */
    @Test
    public void previewAndBoughtArticlesAreNotGated() throws Exception {
        home();
        ActUtil.getNewsDetailsDataForStart(app.top(), 10301, 1, null);
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && !articleHtml().isEmpty(), 10);
        assertTrue(articleHtml(), articleHtml().contains("林场的瞭望塔上") && !articleHtml().contains("购买后阅读全文"));
        app.step("click:tv_share");
        // Logs in at the first share; the second share is then made signed in.
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.step("click:tv_share");
        // A dialog with no permission message means sharing is allowed.
        assertTrue(app.texts().toString(), app.dialog() != null && !app.texts().contains("无分享权限，请先购买杂志"));
        app.step("back");
        // Still signed in, so this share needs no second login.
        ActUtil.getNewsDetailsDataForStart(app.top(), 10202, 2, null);
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && articleHtml().contains("他们互相写信二十年"), 10);
        assertTrue(articleHtml(), !articleHtml().contains("购买后阅读全文"));
        app.step("click:tv_share");
        assertTrue(app.texts().toString(), app.dialog() != null && !app.texts().contains("无分享权限，请先购买杂志"));
    }

    /** A read log cached while logged out, or under another server, is not sent for the user now logged in. */
    @Test
    public void readLogCacheIsKeptPerUserAndHost() throws Exception {
        home();
        ReadLogStatisticalUtil logs = ReadLogStatisticalUtil.getInstance();
        // Cached while logged out; it must not be sent as a read of the user who logs in below.
        logs.savaReadLogToCache(app.top(), readAt(10102));
        UserUtil.isLogin(true, app.top());
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        String host = API.Host;
        // Switches to another host only while the next log is cached; finally puts the stub
        // server's host back even if caching throws, so later requests still reach the stub.
        API.Host = "https://news.example/";
        try {
            logs.savaReadLogToCache(app.top(), readAt(10103));
        } finally {
            API.Host = host;
        }
        // The only log cached for this user under this host, and the only one expected to be sent.
        logs.savaReadLogToCache(app.top(), readAt(10104));
        // Id of the last log already on the server, or 0 if there is none; only logs above it
        // count as sent by this test.
        int seen = server.readLogs().size() == 0 ? 0 : (int) server.readLogs().get(server.readLogs().size() - 1).get("id");
        logs.uploadReadLogToNet(app.top());
        app.idle(1000);
        java.util.List<Object> sent = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> log : server.readLogs())
            if ((int) log.get("id") > seen && Integer.valueOf(1).equals(log.get("userId"))) sent.add(log.get("articleId"));
        assertEquals(java.util.Collections.singletonList(10104), sent);
    }

    /** A read cached while the upload is on its way stays on disk and goes with the next upload. */
    @Test
    public void readLogCachedDuringAnUploadIsSentNextTime() throws Exception {
        home();
        UserUtil.isLogin(true, app.top());
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        ReadLogStatisticalUtil logs = ReadLogStatisticalUtil.getInstance();
        int seen = server.readLogs().size() == 0 ? 0 : (int) server.readLogs().get(server.readLogs().size() - 1).get("id");
        logs.savaReadLogToCache(app.top(), readAt(10102));
        logs.uploadReadLogToNet(app.top());
        // Cached right after the upload is started, while it is still under way; it must not be
        // lost when that upload completes.
        logs.savaReadLogToCache(app.top(), readAt(10103));
        app.idle(1000);
        // The second upload must carry the read cached during the first, so the server ends with
        // both, in cache order.
        logs.uploadReadLogToNet(app.top());
        app.idle(1000);
        java.util.List<Object> sent = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> log : server.readLogs())
            if ((int) log.get("id") > seen && Integer.valueOf(1).equals(log.get("userId"))) sent.add(log.get("articleId"));
        assertEquals(java.util.Arrays.asList(10102, 10103), sent);
    }

    private static UploadLogBean readAt(int articleId) {
        UploadLogBean log = new UploadLogBean();
        log.articleId = articleId;
        // A fixed percentage and the current time; only articleId is compared in the asserts.
        log.percent = 40;
        log.createTime = System.currentTimeMillis();
        return log;
    }

    @Test
    public void vbookPagesThroughItsChapters() throws Exception {
        home();
        app.step("click:杂志");
        // Guide screens can cover the magazine tab; they are dismissed before and after switching
        // to Vbook.
        closeGuides();
        app.step("click:Vbook");
        closeGuides();
        View book = null;
        // Picks the card whose title matches; the last match wins if several do.
        for (View v : cards()) if ("城市漫步".contentEquals(((TextView) v.findViewById(R.id.tv_title)).getText())) book = v;
        book.findViewById(R.id.tv_buy).performClick();
        // The book's details screen is ready once its first chapter title is shown.
        app.until(() -> app.top() instanceof MagzineDetailsActivity && app.find("第一章 出门") != null, 10);
        app.step("click:第一章 出门");
        app.until(() -> app.top() instanceof ReadActivity && chapterTitle().equals("第一章 出门"), 10);
        View pages = app.top().findViewById(R.id.pageview);
        // a tap on the right turns to the next chapter once its page is laid out
        loaded();
        // 0.9 of the width is on the right side, turning forward; 0.1 below turns back.
        tap(pages, 0.9f);
        app.until(() -> chapterTitle().equals("第二章 街角"), 5);
        loaded();
        tap(pages, 0.1f);
        app.until(() -> chapterTitle().equals("第一章 出门"), 5);
        // a tap on blank space in the middle opens the menu; its directory jumps to a chapter
        tap(pages, 0.5f);
        ReadFragment.AndroidJs js = (ReadFragment.AndroidJs) shadowOf((WebView) chapter().getPageWebViewInterface()).getJavascriptInterface("AndroidJs");
        js.blankViewClick();
        app.until(() -> app.top().findViewById(R.id.book_menu_content).isShown(), 5);
        app.step("click:tv_book_directory");
        RecyclerView directory = app.top().findViewById(R.id.book_recyclerview);
        // Adapter position 2 is the third row, so the directory lists chapters in order.
        assertEquals("第三章 回家", ((TextView) directory.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_title)).getText().toString());
        directory.findViewHolderForAdapterPosition(2).itemView.performClick();
        app.until(() -> chapterTitle().equals("第三章 回家"), 5);
        loaded();
        tap(pages, 0.9f);
        // At the last chapter a forward tap only shows this toast and stays on the chapter.
        assertEquals("已经是最后一页", app.toast());
        // an image of the chapter opens the viewer
        js.imageViewClick(server.baseUrl() + "img/art-30101.png");
        app.until(() -> app.top() instanceof PhotoActivity, 5);
    }

    private String chapterTitle() {
        // Returns an empty string when ReadActivity is not on top or the chapter data has not
        // loaded, so wait conditions can compare titles without a null check.
        ReadFragment chapter = app.top() instanceof ReadActivity ? chapter() : null;
        return chapter == null || chapter.getData_2() == null ? "" : chapter.getData_2().article.title;
    }

    /** The engine has laid out the current chapter's page (here: one screen). */
    private void loaded() throws Exception {
        WebView page = (WebView) chapter().getPageWebViewInterface();
        // The engine's WebView is told its page finished, as a real load would report it, which
        // lets the loader reach STATUS_FINISH.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        app.until(() -> chapter().getPageStatus() == PageLoader.STATUS_FINISH, 5);
    }

    /** A finger taps the view at a fraction of its width, half way down. */
    private void tap(View view, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        // x is a fraction of the width, for example 1080 × 0.9 = 972 pixels from the left; y is
        // always half the height.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() / 2f, 0);
        // Same point and down time, 80 later, so the pair reads as a short tap and not a move.
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Lets the reader act on the tap before the caller checks the result.
        app.idle(600);
    }

    private void closeGuides() throws Exception {
        // At most 8 clicks, so a guide that never closes cannot keep the loop running.
        for (int i = 0; i < 8 && app.top() instanceof GuiActivity2; i++) app.step("click:gui_bg");
    }

    private java.util.List<View> cards() {
        java.util.List<View> out = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            if (f instanceof com.almelia.news.fragment.HomeMagzineFragment) {
                // The magazine tab's first child fragment holds the issue pages; the one currently
                // selected is searched.
                com.almelia.news.fragment.MagzineAsFragment flow = (com.almelia.news.fragment.MagzineAsFragment) ((com.almelia.news.fragment.HomeMagzineFragment) f).getFragments().get(0);
                ViewPager pager = flow.getFragments().get(flow.currentSelectPosition()).getView().findViewById(R.id.viewpager);
                // Only the views the ViewPager has created as children are returned, so a card not
                // yet created cannot be found.
                for (int i = 0; i < pager.getChildCount(); i++) out.add(pager.getChildAt(i));
            }
        return out;
    }

    /** The chapter the Vbook reader shows. */
    private ReadFragment chapter() {
        // The loader's current page fragment is the chapter now on screen.
        return ((PageCotainer) app.top().findViewById(R.id.pagecontainer)).getPageLoader(null).currentPageFragment;
    }

    private com.almelia.news.fragment.NewsDetailsFragment fragment() {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            if (f instanceof com.almelia.news.fragment.NewsDetailsFragment && f.isResumed()) return (com.almelia.news.fragment.NewsDetailsFragment) f;
        return null;
    }
}
