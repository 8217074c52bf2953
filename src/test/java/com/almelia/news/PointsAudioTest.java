/*
 * Drives points, reading time, level cards, pendants and article audio through the UI under
 * Robolectric with a paused main looper, against one StubServer started once per class. Each test
 * gets an AppDriver from mine, signs in with a fresh SMS-registered account or the demo account,
 * then scripts steps and checks screens, toasts, texts and the music manager's state. Every test
 * closes its driver in finally, because mine hands ownership of the driver to the caller. Tests
 * that earn or spend points use a new account so the shared demo account's totals stay fixed.
 */
package com.almelia.news;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.almelia.news.common.GlobleData;
import com.almelia.news.music.MusicState;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.APIHelper;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.UserUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points, reading time, pendants and article audio, each from the Mine tab or the article as a
 * person goes. Tests that change points use an account of their own, registered through the stand-in's SMS flow.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointsAudioTest {
    /**
     * Started once for all tests; accounts and records made by one test remain visible to the
     * next.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    /** The launcher, the privacy dialog, then the Mine tab. */
    private static AppDriver mine() throws Exception {
        // Signing out first makes the Mine tab offer login_btn, which both login helpers tap.
        UserUtil.logout(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        app.launch();
        app.step("click:同意");
        // Polls up to 20 one-step waits for MainActivity after the privacy dialog; if it never
        // appears, later steps fail instead of this loop.
        for (int i = 0; i < 20 && !(app.top() instanceof MainActivity); i++) app.step("wait:1");
        // Opens the Mine tab by tapping its label.
        app.steps("wait:1;click:我的;wait:1");
        return app;
    }

    /** SMS-code login of a new phone, which registers it. */
    private static void newAccount(AppDriver app) throws Exception {
        // A random eight-digit, zero-padded suffix after "137" makes it very likely the number is
        // new, so the SMS login registers it with no points.
        String phone = "137" + String.format("%08d", new Random().nextInt(100_000_000));
        app.step("click:login_btn");
        ServerSetup.smsLogin(app, phone);
        // A successful login returns to MainActivity.
        assertTrue(app.top() instanceof MainActivity);
    }

    /** Password login of the demo account (owns issue 102). */
    private static void demoAccount(AppDriver app) throws Exception {
        app.step("click:login_btn");
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        // Longer wait than the SMS path so the demo account's level and points load before callers
        // read them.
        app.step("wait:2");
        assertTrue(app.top() instanceof MainActivity);
    }

    /**
     * Reads a TextView of the top activity; a wrong id or view type throws instead of returning
     * text.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    @Test
    public void checkInOnceRaisesThePointsAndASecondCheckInTheSameDayIsRefused() throws Exception {
        AppDriver app = mine();
        try {
            newAccount(app);
            // A new account has not checked in, so the button shows the check-in label.
            assertEquals("签到领积分", text(app, R.id.tv_sign));
            // Tapping the check-in button opens the points center, which checks in at once and
            // shows the success panel.
            app.steps("click:tv_sign;wait:2");
            assertTrue(app.top() instanceof PointCenterActivity);
            assertTrue(app.top().findViewById(R.id.constraintLayout_success).isShown());
            assertEquals("恭喜获得:10积分", text(app, R.id.tv_successfulpoint));
            // The total equals the single award because a new account starts at 0.
            assertEquals("10", text(app, R.id.num));
            assertTrue(app.texts().contains("已签"));
            // After closing the panel, the points details screen must list the check-in with +10.
            app.steps("click:img_close;click:tv_point;wait:2");
            assertTrue(app.top() instanceof PointDetailsActivity);
            assertTrue(app.texts().toString(), app.texts().contains("签到") && app.texts().contains("+10"));
            app.steps("back;back;wait:1");
            // Once checked in, the Mine button switches to the task label.
            assertEquals("做任务领积分", text(app, R.id.tv_sign));
            // the second visit checks in again: the server refuses it and the points stay
            app.steps("click:积分中心;wait:2");
            // The second visit tries to check in again; the refusal shows in the hidden panel and
            // the unchanged total.
            assertFalse(app.top().findViewById(R.id.constraintLayout_success).isShown());
            assertEquals("10", text(app, R.id.num));
        } finally {
            app.close();
        }
    }

    @Test
    public void readingTimeIsRedeemedOnceAndNoMoreThanIsHeld() throws Exception {
        AppDriver app = mine();
        try {
            newAccount(app);
            // three minutes of reading, reported as the reader reports it
            APIHelper.postReadDuration(app.top(), 3 * 60 * 1000 + 30 * 1000, null);
            app.steps("wait:1;click:阅读时长;wait:2");
            assertTrue(app.top() instanceof ReadTimeActivity);
            app.steps("click:tv_enter;wait:2");
            assertTrue(app.top() instanceof ReadTimeRedeemActivity);
            // The redeem screen offers 3 points for those minutes; the 30 s left over are checked
            // after redeeming.
            assertEquals("3积分", text(app, R.id.tv_exchangePoint));
            app.steps("click:tv_enter;click:确定;wait:2");
            // Redeeming asks for confirmation before the success toast.
            assertEquals("兑换成功", app.toast());
            // half a minute is left: nothing to redeem, and the button is gone and does nothing
            assertEquals("0积分", text(app, R.id.tv_exchangePoint));
            // With nothing to redeem the button turns invisible.
            assertEquals(View.INVISIBLE, app.top().findViewById(R.id.tv_enter).getVisibility());
            // performClick still runs a listener on an invisible view, so this tap checks that the
            // screen itself ignores it: no dialog opens.
            app.top().findViewById(R.id.tv_enter).performClick();
            app.idle(300);
            assertEquals(null, app.dialog());
            app.steps("back;back;wait:1");
            // Back on the Mine tab, the points show the 3 redeemed.
            app.until(() -> app.top() instanceof MainActivity && "3".equals(text(app, R.id.tv_integral)), 5);
        } finally {
            app.close();
        }
    }

    @Test
    public void growthCardsOpenAtTheAccountsLevelWithItsGiftsAndTheHelpImage() throws Exception {
        AppDriver app = mine();
        try {
            demoAccount(app);
            app.steps("click:view_grow;wait:2");
            // The growth screen opens from view_grow.
            assertTrue(app.top() instanceof GrowActivity);
            // the demo account is at LV.2: its card is the one shown, with the gifts of that level
            assertEquals(1, ((ViewPager2) app.top().findViewById(R.id.card_page)).getCurrentItem());
            // its bar runs over that level's span: 320 of 200..999 is 15%
            assertEquals(15, ((ProgressBar) app.find("progressBar")).getProgress());
            // The card lists the gifts of its own level and not those of the first level.
            assertTrue(app.texts().toString(), app.texts().contains("书虫挂件") && !app.texts().contains("新手礼"));
            app.steps("click:rigth_img;wait:1");
            // The help button opens the image viewer, with the help image URL passed in the ImgURL
            // extra.
            assertTrue(app.top() instanceof PhotoActivity1);
            assertEquals(server.baseUrl() + "img/level-help.png", app.top().getIntent().getStringExtra("ImgURL"));
        } finally {
            app.close();
        }
    }

    @Test
    public void aPendantOfTheReachedLevelIsSetAndAHigherOneRefused() throws Exception {
        AppDriver app = mine();
        try {
            demoAccount(app);
            app.steps("click:tv_pendant;wait:2");
            assertTrue(app.top() instanceof PendantActivity);
            // A pendant above the account's level is refused with a toast when confirmed.
            pickPendant(app, "星光");
            app.steps("click:bt_confirm;wait:2");
            assertEquals("等级达到LV.3后可使用该挂件", app.toast());
            // A pendant within the reached level is accepted.
            pickPendant(app, "书虫");
            app.steps("click:bt_confirm;wait:2");
            assertEquals("装扮成功", app.toast());
            app.steps("back;wait:2");
            // After leaving the screen, the global user holds the chosen pendant's icon URL.
            assertEquals(server.baseUrl() + "img/pendant-2.png", GlobleData.user.pendantIconUrl);
            // confirming the screen untouched keeps the worn pendant
            app.steps("click:tv_pendant;wait:2;click:bt_confirm;wait:2;back;wait:2");
            assertEquals(server.baseUrl() + "img/pendant-2.png", GlobleData.user.pendantIconUrl);
        } finally {
            app.close();
        }
    }

    /** Taps the pendant with the title in the list. */
    private static void pickPendant(AppDriver app, String title) throws Exception {
        // Searches the top window for the pendant list and compares titles only among its laid-out
        // children; an item not laid out is not found.
        RecyclerView list = findList((ViewGroup) app.top().getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView t = item.findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) {
                // The tap goes to the item's R.id.view child, and idle lets the selection take
                // effect.
                item.findViewById(R.id.view).performClick();
                app.idle(300);
                return;
            }
        }
        // The failure message lists the screen's texts to show what was on screen instead.
        throw new AssertionError("no pendant " + title + " in " + app.texts());
    }

    /**
     * Depth-first, in child order: returns the first RecyclerView under root, or null if there is
     * none, in which case pickPendant fails with a NullPointerException.
     */
    private static RecyclerView findList(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof RecyclerView) return (RecyclerView) v;
            if (v instanceof ViewGroup && findList((ViewGroup) v) != null) return findList((ViewGroup) v);
        }
        return null;
    }

    @Test
    public void articleAudioPlaysSkipsToTheNextAndStopsByTheTimer() throws Exception {
        AppDriver app = mine();
        try {
            demoAccount(app);
            // Opens article 10201 of issue 102 directly, without going through the magazine
            // screens.
            ActUtil.startArticleWithMag(app.top(), 10201, 102, false, false, null);
            // The audio button appears only once the article has loaded and the button is shown.
            app.until(() -> app.top() instanceof ListNewsDetailsActivity && app.find("rl_trumpet") != null && app.find("rl_trumpet").isShown(), 10);
            app.steps("click:rl_trumpet;wait:2");
            assertTrue(app.top() instanceof MusicActivity);
            // Waits for playback itself to start, not just the player screen.
            app.until(() -> NewsApplication.instance.getMusicManger().getStatus() == MusicState.STATE_STARTED, 10);
            assertEquals("一封寄了三十年的信", text(app, R.id.tv_title));
            // Playback begins at normal speed.
            assertEquals("1.0X", text(app, R.id.tv_speed));
            // the playlist of the issue comes from the server: the next article's audio
            app.steps("click:img_next;wait:2");
            // Title and state are awaited separately because the next track loads and starts
            // asynchronously.
            app.until(() -> "写信的人".equals(text(app, R.id.tv_title)), 10);
            app.until(() -> NewsApplication.instance.getMusicManger().getStatus() == MusicState.STATE_STARTED, 10);
            // 15 minutes on the sleep timer
            app.steps("click:playing_clock;click:tv_name2;wait:1.5");
            // Checked right after setting the timer, so the countdown shows 14 minutes and some
            // seconds: about 1.5 s in, 14 minutes 58 seconds remain.
            assertTrue(text(app, R.id.tv_timing), text(app, R.id.tv_timing).startsWith("14′"));
            // In paused looper mode this advances the main looper's clock by the full 15 minutes,
            // so the timer fires without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            // Lets the stop posted by the timer run before the state is read.
            app.idle(300);
            assertEquals(MusicState.STATE_STOPPED, NewsApplication.instance.getMusicManger().getStatus());
        } finally {
            app.close();
        }
    }

    @Test
    public void speedAndVoiceChoicesChangeWhatPlaysAndTheMiniPlayerAndNotificationControlIt() throws Exception {
        AppDriver app = mine();
        try {
            demoAccount(app);
            ActUtil.startArticleWithMag(app.top(), 10201, 102, false, false, null);
            // Waits for the audio button to be shown before tapping it.
            app.until(() -> app.find("rl_trumpet") != null && app.find("rl_trumpet").isShown(), 10);
            app.steps("click:rl_trumpet;wait:1");
            app.until(() -> NewsApplication.instance.getMusicManger().getStatus() == MusicState.STATE_STARTED, 10);
            // the speed the service reports back is shown
            app.steps("click:tv_speed;click:1.5X;wait:1");
            // The label shows the speed reported back by the service after the choice.
            assertEquals("1.5X", text(app, R.id.tv_speed));
            // the article has a second, male reading: choosing it plays that file
            app.steps("click:choose_voice;wait:1;click:男;wait:2");
            // audioId 102012 identifies the second reading's file, and it must be playing.
            app.until(() -> NewsApplication.instance.getMusicManger().getMusic().audioId == 102012
                    && NewsApplication.instance.getMusicManger().getStatus() == MusicState.STATE_STARTED, 10);
            // the playing notification opens the player
            NotificationManager notifications = (NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            // Exactly one notification exists while audio plays.
            assertEquals(1, shown.size());
            app.steps("back;wait:1");
            // Leaving the player returns to the article while playback goes on.
            assertTrue(app.top() instanceof ListNewsDetailsActivity);
            // Firing the notification's PendingIntent must bring back the player with the same
            // track.
            shown.get(0).contentIntent.send();
            app.steps("wait:1");
            assertTrue(app.top() instanceof MusicActivity);
            assertEquals("一封寄了三十年的信", text(app, R.id.tv_title));
            app.steps("back;wait:1");
            // the mini-player over the article opens by a tap, pauses, and closes the player
            View mini = app.find("img_hidemini");
            // A tap is built from DOWN and UP events at one point, 50 ms apart, and sent through
            // dispatchTouchEvent, so the view's own touch handling receives it.
            long t = SystemClock.uptimeMillis();
            mini.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            mini.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            app.steps("wait:0.5");
            // view_01 is the expanded mini-player, whose title shows the playing track.
            assertEquals("一封寄了三十年的信", ((TextView) app.find("view_01").findViewById(R.id.tv_title)).getText().toString());
            app.steps("click:img_pause;wait:0.5");
            // The mini-player's pause button pauses the shared music manager.
            assertEquals(MusicState.STATE_PAUSED, NewsApplication.instance.getMusicManger().getStatus());
            app.steps("click:img_close;wait:0.5");
            // Closing resets the manager to idle, removes the mini-player and cancels the
            // notification.
            assertEquals(MusicState.STATE_IDLE, NewsApplication.instance.getMusicManger().getStatus());
            assertEquals(null, app.find("img_hidemini"));
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            app.close();
        }
    }
}
