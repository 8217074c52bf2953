/*
 * Robolectric tests that drive the app through AppDriver step strings ("click:id", "type:id=text",
 * "wait:seconds", "back") as a person would, against a StubServer that ServerSetup starts once for
 * the class. Each test opens the app through launch, which taps the privacy dialog's agree button
 * and waits for a chosen activity; most then go on to the Mine tab and log in by SMS code with a
 * fresh random phone. The tests share the static server, the static opened driver, GlobleData.user
 * and a system property, and the @After method clears all of them except the server. Accounts made
 * by one test stay on the server for later tests, which is why each test makes its own phone
 * numbers and QQ account names.
 */
package com.almelia.news;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTabHost;

import com.almelia.news.common.GlobleData;
import com.almelia.news.model.UserRegResult;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.UserUtil;
import com.tencent.tauth.Tencent;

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
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: login, registration, binding, profile, each from the Mine tab as a person goes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * One server for every test in the class, so registrations and bindings made by earlier tests
     * are still there for later ones.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    /** The app the test drives, closed after it so its activities' EventBus subscribers go with it. */
    private static AppDriver opened;

    /**
     * Closes the driver first so its activities go away, then drops the in-memory user and the QQ
     * account property, so the next test starts logged out.
     */
    @After
    public void logout() {
        if (opened != null) opened.close();
        opened = null;
        GlobleData.user = null;
        System.clearProperty(Tencent.ACCOUNT_PROPERTY);
    }

    /** The launcher, the privacy dialog, then the Mine tab. */
    private AppDriver mine() throws Exception {
        AppDriver app = launch(MainActivity.class);
        return mineTab(app);
    }

    private static AppDriver launch(Class<?> until) throws Exception {
        AppDriver app = opened = new AppDriver();
        app.launch();
        app.step("click:同意");
        // Waiting for RegisteActivity instead of MainActivity lets the unbound-user test stop at
        // the bind screen that MainActivity forwards to.
        for (int i = 0; i < 20 && !until.isInstance(app.top()); i++) app.step("wait:1");
        return app;
    }

    /**
     * Needs MainActivity on top, since it looks up mTabHost in the top activity; tab index 4 is
     * the Mine tab these tests use.
     */
    private static AppDriver mineTab(AppDriver app) throws Exception {
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(4);
        app.step("wait:2");
        return app;
    }

    /** A phone number no other test uses. */
    private static String newPhone() {
        // Eight zero-padded digits after 139 give an 11-digit number, e.g. nextInt 4321 gives
        // "13900004321".
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** From the Mine tab: SMS-code login of the phone, which registers it when it is new. */
    private static void smsLogin(AppDriver app, String phone) throws Exception {
        // Needs the Mine tab with nobody logged in, where login_btn opens the SMS login screen.
        app.step("click:login_btn");
        ServerSetup.smsLogin(app, phone);
    }

    @Test
    public void smsLoginRegistersANewPhoneAfterAWrongCodeIsRefused() throws Exception {
        AppDriver app = mine();
        String phone = newPhone();
        app.steps("click:login_btn;type:et_phone=" + phone + ";click:tv_login");
        // The first tap on tv_login is made before the terms box is checked, so the screen must
        // refuse it with this toast.
        assertEquals("请阅读并同意下方条款", app.toast());
        app.steps("click:img_agrment");
        String code = ServerSetup.smsCode(app, phone);
        assertEquals(6, code.length());
        // Picks a code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        app.steps("type:et_code=" + (code.equals("000000") ? "111111" : "000000") + ";wait:0.6;click:tv_login;wait:1");
        assertEquals("验证码错误", app.toast());
        assertTrue(app.top() instanceof LoginActivity);
        app.steps("type:et_code=" + code + ";wait:0.6;click:tv_login;wait:2");
        assertTrue(app.top() instanceof MainActivity);
        // Mine names a new user after the last four digits, e.g. "13900004321".substring(7) is
        // "4321".
        assertTrue(app.texts().contains("读者" + phone.substring(7)));
        assertEquals(phone, UserUtil.getUser().phone);
    }

    @Test
    public void forgottenPasswordIsSetThenPasswordLoginRefusesAWrongOne() throws Exception {
        AppDriver app = mine();
        String phone = newPhone();
        smsLogin(app, phone);
        app.steps("click:rigth_img;click:退出登录;wait:1");
        assertFalse(UserUtil.isLogin(false, app.top()));
        assertTrue(app.texts().contains("点击登录"));
        // The first tv_forget opens the password login screen and the second opens password reset
        // from there, which is why the reset returns to LoginPasswordActivity.
        app.steps("click:login_btn;click:tv_forget;click:tv_forget");
        assertTrue(app.texts().contains("找回密码"));
        app.steps("type:et_phone=" + phone);
        app.steps("type:et_code=" + ServerSetup.smsCode(app, phone) + ";type:et_postword=pass1234;click:tv_registe;wait:1");
        assertEquals("重置成功", app.toast());
        assertTrue(app.top() instanceof LoginPasswordActivity);
        // pass9999 differs from the pass1234 just set, so the server must refuse it.
        app.steps("click:img_agrment;type:et_phone=" + phone + ";type:et_post=pass9999;click:tv_login;wait:1");
        assertEquals("手机号或密码错误", app.toast());
        app.steps("type:et_post=pass1234;wait:0.6;click:tv_login;wait:2");
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(phone, UserUtil.getUser().phone);
    }

    @Test
    public void boundPhoneIsChangedAfterTheCurrentOneIsVerified() throws Exception {
        AppDriver app = mine();
        String phone = newPhone(), next = newPhone();
        smsLogin(app, phone);
        app.steps("click:rigth_img;click:count_manger;wait:1");
        assertTrue(app.texts().contains(phone));
        app.steps("click:count_manger;click:sure");
        assertTrue(app.texts().contains("手机号验证"));
        // A number other than the bound one is refused before any code is sent, so the toast comes
        // from the getcode tap.
        app.steps("type:et_phone=" + next + ";click:tv_getcode;wait:1");
        assertEquals("与当前绑定的手机号不一致", app.toast());
        app.steps("type:et_phone=" + phone);
        // The current phone's code must be verified before the screen moves on to entering the new
        // number.
        app.steps("type:et_code=" + ServerSetup.smsCode(app, phone) + ";click:tv_registe;wait:1");
        assertTrue(app.texts().contains("更换绑定手机号"));
        app.steps("type:et_phone=" + next);
        app.steps("type:et_code=" + ServerSetup.smsCode(app, next) + ";click:tv_registe;wait:1");
        assertEquals("更换成功", app.toast());
        assertTrue(app.top() instanceof PhoneBindStatusActivity);
        assertTrue(app.texts().contains(next));
    }

    /** UserUtil.isUserBindBlock(): MainActivity holds a user without a bound phone on the bind screen; leaving it logs out. */
    @Test
    public void userWithoutPhoneMustBindOneOrIsLoggedOut() throws Exception {
        // The user has an id and token but no phone. It is set before launch, so MainActivity
        // starts with a logged-in user that must bind a phone.
        UserRegResult.User saved = new UserRegResult.User();
        saved.id = 999;
        saved.token = "token-of-an-unbound-user";
        GlobleData.user = saved;
        AppDriver app = launch(RegisteActivity.class);
        assertTrue(app.top() instanceof RegisteActivity);
        assertTrue(app.texts().contains("为了您的账号安全，请绑定手机号"));
        // Leaving the bind screen logs out and lands on the login screen.
        app.steps("click:back;wait:1");
        assertEquals("已退出", app.toast());
        assertTrue(app.top() instanceof LoginActivity);
        assertFalse(UserUtil.isLogin(false, app.top()));

        String phone = newPhone(), next = newPhone();
        app.steps("type:et_phone=" + phone + ";click:img_agrment");
        app.steps("type:et_code=" + ServerSetup.smsCode(app, phone) + ";click:tv_login;wait:2");
        assertFalse(UserUtil.isUserBindBlock());
        // After a normal login, clearing hasBindPhone on the in-memory user and going back to
        // MainActivity must bring up the bind screen again.
        mineTab(app).step("click:rigth_img");
        GlobleData.user.hasBindPhone = 0;
        app.steps("back;wait:1");
        assertTrue(app.top() instanceof RegisteActivity);
        app.steps("type:et_phone=" + next);
        app.steps("type:et_code=" + ServerSetup.smsCode(app, next) + ";click:tv_registe;wait:1");
        assertEquals("绑定成功", app.toast());
        assertFalse(UserUtil.isUserBindBlock());
        assertEquals(next, UserUtil.getUser().phone);
    }

    /** The login file brings the user back at the next start; its token goes out and a token the server refuses forces a new login. */
    @Test
    public void loginIsRestoredAtStartAndARefusedTokenReturnsToLogin() throws Exception {
        AppDriver app = mine();
        String phone = newPhone();
        smsLogin(app, phone);
        String token = UserUtil.getUser().token;
        GlobleData.user = null;
        // checkLastLogin is private, so it is called by reflection on the test application after
        // the in-memory user is dropped. A matching token shows the user came back from what the
        // SMS login saved.
        Method restore = NewsApplication.class.getDeclaredMethod("checkLastLogin");
        restore.setAccessible(true);
        restore.invoke(RuntimeEnvironment.getApplication());
        assertEquals(token, UserUtil.getUser().token);

        FragmentTabHost tabs = app.top().findViewById(R.id.mTabHost);
        // Leaving Mine and coming back makes it load again with the restored token.
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(4);
        app.steps("wait:2");
        assertTrue("Mine shows the level the server gives the token's user", app.texts().stream().anyMatch(t -> t.startsWith("LV.")));
        // The next server call made when tab 1 opens sends this token, and the server refuses it.
        // Either the expired-login text or any open dialog passes the check.
        GlobleData.user.token = "not-a-token";
        tabs.setCurrentTab(1);
        app.steps("wait:3");
        assertTrue(app.texts().contains("登录已失效，请重新登录") || app.dialog() != null);
        app.steps("click:sure;wait:1");
        assertTrue(app.top() instanceof LoginActivity);
        app.steps("type:et_phone=" + phone + ";click:img_agrment");
        app.steps("type:et_code=" + ServerSetup.smsCode(app, phone) + ";click:tv_login;wait:2");
        assertFalse(app.top() instanceof LoginActivity);
        assertNotEquals("not-a-token", UserUtil.getUser().token);
        assertEquals(phone, UserUtil.getUser().phone);
    }

    @Test
    public void nicknameAndSexEditsShowOnMine() throws Exception {
        AppDriver app = mine();
        smsLogin(app, newPhone());
        // While logged in, login_btn opens the profile editor instead of the login screen.
        app.steps("click:login_btn;click:name_input");
        assertTrue(app.top() instanceof EditUserInfoChildActivity);
        app.steps("type:user_name=林间小读者;click:确定;wait:1");
        assertEquals("修改成功", app.toast());
        assertTrue(app.top() instanceof EditUserInfoActivity);
        assertTrue(app.texts().contains("林间小读者"));
        app.steps("click:sex_choose;click:女;wait:1");
        assertTrue(app.texts().contains("女"));
        app.steps("back;wait:1");
        assertTrue(app.texts().contains("林间小读者"));
        // The app stores the choice 女 as sex 0.
        assertEquals(0, UserUtil.getUser().sex);
    }

    @Test
    public void accountIsDeletedOnlyAfterAgreementAndConfirmation() throws Exception {
        AppDriver app = mine();
        String phone = newPhone();
        smsLogin(app, phone);
        int id = UserUtil.getUser().id;
        // Tapping rl_logout before the deletion terms are checked must only show the toast. The
        // second try needs both the agreement and the sure confirmation.
        app.steps("click:rigth_img;click:count_manger;wait:1;click:logout;click:rl_logout");
        assertEquals("请阅读并同意注销协议", app.toast());
        app.steps("click:img_agrment;wait:0.6;click:rl_logout;click:sure;wait:2");
        assertEquals("注销成功", app.toast());
        assertTrue(app.top() instanceof MainActivity);
        assertFalse(UserUtil.isLogin(false, app.top()));
        smsLogin(app, phone);
        // Logging in again with the same phone registers a new account, so its id differs.
        assertNotEquals("the deleted account is gone from the server", id, UserUtil.getUser().id);
    }

    /** One-tap login, WeChat, Weibo and Huawei have no app here: the screen says so and stays; the country page sets the code. */
    @Test
    public void otherLoginWaysReportTheirAnswerAndCountryCodeIsPicked() throws Exception {
        AppDriver app = mine();
        // Set before the login screen opens, so that screen shows the Huawei button.
        NewsApplication.channelName = "huawei"; // a Huawei-market build shows the Huawei button
        app.steps("click:login_btn;click:img_agrment;click:huawei;wait:1");
        assertEquals("获取华为登录失败！", app.toast());
        app.steps("click:微信");
        assertEquals("您还未安装微信客户端", app.toast());
        app.steps("click:微博");
        assertEquals("微博登录失败", app.toast());
        // The one-tap link is a ClickableSpan inside fly_login rather than a view, so its first
        // span is clicked directly.
        TextView oneTap = app.top().findViewById(R.id.fly_login);
        Spanned text = (Spanned) oneTap.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(oneTap);
        app.steps("wait:1");
        assertTrue(app.toast().startsWith("错误码"));
        assertTrue(app.top() instanceof LoginActivity);
        assertFalse(UserUtil.isLogin(false, app.top()));

        app.steps("click:tv_currentCode");
        // Each country row is a Map with a "code" entry. The row for +852 is clicked with a null
        // view; if no row matches, nothing is clicked and the +852 check below fails.
        ListView list = app.top().findViewById(R.id.lv_country);
        for (int i = 0; i < list.getCount(); i++) {
            if (((java.util.Map<?, ?>) list.getItemAtPosition(i)).get("code").equals("+852")) list.performItemClick(null, i, i);
        }
        app.steps("wait:1");
        assertTrue(app.top() instanceof LoginActivity);
        assertTrue(app.texts().contains("+852"));

        TextView links = app.top().findViewById(R.id.tv_agrment);
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), ClickableSpan.class);
        // The first two spans of the terms text open WebViewActivity with ids 13 and 14 (13 + i),
        // and back returns to login each time.
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            app.steps("wait:0.5");
            assertTrue(app.top() instanceof WebViewActivity);
            assertTrue(app.top().getIntent().getStringExtra("url").endsWith("aweb?id=" + (13 + i)));
            app.steps("back;wait:0.5");
            assertTrue(app.top() instanceof LoginActivity);
        }
    }

    /** A finger's tap on the login screen's one-tap link starts the one-tap verification (the stand-in answers it with its error). */
    @Test
    public void aTapOnTheOneTapLinkStartsTheVerification() throws Exception {
        AppDriver app = mine();
        app.steps("click:login_btn");
        TextView oneTap = app.top().findViewById(R.id.fly_login);
        android.text.Layout layout = oneTap.getLayout();
        // Offset 9 falls inside the link text. Layout coordinates leave out padding, so the total
        // padding is added: x is 2 px into that character and y is the middle of its line.
        int line = layout.getLineForOffset(9); // within 本机一键验证
        float x = oneTap.getTotalPaddingLeft() + layout.getPrimaryHorizontal(9) + 2;
        float y = oneTap.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down then an up at the same point makes a real tap through the view's touch handling,
        // unlike the direct span call in the test above.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            oneTap.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        app.steps("wait:1");
        assertTrue(String.valueOf(app.toast()), String.valueOf(app.toast()).startsWith("错误码"));
    }

    /** The gallery's picture goes to the crop screen; the crop goes up as the stand-in's OSS policy says and shows on Mine. */
    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndShownOnMine() throws Exception {
        AppDriver app = mine();
        smsLogin(app, newPhone());
        Application context = RuntimeEnvironment.getApplication();
        // The avatar flow writes to shared storage, so the permission is granted before the
        // picture is placed in DCIM.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        File picked = picture(new File(dcim, "picked.jpg"), Color.BLUE);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The crop intent is built with the data and type the app uses, so that the package
        // manager finds the handler registered below.
        Intent crop = new Intent("com.android.camera.action.CROP")
                .setDataAndType(FileProvider.getUriForFile(context, "com.almelia.news.fileProvider", picked), "image/*");
        // Registers a handler for both the pick and the crop intent, so the app's calls to start
        // them find an activity to resolve to.
        for (Intent handled : new Intent[] {pick, crop}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.gallery";
            info.activityInfo.name = "com.example.gallery.Picker";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(handled, info);
        }
        app.steps("click:login_btn;click:user_head_layout;click:相册");
        Activity edit = app.top();
        assertTrue(edit instanceof EditUserInfoActivity);
        // Returns the picked file as the gallery's answer, which makes the app start the crop.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File cropped; // the crop screen writes its red picture to the media row it was given
        // The app gives the crop screen a new media row for its output. Writing a red picture to
        // the last row's path does what the crop screen would do.
        try (android.database.Cursor rows = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(rows.moveToLast());
            cropped = picture(new File(rows.getString(0)), Color.RED);
        }
        // No data comes back, so the app must read the crop from the row it gave.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        app.steps("wait:2");
        assertEquals("修改成功", app.toast());
        String avatar = UserUtil.getUser().avatarUrl;
        // The uploaded object's path holds the user id followed by a dash.
        assertTrue(avatar, avatar.contains("/oss/avatar/" + UserUtil.getUser().id + "-"));
        // Downloads the avatar URL and compares it byte for byte with the red file written above.
        try (InputStream served = new URL(avatar).openStream()) {
            assertTrue("the stand-in serves the uploaded crop", java.util.Arrays.equals(Files.readAllBytes(cropped.toPath()), served.readAllBytes()));
        }
        app.steps("back;wait:3");
        assertEquals(avatar, UserUtil.getUser().image);
        android.view.View head = app.top().findViewById(R.id.user_head);
        // Draws the head view into a bitmap and samples its centre. Red above 200 with blue below
        // 80 tells the red crop apart from the default picture.
        Bitmap shown = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
        head.draw(new Canvas(shown));
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue("Mine shows the red crop, not the grey default: " + Integer.toHexString(middle), Color.red(middle) > 200 && Color.blue(middle) < 80);
    }

    /** A new QQ account is registered with a phone bound by SMS; its next QQ login signs straight in. */
    @Test
    public void qqLoginOfANewAccountRegistersItWithItsPhone() throws Exception {
        // nanoTime makes a QQ account name unused by earlier tests, so the first QQ login is a new
        // registration.
        String account = "t" + System.nanoTime(), phone = newPhone();
        System.setProperty(Tencent.ACCOUNT_PROPERTY, account);
        AppDriver app = mine();
        app.steps("click:login_btn;click:img_agrment;click:QQ;wait:2");
        assertTrue(app.texts().contains("为了您的账号安全，请绑定手机号"));
        app.steps("type:et_phone=" + phone);
        app.steps("type:et_code=" + ServerSetup.smsCode(app, phone) + ";click:tv_registe;wait:2");
        assertEquals("绑定成功", app.toast());
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(phone, UserUtil.getUser().phone);
        assertTrue(app.texts().contains(account));
        int id = UserUtil.getUser().id;
        // After logging out, a second QQ login of the same account goes straight to MainActivity
        // with the same id, with no bind screen.
        app.steps("click:rigth_img;click:退出登录;wait:1;click:login_btn;click:img_agrment;click:QQ;wait:2");
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(id, UserUtil.getUser().id);
    }

    /** The account screen binds the phone's QQ account to the signed-in user, then unbinds it. */
    @Test
    public void qqIsBoundThenUnboundOnTheAccountScreen() throws Exception {
        String account = "t" + System.nanoTime();
        System.setProperty(Tencent.ACCOUNT_PROPERTY, account);
        AppDriver app = mine();
        smsLogin(app, newPhone());
        app.steps("click:rigth_img;click:count_manger;wait:1");
        TextView qq = app.top().findViewById(R.id.qq_tv);
        assertEquals("绑定", qq.getText().toString());
        app.steps("click:qq_tv;wait:2");
        assertEquals("解绑", qq.getText().toString());
        // After binding, the server's account list holds a union id ending in this account name;
        // after unbinding it holds none.
        assertTrue(standIn("GET", "v3/api/my/account/get_user_accounts").contains("stubqq-unionid-" + account));
        app.steps("click:qq_tv;wait:1");
        assertEquals("解绑成功", app.toast());
        assertEquals("绑定", qq.getText().toString());
        assertFalse(standIn("GET", "v3/api/my/account/get_user_accounts").contains("stubqq-unionid-"));
    }

    /** A request to the stand-in with the logged-in user's token, as another device of the user sends it. */
    private static String standIn(String method, String path) throws Exception {
        // Sends the current user's token in the ktxToken header. getInputStream throws on an HTTP
        // error status, so a refused request fails the test.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("ktxToken", UserUtil.getUser().token);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Creates any missing parent folders, such as DCIM, then writes a 200x200 JPEG of one colour
     * at quality 90 and returns the same file.
     */
    private static File picture(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
