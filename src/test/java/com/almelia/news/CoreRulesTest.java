/*
 * Checks the app's core helpers directly, without driving any screen, against the shared server
 * that ServerSetup starts once for the class. The helpers covered are JSON parsing and file
 * storage, login state kept in memory and in MMKV, host switching that rebuilds every endpoint in
 * API, date formatting and the per-user bookshelf cache. Login state lives in the static
 * GlobleData.user, so the method run after each test clears it and no test sees another's user.
 * The host test puts the startup host back in a finally block, so later tests reach the same
 * server.
 */
package com.almelia.news;

import android.app.Activity;
import android.app.Application;

import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.AppConfig;
import com.almelia.news.model.BaseModel;
import com.almelia.news.model.Bookshelf;
import com.almelia.news.model.CountryBean;
import com.almelia.news.model.UserRegResult;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.BookShelfCacheUtil;
import com.almelia.news.util.ChagneHostUtils;
import com.almelia.news.util.DateUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.UserUtil;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the app's core classes that the jobs rest on: JSON models, login state, host switching, dates, shelf cache. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CoreRulesTest {
    /**
     * The Robolectric application, used both as a Context and as the shadow that records started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        ServerSetup.start();
    }

    @After
    public void logout() {
        // Only the in-memory user is dropped; anything UserUtil.login wrote to storage stays until
        // a test calls UserUtil.logout.
        GlobleData.user = null;
    }

    @Test
    public void jsonFillsModelsSkipsUnknownKeysAndFilesKeepThem() {
        // The nested "unknown" key has no field in UserRegResult and must be skipped without an
        // error, while the known nested "user" object is filled in.
        UserRegResult result = JSonHelper.DeserializeJsonToObject(UserRegResult.class, "{\"status\":1,\"unknown\":{\"a\":[1]},"
                + "\"user\":{\"id\":7,\"token\":\"t7\",\"nick\":\"林\",\"hasBindPhone\":1,\"level\":3}}");
        assertEquals(1, result.status);
        assertEquals("t7", result.user.token);
        AppConfig config = JSonHelper.DeserializeJsonToObject(AppConfig.class, "{\"configKtxes\":[{\"key\":\"SMSConfig\",\"val\":\"0\",\"remark\":1}]}");
        assertEquals("0", config.configKtxes.get(0).val);
        // A serialize-then-parse round trip must keep every field, which is compared through
        // toString.
        UserRegResult.User back = JSonHelper.DeserializeJsonToObject(UserRegResult.User.class, JSonHelper.SerializeToJson(result.user));
        assertEquals(result.user.toString(), back.toString());
        try {
            // An HTML error page in place of JSON must raise IllegalArgumentException rather than
            // return a half-filled model.
            JSonHelper.DeserializeJsonToObject(BaseModel.class, "<html>502</html>");
            fail("text that is no JSON must throw for the callers to catch");
        } catch (IllegalArgumentException expected) {
        }
        // The "new/folder" parents do not exist yet, so SaveToFile has to create them before
        // writing.
        String path = new File(app.getCacheDir(), "new/folder/user.txt").getPath();
        JSonHelper.SaveToFile(path, result);
        assertEquals("林", JSonHelper.LoadFromFile(path, UserRegResult.class).user.nick);
        // A missing file yields null, not an exception.
        assertNull(JSonHelper.LoadFromFile(new File(app.getCacheDir(), "missing.txt").getPath(), UserRegResult.class));
    }

    @Test
    public void loginIsSavedRestoredAndLogoutClearsIt() {
        UserRegResult.User user = new UserRegResult.User();
        user.id = 5;
        user.token = "tok";
        user.phone = "13800000002";
        user.hasBindPhone = 1;
        UserUtil.login(app, user, "PHONE_LOGIN", new CountryBean());
        assertEquals("5", UserUtil.getUserId());
        assertFalse(UserUtil.isUserBindBlock());
        // Login also records the last phone under key_lastphonenum; the stored string begins with
        // the phone number and continues with the fields of the default CountryBean.
        assertEquals("13800000002-42-86-中国", MMKV.defaultMMKV().getString("key_lastphonenum", null));
        GlobleData.user = null; // the next start reads the last-login file
        // Rebuilding the user from storage shows that the token outlives the in-memory copy.
        UserUtil.getUserAllways(app);
        assertEquals("tok", UserUtil.getUser().token);
        UserUtil.logout(app);
        // With false, isLogin only reports the state; with true, as checked below, it also starts
        // LoginActivity.
        assertFalse(UserUtil.isLogin(false, app));
        assertEquals("", UserUtil.getUserId());
        UserUtil.getUserAllways(app);
        assertNull(GlobleData.user);
        assertFalse(UserUtil.isLogin(true, app));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The mobile check accepts digits separated by spaces and rejects any letter.
        assertTrue(UserUtil.checkMobile("138 0000 0000"));
        assertFalse(UserUtil.checkMobile("1380a"));
    }

    @Test
    public void changeHostPicksStoredHostTypeAndRebuildsEveryEndpoint() throws Exception {
        String local = System.getProperty(ChagneHostUtils.LOCAL_HOST_PROPERTY);
        assertEquals("the start points the app at the stand-in", local, API.Host);
        MMKV kv = MMKV.defaultMMKV();
        String product = "https://www.newsapp.example/";
        String[] hosts = {product, "http://test1.newsapp.example/", "https://www.newsapp.example/beta/", "http://test2.newsapp.example/", local};
        try {
            // A stored HostType from 0 to 4 picks the host at the same index, and type 4 is the
            // host taken from the system property.
            for (int type = 0; type < hosts.length; type++) {
                kv.putInt("HostType", type);
                ChagneHostUtils.changeHost(app);
                assertEquals(hosts[type], API.Host);
                // Every public static field of API except bucketName must be rebuilt from the new
                // host, so an endpoint left on the old host fails here by name; each such field is
                // cast to String.
                for (Field field : API.class.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals("bucketName")) {
                        assertTrue(field.getName(), ((String) field.get(null)).startsWith(hosts[type]));
                    }
                }
                assertEquals(hosts[type] + "v3/api/user/phone_login", API.API_POST_phone_login);
                assertEquals(hosts[type] + "v3/api/user/phone/send_register_sms", API.API_POST_SMS);
            }
            assertEquals("vktx", API.bucketName);
            // With neither HostType nor the property set, changeHost falls back to the product
            // host.
            kv.remove("HostType");
            System.clearProperty(ChagneHostUtils.LOCAL_HOST_PROPERTY);
            ChagneHostUtils.changeHost(app);
            assertEquals(product, API.Host);
            // A LocalHost string in MMKV is used for the endpoints when no HostType is stored.
            kv.putString("LocalHost", "http://127.0.0.1:9/");
            ChagneHostUtils.changeHost(app);
            assertEquals("http://127.0.0.1:9/v3/api/comment/get_comments", API.API_GET_comments);
        } finally {
            // Restores the property and clears both keys, then rebuilds, so later tests point at
            // the startup host again.
            System.setProperty(ChagneHostUtils.LOCAL_HOST_PROPERTY, local);
            kv.remove("HostType");
            kv.remove("LocalHost");
            ChagneHostUtils.changeHost(app);
        }
    }

    @Test
    public void datesShowAsTheScreensUseThem() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the formatted strings below are exact.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, 9, 7, 5, 3);
        long time = calendar.getTimeInMillis();
        assertEquals("2024-03-09", DateUtil.getDataString(time));
        // Argument 3 gives the date alone and 6 gives the date through the seconds, as asserted
        // here.
        assertEquals("2024-03-09", DateUtil.getDateString(time, 3));
        assertEquals("2024-03-09 07:05:03", DateUtil.getDateString(time, 6));
        assertEquals("07:05", DateUtil.dateConvert(time, "HH:mm"));
        assertEquals(DateUtil.getDataString(System.currentTimeMillis()), DateUtil.getCurrentData());
        // The month is 1-based: 2 is February, with 29 days in leap year 2024 and 28 in 2023.
        assertEquals(29, DateUtil.getMonthOfDay(2024, 2));
        assertEquals(28, DateUtil.getMonthOfDay(2023, 2));
        assertEquals(30, DateUtil.getMonthOfDay(2024, 4));
        assertEquals(31, DateUtil.getMonthOfDay(2024, 12));
        // a magazine's first opening of the day animates, the second the same day not
        assertTrue(ActUtil.isShowSharedElement(4242));
        assertFalse(ActUtil.isShowSharedElement(4242));
    }

    @Test
    public void shelfCacheKeepsLatestMagazineFirstOnItsTypeAndOnAllTypes() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The last argument adds when true and removes when false. The trace runs [201], then
        // [202, 201], then [201, 202]: adding 201 again moves it to the front and leaves no
        // duplicate.
        BookShelfCacheUtil.changeOne(activity, 2, mag(201), true);
        BookShelfCacheUtil.changeOne(activity, 2, mag(202), true);
        BookShelfCacheUtil.changeOne(activity, 2, mag(201), true);
        assertEquals(Arrays.asList(201, 202), ids(BookShelfCacheUtil.loadCache(activity, 2)));
        BookShelfCacheUtil.changeOne(activity, 2, mag(202), false);
        // Type 0 is the shelf across all types, and it mirrors the removal made on type 2.
        assertEquals(Arrays.asList(201), ids(BookShelfCacheUtil.loadCache(activity, 0)));
        GlobleData.user = new UserRegResult.User();
        GlobleData.user.id = 9;
        // The earlier calls ran with no user; with user 9 set, the same type has no cache at all.
        assertNull("each user has a shelf of his own", BookShelfCacheUtil.loadCache(activity, 2));
    }

    /**
     * Only the id is set, which is all that the shelf order and ids() read.
     */
    private static All_mag_page.MagListBean mag(int id) {
        All_mag_page.MagListBean mag = new All_mag_page.MagListBean();
        mag.id = id;
        return mag;
    }

    private static List<Integer> ids(Bookshelf shelf) {
        return shelf.magList.stream().map(mag -> mag.id).collect(Collectors.toList());
    }
}
