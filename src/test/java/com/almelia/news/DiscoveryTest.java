/*
 * Drives the app through AppDriver as a person would, starting at the launcher, against a
 * StubServer started once and shared by every test in the class. Each test first calls home(),
 * which logs out, accepts the privacy dialog and waits for the feed, then works through scripts of
 * semicolon-separated steps such as click, type, key, wait and back. Tests poll with until() for
 * the screen or text they expect. The private helpers search the top activity's view tree by text
 * or by resource-id name, scroll the visible lists, click a view inside the same item as a text,
 * and send raw touch events for drags. The driver is closed after each test; tests that relaunch
 * it replace the app field, so the close still hits the live instance.
 */
package com.almelia.news;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almelia.news.common.GlobleData;
import com.almelia.news.fragment.LikeArticleFragment;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.UserUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discovery, favourites, surveys and ask-the-editor, each from the launcher as a person goes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DiscoveryTest {
    private static StubServer server;
    private AppDriver app;

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    @After
    public void close() {
        // Null when home() failed before the launch finished.
        if (app != null) app.close();
    }

    /** The launcher, the privacy dialog and the home feed, logged out. */
    private void home() throws Exception {
        // Each test starts logged out, whatever the previous test left behind.
        UserUtil.logout(RuntimeEnvironment.getApplication());
        // Resets the static back-press time, so back presses from an earlier test carry nothing
        // over.
        ActUtil.lastBackTime = 0;
        app = new AppDriver().launch();
        app.step("click:同意");
        // Waiting for a known feed title, not just MainActivity, ensures the home feed has loaded
        // from the server.
        app.until(() -> app.top() instanceof MainActivity && app.find("清晨五点的菜市场") != null, 20);
    }

    /** Types into the search field and presses the keyboard's search key. */
    private void search(String text) throws Exception {
        // Types into edit_search, then sends the key event to that same field.
        app.steps("type:edit_search=" + text + ";key:edit_search");
    }

    @Test
    public void searchFindsAnArticleByAWordInItsTitle() throws Exception {
        home();
        app.steps("click:城市");
        app.until(() -> app.top() instanceof SearchActivity, 5);
        search("邮筒");
        app.until(() -> app.find("消失的邮筒") != null, 10);
        app.steps("click:消失的邮筒");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity, 10);
    }

    @Test
    public void blankSearchIsRefusedAndAnEmptyOneTakesTheRecommendedWord() throws Exception {
        home();
        app.steps("click:城市");
        app.until(() -> app.top() instanceof SearchActivity, 5);
        // Whitespace alone counts as blank: a toast is shown and no result appears.
        search("  ");
        assertEquals("搜索内容不能为空！", app.toast());
        assertNull(app.find("清晨五点的菜市场"));
        // An empty query takes the recommended word, which then shows in the field and is
        // searched.
        search("");
        app.until(() -> "城市".equals(text("edit_search")) && app.find("清晨五点的菜市场") != null, 10);
    }

    @Test
    public void favouriteIsFoundInFavouritesAndByShelfSearchThenRemoved() throws Exception {
        home();
        app.steps("click:消失的邮筒");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity, 10);
        // While logged out, the tap ends in login; the tap after passwordLogin is the one that
        // favourites.
        app.steps("click:tv_fav");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.steps("click:tv_fav;wait:1;back;click:书架;wait:1;click:搜索;type:edit_search=邮筒;key:edit_search");
        app.until(() -> app.top() instanceof SearchCollectionActivity && app.find("消失的邮筒") != null, 10);
        app.steps("back;click:我的;wait:1;click:tv_collection");
        app.until(() -> app.top() instanceof BookShelfCollectionActivity && app.find("消失的邮筒") != null, 10);
        // tv_help toggles edit mode, so the next click selects the row and tv_del deletes it.
        app.steps("click:tv_help;click:消失的邮筒;click:tv_del;wait:1");
        assertNull(app.find("消失的邮筒"));
        // Reopening the list shows the empty placeholder, which proves the removal reached the
        // server and was not just dropped from the screen.
        app.steps("back;click:tv_collection;wait:2");
        assertTrue(app.texts().toString(), app.top() instanceof BookShelfCollectionActivity && app.find("暂无数据") != null);
        assertNull(app.find("消失的邮筒"));
    }

    @Test
    public void voteOnASurveyChangesItsShareAndIsTakenOnce() throws Exception {
        home();
        scrollTo("周末应该出门还是宅家？");
        app.steps("click:周末应该出门还是宅家？");
        // Option 1 starts at 60% and falls to 54% once the vote on option 2 is counted.
        app.until(() -> app.top() instanceof TopicDetailsActivity && "60%".equals(text("topic01_num")), 10);
        app.steps("click:rl02");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.steps("click:rl02");
        app.until(() -> "54%".equals(text("topic01_num")), 5);
        assertEquals("投票成功", app.toast());
        // A second vote, this time on option 1, leaves the share at 54%, so a survey takes one
        // vote only.
        app.steps("wait:0.6;click:rl01;wait:1");
        assertEquals("54%", text("topic01_num"));
    }

    @Test
    public void questionPostedShowsUnderMine() throws Exception {
        home();
        scrollTo("我爱问编辑");
        clickNear("我爱问编辑", "tv_more");
        app.until(() -> app.top() instanceof AskEditorActivity, 10);
        app.steps("click:tv_add");
        app.until(() -> app.top() instanceof AskEditorAskActivity, 5);
        app.steps("type:edit_ask=好问题;click:right_text");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        // A two-character question is refused with the too-short toast and stays on the ask
        // screen.
        app.steps("wait:0.6;type:edit_ask=好问题;click:right_text");
        assertEquals("您发的文字太短了，请再写点吧~", app.toast());
        app.steps("wait:0.6;type:edit_ask=电纸刊什么时候更新？;click:right_text;wait:1");
        app.until(() -> app.top() instanceof AskEditorActivity, 5);
        app.steps("click:tv_mineask;wait:1");
        // The mine screen must show a pending count of 1 and a row ending in the posted question.
        app.until(() -> app.top() instanceof AskEditorMineActivity && app.texts().contains("待回答1") && app.texts().stream().anyMatch(t -> t.endsWith("：电纸刊什么时候更新？")), 5);
    }

    @Test
    public void reorderedColumnsKeepTheirOrder() throws Exception {
        home();
        app.steps("click:tv_sign");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        while (!(app.top() instanceof MainActivity)) app.steps("back");
        app.steps("click:iv_editor;wait:1");
        drag("图片", "专栏");
        // After the drag, tv_edit finishes editing and iv_close closes the column dialog.
        app.steps("click:tv_edit;click:iv_close;wait:1");
        List<String> now = app.texts();
        assertTrue(now.toString(), now.indexOf("图片") < now.indexOf("专栏"));
        // The relaunch keeps the login, so the order read below must come from the saved columns,
        // with the recommended column still first.
        app.close();
        app = new AppDriver().launch();
        app.until(() -> app.top() instanceof MainActivity && app.find("专栏") != null, 20);
        List<String> again = app.texts();
        assertTrue(again.toString(), again.indexOf("推荐") < again.indexOf("图片") && again.indexOf("图片") < again.indexOf("专栏"));
    }

    @Test
    public void homeBannersOpenTheirTargets() throws Exception {
        home();
        clickNear("三月刊上市", "iv_pic");
        app.until(() -> app.top() instanceof MagzineDetailsActivity, 10);
        app.steps("back");
        scrollTo("问题调查局");
        clickNear("问题调查局", "iv_pic");
        app.until(() -> app.top() instanceof TopicActivity && app.find("周末应该出门还是宅家？") != null, 10);
    }

    @Test
    public void aWebPagesAppSchemeLinkOpensItsScreen() throws Exception {
        home();
        clickNear("春季活动", "iv_pic");
        app.until(() -> app.top() instanceof WebViewActivity && app.find("春季活动") != null, 10);
        // The reload panel appears only when the page load fails.
        assertNull("no error panel over a page that loaded", app.find("重新加载"));
        WebView page = app.top().findViewById(R.id.webview);
        // The WebViewClient must claim the app-scheme link (return true) and open the
        // ask-the-editor screen itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "vistaktx://app?method=KTX_OpenAskEditor"));
        app.until(() -> app.top() instanceof AskEditorActivity && app.find("提问箱") != null, 10);
    }

    @Test
    public void contributionCollectionOpensAsAPageThatRunsNoScript() throws Exception {
        home();
        app.steps("click:我的;wait:1;click:tv_collect");
        app.until(() -> app.top() instanceof CollectActivity && app.find("我的城市") != null, 10);
        app.steps("click:我的城市");
        app.until(() -> app.top() instanceof CollectDetalisActivity, 10);
        WebView page = app.top().findViewById(R.id.webView);
        // The page arrives by loadDataWithBaseURL, so the check reads the data last passed to it.
        app.until(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("写下你所在城市的一个角落"));
        assertFalse(page.getSettings().getJavaScriptEnabled());
        assertFalse(page.getSettings().getAllowFileAccess());
    }

    @Test
    public void likedArticleIsFoundInTheLikesTabThenUnliked() throws Exception {
        home();
        app.steps("click:消失的邮筒");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity, 10);
        app.steps("click:tv_like");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        app.steps("click:tv_like;wait:1;back;click:我的;wait:1;click:tv_collection;click:赞;wait:1");
        // The search is limited to the likes fragment because other tabs can hold the same title.
        app.until(() -> app.top() instanceof BookShelfCollectionActivity && textIn(likesTab(), "消失的邮筒") != null, 10);
        app.steps("click:tv_help");
        View item = textIn(likesTab(), "消失的邮筒");
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        // leaving and entering edit mode again shows every row unselected, so 删除 deletes nothing
        app.steps("wait:1;click:tv_help;wait:1;click:tv_help");
        likesTab().findViewById(R.id.tv_del).performClick();
        app.steps("wait:1");
        // The article is still listed because the re-entered edit mode had no selection.
        assertTrue(textIn(likesTab(), "消失的邮筒") != null);
        item = textIn(likesTab(), "消失的邮筒");
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        likesTab().findViewById(R.id.tv_del).performClick();
        app.until(() -> textIn(likesTab(), "消失的邮筒") == null && textIn(likesTab(), "暂无数据") != null, 5);
    }

    @Test
    public void pictureColumnOpensItsListAndAnArticle() throws Exception {
        home();
        app.steps("click:图片;wait:1");
        scrollTo("每日一图");
        clickNear("每日一图", "tv_more");
        app.until(() -> app.top() instanceof SimpleColumnContentActivity && app.find("每天一张好照片") != null && app.find("消失的邮筒") != null, 10);
        app.steps("click:消失的邮筒");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity, 10);
    }

    @Test
    public void themePageFromAWebPageListsItsGroupsAndOpensAnItem() throws Exception {
        home();
        clickNear("春季活动", "iv_pic");
        app.until(() -> app.top() instanceof WebViewActivity && app.find("春季活动") != null, 10);
        WebView page = app.top().findViewById(R.id.webview);
        // An activityId in the link opens the thematic page with that id.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "vistaktx://app?method=KTX_OpenAppActivity&activityId=1"));
        app.until(() -> app.top() instanceof ThematicActivity && app.find("推荐阅读") != null && app.find("守山人") != null, 10);
        app.steps("click:守山人");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity, 10);
    }

    @Test
    public void likedQuestionShowsInMineAndItsShareOpensTheShareSheet() throws Exception {
        home();
        scrollTo("我爱问编辑");
        clickNear("我爱问编辑", "tv_more");
        app.until(() -> app.top() instanceof AskEditorActivity && app.find("● 小周：音频是谁录的？") != null, 10);
        clickNear("● 小周：音频是谁录的？", "rl_like");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        clickNear("● 小周：音频是谁录的？", "rl_like");
        app.steps("wait:0.5;click:tv_mineask");
        app.until(() -> app.top() instanceof AskEditorMineActivity && app.texts().stream().anyMatch(t -> t.startsWith("我赞过的")), 10);
        // The liked count label begins with a fixed prefix followed by the count, which must not
        // be 0 after the like.
        String liked = app.texts().stream().filter(t -> t.startsWith("我赞过的")).findFirst().get();
        app.steps("click:" + liked + ";wait:1");
        assertTrue(app.texts().toString(), !"我赞过的0".equals(liked) && app.find("● 小周：音频是谁录的？") != null);
        app.steps("click:● 小周：音频是谁录的？");
        app.until(() -> app.top() instanceof AskEditorDetailActivity && app.find("● 编辑阿岚:由编辑部的同事朗读。") != null, 10);
        app.steps("click:rigth_img;wait:1");
        app.until(() -> app.dialog() instanceof com.almelia.news.dialog.ShareDialog, 10);
    }

    @Test
    public void longPressOnAPageImageSavesItToTheAlbum() throws Exception {
        home();
        clickNear("春季活动", "iv_pic");
        app.until(() -> app.top() instanceof WebViewActivity && app.find("春季活动") != null, 10);
        // Saving writes to external storage, so the permission is granted beforehand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowContentResolver album = shadowOf(app.top().getContentResolver());
        // Fixes the id of the next MediaStore insert, so the image lands on the URI whose output
        // stream is registered below.
        album.setNextDatabaseIdForInserts(0);
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        album.registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        WebView page = app.top().findViewById(R.id.webview);
        // Makes the long press hit an image whose URL points at the server's PNG, which the save
        // then downloads.
        shadowOf(page).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.baseUrl() + "img/activity-1.png"));
        // Robolectric's WebView has no engine: its performLongClick ends in a no-op delegate, where a phone's engine calls
        // View.performLongClick, which runs the listener
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        app.idle(300);
        assertTrue(app.dialog() instanceof com.almelia.news.customview.SelectDialog);
        app.steps("click:保存图片");
        app.until(() -> "已保存到相册".equals(app.toast()), 10);
        android.graphics.Bitmap image = android.graphics.BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The saved bytes must decode to the server's image, and its width is the check.
        assertEquals(160, image.getWidth());
    }

    @Test
    public void likeOfACommentInTheSurveyListIsCountedAndKept() throws Exception {
        home();
        scrollTo("问题调查局");
        clickNear("问题调查局", "iv_pic");
        app.until(() -> app.top() instanceof TopicActivity, 10);
        scrollTo("每年都会给朋友寄贺卡。");
        clickNear("每年都会给朋友寄贺卡。", "comment1_rl_like");
        app.until(() -> app.top() instanceof LoginActivity, 5);
        // An SMS login with a separate number, not the password account used elsewhere.
        ServerSetup.smsLogin(app, "13800001101");
        app.until(() -> app.top() instanceof TopicActivity, 10);
        clickNear("每年都会给朋友寄贺卡。", "comment1_rl_like");
        app.idle(500);
        // The like count reads 3 after the like, and still reads 3 after the page is reopened, so
        // the server kept it.
        assertEquals("3", textNear("每年都会给朋友寄贺卡。", "comment1_tv_like"));
        app.steps("back;wait:0.5");
        clickNear("问题调查局", "iv_pic");
        app.until(() -> app.top() instanceof TopicActivity, 10);
        scrollTo("每年都会给朋友寄贺卡。");
        assertEquals("3", textNear("每年都会给朋友寄贺卡。", "comment1_tv_like"));
    }

    @Test
    public void videoAdOnTheHomeBannerPlaysOverItsPage() throws Exception {
        home();
        clickNear("编辑部的一天", "iv_pic");
        app.until(() -> app.top() instanceof AdDetailVideoWebActivity, 10);
        assertEquals("编辑部的一天", text("tv_adtitle"));
        assertEquals(server.baseUrl() + "v3/api/index/ad_web?id=4", shadowOf((WebView) app.top().findViewById(R.id.webView)).getLastLoadedUrl());
        com.almelia.news.customview.gsyvideoplayer.SwitchVideo player = app.top().findViewById(R.id.detail_player);
        app.steps("click:播放");
        // The resume prompt is clicked only when it appears.
        if (app.find("继续播放") != null) app.steps("click:继续播放");
        app.until(() -> player.getCurrentState() == com.shuyu.gsyvideoplayer.video.base.GSYVideoView.CURRENT_STATE_PLAYING, 10);
        assertEquals(server.baseUrl() + "media/audio-4.wav", player.getUrl());
        // A positive duration shows that the media manager really opened the file.
        assertTrue(com.shuyu.gsyvideoplayer.GSYVideoManager.instance().getDuration() > 0);
    }

    private String textNear(String text, String id) {
        // Turns the id name into a resource id in the app's package.
        int viewId = app.top().getResources().getIdentifier(id, "id", app.top().getPackageName());
        View v = app.find(text);
        while (v.getParent() instanceof View && v.findViewById(viewId) == null) v = (View) v.getParent();
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    private View likesTab() {
        // Looks only at the top activity's fragments; it fails when no likes tab is attached.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            if (f instanceof LikeArticleFragment) return f.getView();
        throw new AssertionError("no likes tab");
    }

    /** The shown text view with that text under the view, or null. */
    private static View textIn(View v, String text) {
        // Hidden or gone subtrees are skipped, so off-screen copies of a title never match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares styled text by its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = textIn(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private String text(String id) {
        View v = app.find(id);
        // Returns null when the id matches nothing or matches a view that is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Scrolls the shown lists down, as a finger does, until the text is on screen. */
    private void scrollTo(String text) throws Exception {
        // At most 30 rounds of 300 px each, which is 9000 px. The loop simply stops if the text
        // never appears, so the caller's find or click is what fails.
        for (int i = 0; i < 30 && app.find(text) == null; i++) {
            // Every shown list is scrolled, including nested ones, since which list holds the text
            // is not known beforehand.
            for (RecyclerView list : lists(app.top().getWindow().getDecorView(), new ArrayList<>())) list.scrollBy(0, 300);
            app.idle(100);
        }
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        // isShown is false when the view or any ancestor is not visible, so that whole subtree is
        // left out.
        if (!v.isShown()) return out;
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Clicks the view of that id that stands in the same item as the text. */
    private void clickNear(String text, String id) throws Exception {
        int viewId = app.top().getResources().getIdentifier(id, "id", app.top().getPackageName());
        View v = app.find(text);
        while (v.getParent() instanceof View && v.findViewById(viewId) == null) v = (View) v.getParent();
        v.findViewById(viewId).performClick();
        app.idle(300);
    }

    /** Long-presses the grid item with the text in the dialog and drags it onto the other, as a finger does. */
    private void drag(String from, String to) throws Exception {
        // The column grid lives in the dialog, not in the top activity.
        RecyclerView grid = app.dialog().findViewById(R.id.recycleview);
        View a = itemOf(grid, from), b = itemOf(grid, to);
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // a little past the other item's centre, as a finger that drops it there
        float tx = b.getLeft() + b.getWidth() / 2f + Math.signum(b.getLeft() - a.getLeft()) * b.getWidth() / 3f, ty = b.getTop() + b.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still after the down event lets the long press start the drag before any move.
        app.idle(800);
        for (int i = 1; i <= 10; i++) {
            // Ten even steps from the start point to the target, each timestamped now but with the
            // same down time, so they read as one gesture.
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            app.idle(60);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        app.idle(500);
    }

    private static View itemOf(RecyclerView grid, String text) {
        // Only attached children are searched, so both items must be laid out on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView channel = grid.getChildAt(i).findViewById(R.id.tv_channel);
            if (channel != null && text.contentEquals(channel.getText())) return grid.getChildAt(i);
        }
        throw new AssertionError("no column " + text);
    }
}
