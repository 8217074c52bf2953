/*
 * Runs the app's own request helpers end to end against the local server that ServerSetup starts
 * once for the class. Each test opens the password login screen so that requests have an activity
 * to run with. Each request goes through APIHelper or HttpUtil with an Answer handler. The test
 * then idles the paused main looper until that handler's callback fires. Tests that need an
 * account first log in by phone and pass the returned user to UserUtil.login, and the @After step
 * clears GlobleData.user so the next test starts logged out.
 */
package com.almelia.news;

import android.content.Intent;
import android.text.TextUtils;

import com.almelia.news.common.API;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.BaseModel;
import com.almelia.news.model.Favorite_article_page;
import com.almelia.news.model.Get_comments;
import com.almelia.news.model.UserRegResult;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.CustomerJsonHttpResponseHandler;
import com.almelia.news.util.HttpUtil;
import com.almelia.news.util.JSonHelper;
import com.almelia.news.util.UserUtil;
import com.almelia.news.wxapi.MD5;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's own request calls (APIHelper, HttpUtil with its handler subclasses) against the running server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerRoundTripTest {
    /**
     * Drives activities and the paused looper; every wait in these tests goes through its idle
     * calls.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The screen on top after opening the login activity, passed as the context of every request.
     */
    private BaseActivity activity;

    /**
     * ServerSetup keeps a single server and sets the host property that the app reads, so this
     * must run before any request is built.
     */
    @BeforeClass
    public static void server() throws Exception {
        ServerSetup.start();
    }

    @Before
    public void openLoginScreen() throws Exception {
        app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class.getName()));
        activity = (BaseActivity) app.top();
    }

    @After
    public void logout() {
        GlobleData.user = null;
    }

    /** A handler as the screens write them: parses with JSonHelper; the model arrives on the main looper. */
    private static class Answer<T> extends CustomerJsonHttpResponseHandler<T> {
        /**
         * Target class for JSonHelper, used for success and failure bodies alike.
         */
        private final Class<T> type;
        private T model;
        /**
         * Set by either callback, so await stops on an error answer as well as a good one.
         */
        private boolean done;

        Answer(Class<T> type) {
            this.type = type;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonData, T response) {
            model = response;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
            // A failure also ends the wait, with the parsed error body (if any) as the result, so
            // tests assert on status instead of timing out.
            model = errorResponse;
            done = true;
        }

        @Override
        protected T parseResponse(String rawJsonData, boolean isFailure) {
            // isFailure is ignored, so an error body is parsed into the same model type as a
            // success body.
            return JSonHelper.DeserializeJsonToObject(type, rawJsonData);
        }

        T await(AppDriver app) throws InterruptedException {
            // With the looper paused, callbacks run only while idling; 100 rounds of 100 ms allow
            // about ten seconds before the assertion fails.
            for (int i = 0; i < 100 && !done; i++) app.idle(100);
            assertTrue("no answer from the stand-in", done);
            return model;
        }
    }

    private UserRegResult login(String phone, String password) throws Exception {
        Answer<UserRegResult> answer = new Answer<>(UserRegResult.class);
        // The password is sent as its MD5 hash, with "86" as the country code.
        APIHelper.phoneLogin(activity, phone, MD5.md5(password), "86", answer);
        return answer.await(app);
    }

    private <T> T get(String url, RequestParams params, Class<T> type) throws Exception {
        Answer<T> answer = new Answer<>(type);
        HttpUtil.get(url, params, answer, activity);
        return answer.await(app);
    }

    @Test
    public void phoneLoginAcceptsRegisteredPhoneAndRefusesWrongPassword() throws Exception {
        UserRegResult ok = login("13800000002", "abcdef");
        assertEquals(1, ok.status);
        // The server's account for this phone has id 3.
        assertEquals(3, ok.user.id);
        assertFalse(TextUtils.isEmpty(ok.user.token));
        // Only the last character differs from the right password.
        UserRegResult wrong = login("13800000002", "abcdeg");
        assertNotEquals(1, wrong.status);
        assertNull(wrong.user);
        assertFalse(TextUtils.isEmpty(wrong.msg));
    }

    @Test
    public void favouredArticleIsListedAmongFavourites() throws Exception {
        // The favourite request and the list request that follow are made after this login.
        UserUtil.login(activity, login("13800000002", "abcdef").user, "PHONE_LOGIN", null);
        RequestParams params = new RequestParams();
        params.put("articleId", 10103);
        Answer<BaseModel> favour = new Answer<>(BaseModel.class);
        HttpUtil.post(API.API_POST_favorite_article, params, favour, activity);
        assertEquals(1, favour.await(app).status);
        RequestParams page = new RequestParams();
        page.put("pageNo", 0);
        page.put("pageSize", 30);
        Favorite_article_page list = get(API.API_GET_favorite_article_page, page, Favorite_article_page.class);
        // Passes if any listed favourite wraps article 10103, whatever else the list holds.
        assertTrue(list.favorites.stream().anyMatch(bean -> bean.article.id == 10103));
    }

    @Test
    public void commentIsListedUnderItsArticle() throws Exception {
        UserUtil.login(activity, login("13800000002", "abcdef").user, "PHONE_LOGIN", null);
        // nanoTime makes the text unique, so a comment left by an earlier run can't satisfy the
        // check.
        String text = "读后感 " + System.nanoTime();
        // A one-element array so the lambda can write to it; 0 means no answer yet, and the test
        // expects 1.
        int[] sent = {0};
        APIHelper.sendComment(activity, 1, 10104, text, 0, null, null, -1, result -> sent[0] = result);
        // The same ten-second idle loop as Answer.await, because this call reports through a
        // lambda.
        for (int i = 0; i < 100 && sent[0] == 0; i++) app.idle(100);
        assertEquals("comment accepted", 1, sent[0]);
        RequestParams params = new RequestParams();
        params.put("pageNo", 0);
        params.put("pageSize", 30);
        params.put("targetStyle", "ARTICLE");
        params.put("targetId", 10104);
        // With ID_DESC ordering, the newest comment should fall within the first page of 30.
        params.put("orderBy", "ID_DESC");
        Get_comments comments = get(API.API_GET_comments, params, Get_comments.class);
        assertTrue(comments.commentList.stream().anyMatch(c -> text.equals(c.content) && c.userId == 3));
    }
}
