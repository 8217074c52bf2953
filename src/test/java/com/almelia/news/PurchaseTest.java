package com.almelia.news;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.almelia.news.common.GlobleData;
import com.almelia.news.fragment.HomeMagzineFragment;
import com.almelia.news.fragment.MagzineAsFragment;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.GenerateCode;
import com.almelia.news.util.UserUtil;
import com.almelia.news.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Purchase, VIP, orders, coupons and codes (JOBS.md §b.7, §e.5), each from the launcher as a person goes, with a new
 * account each (the stand-in gives it a 5元 and a 3元 coupon and no points). Every payment answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    /** The launcher, the privacy dialog, then an SMS login of a new phone from the Mine tab. */
    private static AppDriver newAccount() throws Exception {
        UserUtil.logout(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        app.launch();
        app.step("click:同意");
        for (int i = 0; i < 20 && !(app.top() instanceof MainActivity); i++) app.step("wait:1");
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(4);
        String phone = "137" + String.format("%08d", new Random().nextInt(100_000_000));
        steps(app, "wait:1;click:login_btn;type:et_phone=" + phone + ";click:img_agrment;wait:0.6;click:tv_getcode");
        steps(app, "type:generate=" + GenerateCode.getInstance().getCode() + ";click:tv_close;wait:1");
        steps(app, "type:et_code=" + server.lastSmsCode(phone) + ";click:tv_login;wait:2");
        assertTrue(UserUtil.isLogin(false, app.top()));
        return app;
    }

    private static void steps(AppDriver app, String steps) throws Exception {
        for (String step : steps.split(";")) {
            app.step(step);
            if (Boolean.getBoolean("trace")) app.report(step);
        }
    }

    /** From the magazine tab: "12元 解锁整本" on the newest 看天下 issue (103, 12元) opens the checkout. */
    private static void checkoutIssue(AppDriver app) throws Exception {
        steps(app, "click:杂志;wait:3");
        for (int i = 0; i < 8 && app.top() instanceof GuiActivity2; i++) steps(app, "click:gui_bg;wait:0.6");
        steps(app, "click:看天下;wait:1");
        View page = null;
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            if (f instanceof HomeMagzineFragment) {
                MagzineAsFragment flow = (MagzineAsFragment) ((HomeMagzineFragment) f).getFragments().get(0);
                page = flow.getFragments().get(flow.currentSelectPosition()).getView();
            }
        ViewPager pager = page.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag(R.id.tag_position)))
                pager.getChildAt(i).findViewById(R.id.tv_buy_one_bg).performClick();
        steps(app, "wait:2");
        assertTrue(app.top().getClass().getName(), app.top() instanceof BuyMagzineActivity);
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    @Test
    public void buyingAnIssueLeavesAnUnpaidOrderThatWaitsAndIsCancelled() throws Exception {
        AppDriver app = newAccount();
        try {
            checkoutIssue(app);
            assertEquals("¥12", text(app, R.id.tv_originalprice));
            assertEquals("-5元", text(app, R.id.tv_coupons)); // the best coupon is taken first
            assertEquals("¥7", text(app, R.id.tv_price));
            steps(app, "click:tv_buy;wait:1");
            assertTrue(app.texts().toString(), app.texts().contains("¥7"));
            steps(app, "click:wx_pay;wait:2");
            assertEquals("您还未安装微信客户端", app.toast());
            assertTrue(app.top() instanceof BuyMagzineActivity);
            // the order waits: buying again leads to it instead of a new one
            steps(app, "click:tv_buy;wait:1");
            assertTrue(app.texts().contains("该期杂志存在待支付订单"));
            steps(app, "click:前往支付;wait:2");
            assertTrue(app.top() instanceof WaitPayOrderActivity);
            List<String> waiting = app.texts();
            assertTrue(waiting.toString(), waiting.contains("新知 山河之间") && waiting.contains("¥7"));
            steps(app, "click:取消;wait:0.6;click:确定;wait:2");
            assertFalse(app.texts().contains("新知 山河之间"));
            assertTrue(app.top().findViewById(R.id.tv_nodata).isShown());
            // without a waiting order the checkout goes to payment again
            steps(app, "back;wait:1;click:tv_buy;wait:1");
            assertTrue(app.texts().contains("¥7"));
        } finally {
            app.close();
        }
    }

    @Test
    public void vipPageShowsThePlansAndPricesTheChosenOne() throws Exception {
        AppDriver app = newAccount();
        try {
            steps(app, "click:VIP;wait:2");
            assertTrue(app.texts().contains("立即开通"));
            steps(app, "click:立即开通;wait:3");
            assertTrue(app.top() instanceof SubscriptionHomeActivity);
            List<String> plans = app.texts();
            assertTrue(plans.toString(), plans.contains("月卡") && plans.contains("年卡") && plans.contains("原价20元"));
            // the first plan is chosen, with the best coupon off: 15 - 5
            assertEquals("10", text(app, R.id.tv_total));
            assertEquals("已减¥5", text(app, R.id.tv_preferential));
            steps(app, "click:年卡;wait:2");
            assertEquals("123", text(app, R.id.tv_total));
        } finally {
            app.close();
        }
    }

    @Test
    public void aCouponPickedForTheOrderReplacesTheBestOne() throws Exception {
        AppDriver app = newAccount();
        try {
            checkoutIssue(app);
            steps(app, "click:tv_coupons;wait:2");
            assertTrue(app.top() instanceof CouponsActivity);
            steps(app, "click:专栏立减3元;click:确定;wait:2");
            assertTrue(app.top() instanceof BuyMagzineActivity);
            assertEquals("-3元", text(app, R.id.tv_coupons));
            assertEquals("¥9", text(app, R.id.tv_price));
            // picking the chosen one again leaves the order without a coupon
            steps(app, "click:tv_coupons;wait:2;click:专栏立减3元;click:确定;wait:2");
            assertEquals("2张可用", text(app, R.id.tv_coupons));
            assertEquals("¥12", text(app, R.id.tv_price));
        } finally {
            app.close();
        }
    }

    @Test
    public void aCodeIsRedeemedForACouponAndAnUnknownCodeIsRefused() throws Exception {
        AppDriver app = newAccount();
        try {
            assertTrue(app.texts().contains("2张"));
            steps(app, "click:兑换码;wait:1;type:et_charge_code=NOSUCHCODE;click:tv_registe;wait:1");
            assertEquals("兑换码无效", app.toast());
            steps(app, "type:et_charge_code=XINZHI2024;click:tv_registe;wait:1");
            assertTrue(app.texts().contains("兑换后获得一张专栏立减3元优惠券"));
            steps(app, "click:确定;wait:1");
            assertEquals("兑换成功～", app.toast());
            steps(app, "back;wait:2");
            assertTrue(app.texts().contains("3张"));
        } finally {
            app.close();
        }
    }

    /** The stand-in's record of a recharge order, set paid here, in the tests alone. */
    @SuppressWarnings("unchecked")
    private static void setPaid(int rechargeOrderId) throws Exception {
        Field apiField = StubServer.class.getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(server);
        Field rechargesField = api.getClass().getDeclaredField("recharges");
        rechargesField.setAccessible(true);
        for (Map<String, Object> recharge : (List<Map<String, Object>>) rechargesField.get(api))
            if (recharge.get("id").equals(rechargeOrderId)) recharge.put("status", 1);
    }

    @Test
    public void paySuccessWaitsForTheServerThenOpensTheVipTab() throws Exception {
        AppDriver app = newAccount();
        try {
            steps(app, "click:VIP;wait:2;click:立即开通;wait:3;click:img_pay;wait:1;click:wx_pay;wait:2");
            int rechargeOrderId = GlobleData.PAY_RechargeOrderID;
            // WeChat answers that the payment went through
            steps(app, "start:.wxapi.WXPayEntryActivity");
            PayResp paid = new PayResp();
            paid.errCode = 0;
            ((WXPayEntryActivity) app.top()).onResp(paid);
            steps(app, "wait:2");
            assertTrue(app.top().getClass().getName(), app.top() instanceof PaySuccessActivity);
            // the server has not seen the payment: the screen keeps asking
            assertEquals("支付成功，同步服务器数据中...", text(app, R.id.tv_content));
            assertEquals("重试", text(app, R.id.tv_complete));
            setPaid(rechargeOrderId);
            steps(app, "wait:2");
            assertEquals("支付成功", text(app, R.id.tv_content));
            steps(app, "click:完成;wait:2");
            assertTrue(app.top() instanceof MainActivity);
            assertEquals(2, ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).getCurrentTab());
        } finally {
            app.close();
        }
    }
}
