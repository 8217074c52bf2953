package com.almelia.news;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TabHost;

import com.almelia.news.dialog.MainPoppupAdvertDialog;
import com.almelia.news.dialog.MainPoppupDialog;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.DialogUtil;
import com.almelia.news.util.FileUtil;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch chain: privacy consent, splash ad, skip, deep link, then MainActivity and its five tabs. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    private static com.almelia.news.stubserver.StubServer server;
    private final List<AppDriver> apps = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    private AppDriver app() {
        AppDriver app = new AppDriver();
        apps.add(app);
        return app;
    }

    @After
    public void close() {
        for (AppDriver app : apps) app.close();
    }

    /** Waits up to the given seconds until the top activity is of the class and shows the text (null: any). */
    private static boolean waitFor(AppDriver app, Class<?> screen, String text, int seconds) throws Exception {
        for (int i = 0; i < seconds * 2; i++) {
            if (screen.isInstance(app.top()) && (text == null || app.texts().contains(text))) return true;
            app.step("wait:0.5");
        }
        return false;
    }

    /** Consent stored as an earlier launch leaves it, so the splash goes straight on. */
    private static void consentGiven() {
        MMKV.defaultMMKV().putBoolean("flash_getpermissions", true);
        MMKV.defaultMMKV().putBoolean("flash_privacy", true);
    }

    @Test
    public void firstLaunchThroughConsentLandsOnHomeAndBackTwiceExits() throws Exception {
        AppDriver app = app();
        app.launch();
        assertTrue(app.texts().contains("同意"));
        app.step("click:同意");
        assertTrue(MMKV.defaultMMKV().getBoolean("flash_getpermissions", false));
        assertTrue(MMKV.defaultMMKV().getBoolean("flash_privacy", false));
        // the home tab's columns and articles come from API_GET_app_home
        assertTrue(waitFor(app, MainActivity.class, "守山人", 12));
        assertTrue(app.texts().contains("推荐"));
        app.step("back");
        assertEquals("再按一次退出应用", app.toast());
        assertFalse(app.top().isFinishing());
        app.top().onBackPressed();
        assertTrue(app.top().isFinishing());
    }

    @Test
    public void declinedConsentShowsTheFollowUpAndStaysOnTheSplash() throws Exception {
        AppDriver app = app();
        app.launch();
        app.step("click:不同意");
        assertTrue(app.texts().contains("温馨提示"));
        assertTrue(app.texts().contains("不同意但仅使用基本功能模式"));
        assertFalse(MMKV.defaultMMKV().getBoolean("flash_privacy", false));
        app.step("wait:6");
        assertTrue(app.top() instanceof FlashActivity);
        // basic mode goes on to the main screen without consent
        app.step("click:不同意但仅使用基本功能模式");
        assertTrue(waitFor(app, MainActivity.class, null, 8));
        assertFalse(MMKV.defaultMMKV().getBoolean("flash_privacy", false));
    }

    @Test
    public void consentGivenInTheFollowUpGoesOnToMain() throws Exception {
        AppDriver app = app();
        app.launch();
        app.steps("click:不同意;click:同意");
        assertTrue(MMKV.defaultMMKV().getBoolean("flash_privacy", false));
        assertTrue(waitFor(app, MainActivity.class, null, 8));
    }

    @Test
    public void splashAdTapOpensItsLinkAndSkipGoesStraightToMain() throws Exception {
        AppDriver app = app();
        app.launch();
        app.step("click:同意");
        app.step("wait:1.5");
        assertTrue(app.texts().contains("点击查看详情"));
        app.step("click:clickbtn");
        // the ad's link vistaktx://app?method=KTX_OpenMag&magId=103 goes through MainActivity to the issue
        assertTrue(waitFor(app, MagzineDetailsActivity.class, "守山人", 4));

        AppDriver skip = app();
        skip.launch();
        skip.step("wait:1.5");
        skip.step("click:pass_btn");
        assertTrue(skip.top() instanceof MainActivity);
    }

    @Test
    public void deepLinkIsRoutedToItsScreen() throws Exception {
        consentGiven();
        AppDriver app = app();
        app.open(new Intent(Intent.ACTION_VIEW, Uri.parse("vistaktx://app?method=KTX_OpenVIP"))
                .setClassName(RuntimeEnvironment.getApplication(), FlashActivity.class.getName()));
        // with consent stored the splash runs its timer, then MainActivity routes the link to the VIP tab
        assertTrue(waitFor(app, MainActivity.class, "自然笔记", 8));
        assertEquals(ActUtil.Main_Vip, ((TabHost) app.top().findViewById(R.id.mTabHost)).getCurrentTab());
    }

    @Test
    public void eachTabShowsTheStandInsContent() throws Exception {
        consentGiven();
        AppDriver app = app();
        app.launch();
        assertTrue(waitFor(app, MainActivity.class, "守山人", 10));
        app.step("click:杂志");
        // the e-paper guide comes up once over the magazine tab; two taps close it
        app.step("click:gui_bg");
        app.step("wait:0.6");
        app.step("click:gui_bg");
        assertTrue(waitFor(app, MainActivity.class, "2024.02.05    总第102期", 4));
        app.step("click:VIP");
        assertTrue(waitFor(app, MainActivity.class, "自然笔记", 4));
        app.step("click:我的");
        assertTrue(waitFor(app, MainActivity.class, "点击登录", 4));
        // the bookshelf asks for a login first
        app.step("click:书架");
        assertTrue(app.top() instanceof LoginActivity);
        ServerSetup.smsLogin(app, "13800000000");
        assertTrue(waitFor(app, MainActivity.class, "读者小林", 6));
        app.step("click:书架");
        assertTrue(waitFor(app, MainActivity.class, "已购", 4));
        assertNull(app.dialog());
        // back on Home, a tap on its own tab pulls the columns down to refresh them
        app.step("click:精选");
        app.step("click:精选");
        assertTrue(waitFor(app, MainActivity.class, "守山人", 4));
    }

    /** The showing dialog of the given class, or null. */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    @Test
    public void anOldVersionGetsTheForcedUpdateWhichDownloadsThePackageAndComesBackOnResume() throws Exception {
        consentGiven();
        Application application = RuntimeEnvironment.getApplication();
        // below the release's forceBelow (0.9) of the stand-in: the update is forced
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = "0.8";
        AppDriver app = app();
        app.launch();
        assertTrue(waitFor(app, MainActivity.class, "最新版本：1.0", 10));
        assertFalse(app.texts().contains("以后再说"));
        app.step("click:立即更新");
        assertNull(shown(DialogUtil.UpDataAppDialog.class));
        // the driver runs the started UpDateAppService, which downloads the package from the release's url
        File apk = new File(FileUtil.getCacheDownloadApk(application), "app-1.0.apk");
        for (int i = 0; i < 20 && !apk.exists(); i++) app.step("wait:0.5");
        assertEquals("server stand-in package, version 1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // a forced update shows again whenever the main screen comes back
        app.step("start:.AboutActivity");
        app.step("back");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(app.texts().contains("最新版本：1.0"));
    }

    @Test
    public void popupsAimedAtAnAccountShowAfterItsLoginOpenTheirTargetsAndAreNotServedAgain() throws Exception {
        // statics survive between the tests of one sandbox: start logged out
        com.almelia.news.util.UserUtil.logout(RuntimeEnvironment.getApplication());
        consentGiven();
        AppDriver app = app();
        app.launch();
        assertTrue(waitFor(app, MainActivity.class, "我的", 10));
        assertNull(shown(MainPoppupDialog.class));
        app.step("click:我的");
        app.step("click:login_btn");
        ServerSetup.smsLogin(app, "13800000001");
        assertTrue(app.top() + " " + app.texts(), waitFor(app, MainActivity.class, "编辑部", 10));
        app.step("wait:2");
        Dialog popup = shown(MainPoppupDialog.class), ad = shown(MainPoppupAdvertDialog.class);
        assertTrue(popup != null && ad != null);
        // the popup's button opens its issue
        popup.findViewById(R.id.tv_button).performClick();
        assertTrue(waitFor(app, MagzineDetailsActivity.class, "早班公交的乘客", 4));
        assertFalse(popup.isShowing());
        app.step("back");
        // the ad's picture opens the VIP tab; the tab change asks for popups again, and the one clicked is not served again
        ad.findViewById(R.id.image_poopup).performClick();
        assertTrue(waitFor(app, MainActivity.class, "自然笔记", 4));
        assertEquals(ActUtil.Main_Vip, ((TabHost) app.top().findViewById(R.id.mTabHost)).getCurrentTab());
        app.step("wait:1");
        assertNull(shown(MainPoppupDialog.class));
        assertNull(shown(MainPoppupAdvertDialog.class));
    }
}
