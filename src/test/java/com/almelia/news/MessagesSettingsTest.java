/*
 * Drives the app end to end under Robolectric with a paused main looper, against one StubServer
 * that ServerSetup starts once for the class. The tests cover the message inbox, push entry,
 * settings, the about page, feedback, sharing and the invite poster. Each test scripts taps,
 * typing, waits and back presses through AppDriver step strings. It then checks the top activity,
 * toasts, visible texts and the records the server keeps. GlobleData.user and ActUtil.lastBackTime
 * are static, so close resets them after every test. mine must run before login, which expects the
 * Mine tab of a signed-out user.
 */
package com.almelia.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.SPUtils;
import com.almelia.news.util.UserUtil;
import com.tencent.mmkv.MMKV;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages, push, settings, about, feedback, share and invite, each from
 * the launcher (or the system's entry, for push) as a person goes.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesSettingsTest {
    /**
     * Shared by every test in the class, so records such as shares pile up across tests;
     * assertions compare counts taken just before an action rather than absolute totals.
     */
    private static StubServer server;
    /**
     * Driver of the current test; stays null until mine or the push test creates one, which is why
     * close checks it.
     */
    private AppDriver app;

    /**
     * Runs once before any test, so all tests talk to the same server and see one another's
     * replies, feedback and share records.
     */
    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    @After
    public void close() {
        // A test that failed before creating a driver leaves app null.
        if (app != null) app.close();
        // The logged-in user is held statically and would otherwise make the next test start
        // signed in.
        GlobleData.user = null;
        // Static as well; resetting it to zero keeps this test's value from reaching the next one.
        ActUtil.lastBackTime = 0;
    }

    /** The launcher, the privacy dialog, then the Mine tab. */
    private void mine() throws Exception {
        // Signing out before launch makes the Mine tab show login_btn, which login depends on,
        // whatever the previous test left behind.
        UserUtil.logout(RuntimeEnvironment.getApplication());
        app = new AppDriver().launch();
        // The privacy dialog must be accepted first; until then polls for MainActivity with a
        // limit of 20.
        app.step("click:同意");
        app.until(() -> app.top() instanceof MainActivity, 20);
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(4);
        // The tab is switched directly on the FragmentTabHost (index 4, the Mine tab); the wait
        // lets its fragment attach and bind before views are read.
        app.step("wait:1");
    }

    /** From the Mine tab: password login. */
    private void login(String phone, String password) throws Exception {
        // Precondition: the Mine tab of a signed-out user is on top.
        app.step("click:login_btn");
        ServerSetup.passwordLogin(app, phone, password);
        // Login ends back on MainActivity; the extra wait lets the Mine tab refresh its user
        // fields.
        app.until(() -> app.top() instanceof MainActivity, 10);
        app.step("wait:1");
    }

    /**
     * Looks the id up in whichever activity is on top; a missing id gives null and a non-TextView
     * view fails the cast.
     */
    private TextView view(int id) {
        return app.top().findViewById(id);
    }

    private int mineCount() {
        // The badge is hidden by alpha, not visibility: alpha 0 counts as 0 unread, otherwise its
        // text is parsed, so a badge showing "3" gives 3 and non-numeric text throws.
        TextView badge = view(R.id.message_redpoint);
        return badge.getAlpha() == 0f ? 0 : Integer.parseInt(badge.getText().toString());
    }

    @Test
    public void replyFromMessagesReachesTheOtherReaderAndReadingItClearsTheCount() throws Exception {
        mine();
        login("13800000000", "123456");
        // Opens the message inbox as the first account and its comment category, which must
        // already hold a seeded message.
        app.steps("click:tv_message;wait:1;click:评论;wait:1");
        assertTrue(app.texts().toString(), app.texts().contains("迟到的信也是好信。"));
        // The remainder of nanoTime gives a short suffix, so this run's reply can be told apart
        // from replies left on the shared server by earlier tests.
        String reply = "回信" + System.nanoTime() % 100000;
        // Replies to the message, sends it, leaves with two back presses, then signs out from
        // settings so a second account can log in.
        app.steps("click:tv_reply;wait:0.6;type:editText=" + reply + ";click:comment_release;wait:1.5;back;back");
        app.steps("click:rigth_img;wait:0.6;click:logout_layout;wait:1");
        assertFalse(UserUtil.isLogin(false, app.top()));
        assertEquals("level and points leave with the account", View.GONE, view(R.id.tv_integral).getVisibility());

        // The second account receives the reply, so its Mine badge must count at least that one
        // unread message.
        login("13800000002", "abcdef");
        int before = mineCount();
        assertTrue("badge " + before, before >= 1);
        app.steps("click:tv_message;wait:1");
        app.steps("click:评论;wait:1");
        // Waits until the reply text written by the first account shows in this account's list.
        app.until(() -> app.texts().contains(reply), 5);
        app.steps("back;back;wait:1");
        int afterOne = mineCount();
        // Reading one category must lower the badge; any drop passes, for example 2 to 1.
        assertTrue(before + " -> " + afterOne, afterOne < before);
        // right_text marks everything as read, which the toast confirms.
        app.steps("click:tv_message;wait:1;click:right_text;wait:1");
        assertEquals("标记成功～", app.toast());
        app.steps("back;wait:1");
        // After marking all read, the badge hides and mineCount gives 0.
        assertEquals(0, mineCount());
        // This second red dot is also hidden by alpha 0 once nothing is unread.
        assertEquals(0f, view(R.id.tv_red04).getAlpha(), 0f);
    }

    @Test
    public void settingsClearTheCacheTurnPushOffAndOpenTheAgreement() throws Exception {
        // The file goes into the cache directory before launch so the settings screen includes it
        // when measuring the cache.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        // 200,000 zero bytes is about 0.19 M whether divided by 1,048,576 (0.1907) or by 1,000,000
        // (0.2), hence the threshold of 0.19 below.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[200_000]);
        }
        mine();
        app.steps("click:rigth_img;wait:1");
        String size = view(R.id.cache_size).getText().toString();
        // The size text ends in M; other cached files may only raise it, so the check is a lower
        // bound.
        assertTrue(size, Float.parseFloat(size.replace("M", "")) >= 0.19f);
        app.steps("click:clear_cache;wait:1");
        assertEquals("清理完成", app.toast());
        // Clearing must both reset the label and delete the file written above.
        assertEquals("0.0M", view(R.id.cache_size).getText().toString());
        assertFalse(cached.exists());

        app.steps("click:swith_canpush");
        // Read after the click, so it holds the switch's new state.
        boolean pushOn = ((android.widget.Switch) view(R.id.swith_canpush)).isChecked();
        // The stored NoPush flag must be the opposite of the switch; the default passed is pushOn,
        // so a missing key fails the check.
        assertEquals(!pushOn, SPUtils.get(app.top(), "NoPush", pushOn));
        app.steps("click:licenseAgreement;wait:0.6");
        assertTrue(app.top() instanceof WebViewActivity);
        // The agreement opens in WebViewActivity with its page passed in the URL extra.
        assertTrue(app.top().getIntent().getStringExtra(ActUtil.URL).endsWith("aweb?id=13"));
    }

    @Test
    public void aboutChecksTheVersionAndATestBuildSwitchesTheHost() throws Exception {
        mine();
        app.steps("click:rigth_img;wait:0.6;click:about;wait:0.6");
        // In an ordinary build the change-host row is hidden.
        assertEquals(View.GONE, app.top().findViewById(R.id.rl_changehost).getVisibility());
        app.steps("click:tv_update;wait:1");
        // The update check against the server answers that this is the latest version.
        assertEquals("已是最新版本", app.toast());
        // The first driver is closed here because mine replaces app, and close in the After method
        // would then reach only the second driver.
        app.close();

        // a test build: its channel name holds "test"
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", "test");
        // Robolectric's shadow package manager rewrites the app's metadata, so the next launch
        // reads a channel name of "test".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(info.packageName).applicationInfo.metaData = meta;
        mine();
        login("13800000000", "123456");
        app.steps("click:rigth_img;wait:0.6;click:about;wait:0.6");
        // With that channel the change-host row appears.
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.rl_changehost).getVisibility());
        app.steps("click:tv_host;wait:0.6");
        assertTrue(app.top() instanceof TestChartActivity);
        // bt_local selects host type 4, which is stored in MMKV and points API.Host at the server;
        // the switch also signs the user out and returns to MainActivity.
        app.steps("back;click:bt_local;wait:1");
        assertEquals(4, MMKV.defaultMMKV().getInt("HostType", -1));
        assertEquals(server.baseUrl(), API.Host);
        assertFalse(UserUtil.isLogin(false, app.top()));
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void feedbackIsRefusedEmptyThenSentListedInMineAndDeleted() throws Exception {
        mine();
        login("13800000000", "123456");
        // Opens feedback by its label, then the form through tv_feedback; sending with no content
        // must be refused with a toast.
        app.steps("click:意见反馈;wait:1;click:tv_feedback;wait:0.6;click:tv_send");
        assertEquals("反馈内容不能为空哦~", app.toast());
        // The suffix keeps this entry distinct from feedback left by other runs on the shared
        // server.
        String text = "字太小了" + System.nanoTime() % 100000;
        app.steps("type:tv_content=" + text + ";type:tv_contact=13800000000;wait:0.6;click:tv_send;wait:1");
        assertEquals("提交成功", app.toast());
        // A successful send returns to the feedback list screen.
        assertTrue(app.top() instanceof FeedbackListActivity);
        app.steps("click:我的反馈;wait:1");
        assertTrue(app.texts().toString(), app.texts().contains(text));
        // right_text enters edit mode; the entry is selected by its text, deleted and the deletion
        // confirmed.
        app.steps("click:right_text;click:" + text + ";wait:0.6;click:tv_edit_delete;click:sure;wait:1");
        assertFalse(app.texts().contains(text));
        // Reopening the list shows that the deletion reached the server and is not only local to
        // the screen.
        app.steps("back;click:我的反馈;wait:1");
        assertTrue(app.top() instanceof FeedbackMineActivity);
        assertFalse(app.texts().contains(text));
    }

    @Test
    public void feedbackQuestionsOpenAndCloseTheirAnswers() throws Exception {
        mine();
        login("13800000000", "123456");
        app.steps("click:意见反馈");
        // The questions load asynchronously; until they show, their answers must stay collapsed.
        app.until(() -> app.texts().contains("如何下载杂志离线阅读？"), 5);
        assertFalse(app.texts().contains("在杂志详情页点击“下载”。"));
        app.steps("click:如何下载杂志离线阅读？");
        assertTrue(app.texts().toString(), app.texts().contains("在杂志详情页点击“下载”。"));
        // The wait lets the expand state settle before the second tap collapses the answer again.
        app.steps("wait:0.6;click:如何下载杂志离线阅读？");
        assertFalse(app.texts().contains("在杂志详情页点击“下载”。"));
    }

    @Test
    public void articleShareCopiesItsLinkAndSharesToQQ() throws Exception {
        mine();
        login("13800000000", "123456");
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(0);
        // Tab 0 is switched directly; the wait lasts until the article's title has loaded.
        app.until(() -> app.find("清晨五点的菜市场") != null, 10);
        app.steps("click:清晨五点的菜市场");
        // The detail screen builds its share button after loading, so both conditions are waited
        // for.
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && app.find("tv_share") != null, 10);
        app.steps("wait:1;click:tv_share;wait:0.6");
        app.steps("click:复制链接");
        assertEquals("链接已经复制到剪切板", app.toast());
        ClipboardManager clip = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's share redirect for the article, built on the same base
        // URL.
        assertTrue(clip.getText().toString(), clip.getText().toString().startsWith(server.baseUrl() + "v3/api/share/share_redirect?articleId="));
        // Baseline taken now so earlier tests' shares on the shared server do not matter.
        int shares = server.shares().size();
        app.steps("click:tv_share;wait:0.6;click:QQ;wait:1");
        assertEquals("分享成功", app.toast());
        assertEquals("the share and MainActivity's share callback reach the server", shares + 2, server.shares().size());
    }

    @Test
    public void sharingAnArticleToWeChatOrWeiboIsRecordedAndEarnsPoints() throws Exception {
        mine();
        app.step("click:login_btn");
        // A fresh phone, "136" plus eight zero-padded digits from nanoTime, so a remainder of 4213
        // gives 13600004213; the points start from this account's own value.
        ServerSetup.smsLogin(app, "136" + String.format("%08d", System.nanoTime() % 100_000_000));
        // Waits for the points text, because parsing an empty string would throw.
        app.until(() -> app.top() instanceof MainActivity && !view(R.id.tv_integral).getText().toString().isEmpty(), 10);
        int points = Integer.parseInt(view(R.id.tv_integral).getText().toString());
        // The id is kept to pick this user's records out of the shared share list.
        int userId = GlobleData.user.id;
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(0);
        app.until(() -> app.find("清晨五点的菜市场") != null, 10);
        app.steps("click:清晨五点的菜市场");
        app.until(() -> app.top() instanceof ListNewsDetailsActivity && app.find("tv_share") != null, 10);
        app.steps("wait:1;click:tv_share;wait:0.6;click:微信;wait:1");
        // With no WeChat client the share is refused on the device.
        assertEquals("您还未安装微信客户端", app.toast());
        app.steps("click:tv_share;wait:0.6;click:微博;wait:1");
        assertEquals("分享到微博失败", app.toast());
        // Both attempts are recorded for this user and article 10101 even though neither reached
        // the client app; equals against the boxed ints matches only Integer values.
        long recorded = server.shares().stream().filter(s -> s.get("userId").equals(userId) && s.get("articleId").equals(10101)).count();
        assertEquals(2, recorded);
        app.steps("back");
        app.until(() -> app.top() instanceof MainActivity, 5);
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(4);
        app.step("wait:1");
        // Back on the Mine tab, the points must become the starting value plus 10, for example 0
        // to 10.
        app.until(() -> view(R.id.tv_integral).getText().toString().equals(String.valueOf(points + 10)), 5);
    }

    @Test
    public void invitePosterHasItsQrCodeAndOpensTheRecords() throws Exception {
        mine();
        login("13800000000", "123456");
        // Opens the invite poster from its entry label.
        app.steps("click:邀请好友;wait:1.5");
        assertTrue(app.top() instanceof ShareAppActivity);
        // A non-null drawable shows that the QR code was set on the poster.
        assertTrue(((android.widget.ImageView) app.top().findViewById(R.id.img_qr)).getDrawable() != null);
        app.steps("click:tv_wx;wait:0.6");
        assertEquals("您还未安装微信客户端", app.toast());
        // The records link is tapped by its label text.
        app.steps("click:邀请记录>>;wait:1");
        assertTrue(app.top() instanceof FriendsListActivity);
        assertTrue(app.texts().contains("邀请注册记录"));
        // The invite records load from the server after the screen opens, so two known entries are
        // waited for.
        app.until(() -> app.texts().contains("编辑部") && app.texts().contains("小周"), 5);
    }

    @Test
    public void pushPayloadOpensItsScreenColdThroughTheSplashAndWarmDirectly() throws Exception {
        // Setting hasMainAct to false makes the push open as a cold start, through the splash
        // screen.
        UserUtil.logout(RuntimeEnvironment.getApplication());
        GlobleData.hasMainAct = false;
        // The push body nests the target URL under body.custom as JSON, the form PushActivity
        // reads.
        String url = server.baseUrl() + "v3/api/index/ad_web?id=5";
        Intent push = new Intent().setClassName(RuntimeEnvironment.getApplication(), PushActivity.class.getName())
                .putExtra("body", "{\"body\":{\"custom\":\"" + url + "\"}}");
        app = new AppDriver();
        app.open(push);
        app.step("wait:0.5");
        // Cold path: the splash screen comes first and still asks for privacy consent.
        assertTrue(app.top() instanceof FlashActivity);
        app.step("click:同意");
        // After consent the app continues to the pushed page, with the URL handed through the
        // ActUtil.URL extra.
        app.until(() -> app.top() instanceof WebViewActivity, 20);
        assertEquals(url, app.top().getIntent().getStringExtra(ActUtil.URL));

        // Going back lands on MainActivity, so the second open of the same push is a warm start.
        app.step("back");
        app.until(() -> app.top() instanceof MainActivity, 5);
        app.open(push);
        app.step("wait:0.5");
        // Warm path: the page opens directly, with no splash.
        assertTrue(app.top() instanceof WebViewActivity);
        assertEquals(url, app.top().getIntent().getStringExtra(ActUtil.URL));

        // A tapped Umeng notification goes through the handler the app gave the push agent.
        UMessage tapped = new UMessage();
        tapped.custom = server.baseUrl() + "v3/api/index/ad_web?id=9";
        // Calls the click handler that the app registered on PushAgent, with a message whose
        // custom field holds a second URL; the wait checks that this newer URL is the one opened.
        PushAgent.getInstance(app.top()).getNotificationClickHandler().dealWithCustomAction(app.top(), tapped);
        app.until(() -> app.top() instanceof WebViewActivity && tapped.custom.equals(app.top().getIntent().getStringExtra(ActUtil.URL)), 10);
    }
}
