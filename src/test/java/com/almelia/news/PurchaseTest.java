/*
 * Exercises buying issues, VIP plans, orders, coupons, codes and web-page purchases under
 * Robolectric with a paused main looper, against one StubServer started once per class. Most tests
 * start from newAccount, a freshly registered phone that the server gives two coupons and no
 * points. Tests that use points log in to the demo account and cancel their order in finally, so a
 * waiting order does not carry into later tests. The app drives each purchase up to the payment
 * step. The tests then read the server's orders and recharges lists, where lastOrder and the last
 * recharge are always the newest. Payment never completes on the device, so orders stay at status
 * 0 unless setPaid changes the server's record directly.
 */
package com.almelia.news;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import com.almelia.news.common.GlobleData;
import com.almelia.news.fragment.HomeMagzineFragment;
import com.almelia.news.fragment.MagzineAsFragment;
import com.almelia.news.stubserver.StubServer;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchase, VIP, orders, coupons and codes, each from the launcher as a person goes, with a new
 * account each (the stand-in gives it a 5元 and a 3元 coupon and no points). Every payment answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
    /**
     * Shared across tests, so the orders and recharges lists grow over the whole class; helpers
     * read only the newest entry.
     */
    private static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = ServerSetup.start();
    }

    /** The launcher, the privacy dialog, then an SMS login of a new phone from the Mine tab. */
    private static AppDriver newAccount() throws Exception {
        // Signing out first makes the Mine tab show login_btn for this new phone.
        UserUtil.logout(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver();
        app.launch();
        app.step("click:同意");
        // Polls up to 20 one-step waits for MainActivity after the privacy dialog.
        for (int i = 0; i < 20 && !(app.top() instanceof MainActivity); i++) app.step("wait:1");
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(4);
        // A random eight-digit suffix makes the phone very likely new, so SMS login registers it
        // with the default coupons.
        String phone = "137" + String.format("%08d", new Random().nextInt(100_000_000));
        app.steps("wait:1;click:login_btn");
        ServerSetup.smsLogin(app, phone);
        // The caller owns the returned driver and must close it.
        assertTrue(UserUtil.isLogin(false, app.top()));
        return app;
    }

    /** From the magazine tab: "12元 解锁整本" on the newest 看天下 issue (103, 12元) opens the checkout. */
    private static void checkoutIssue(AppDriver app) throws Exception {
        // Opens the magazine tab; any guide overlay (GuiActivity2) is tapped away, at most 8
        // times, while it stays on top.
        app.steps("click:杂志;wait:3");
        for (int i = 0; i < 8 && app.top() instanceof GuiActivity2; i++) app.steps("click:gui_bg;wait:0.6");
        app.steps("click:看天下;wait:1");
        View page = null;
        // Finds the magazine fragment among the activity's fragments, takes its first child flow
        // and the view of the page currently selected; if none matches, page stays null and the
        // next line throws.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments())
            if (f instanceof HomeMagzineFragment) {
                MagzineAsFragment flow = (MagzineAsFragment) ((HomeMagzineFragment) f).getFragments().get(0);
                page = flow.getFragments().get(flow.currentSelectPosition()).getView();
            }
        ViewPager pager = page.findViewById(R.id.viewpager);
        // ViewPager children are not kept in adapter order, so the child whose tag_position is 0,
        // the first issue, is found by its tag.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag(R.id.tag_position)))
                pager.getChildAt(i).findViewById(R.id.tv_buy_one_bg).performClick();
        app.steps("wait:2");
        // The message names the top activity's class if checkout did not open.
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
            // The tv_coupons label shows the 5元 discount that was applied.
            assertEquals("-5元", text(app, R.id.tv_coupons)); // the best coupon is taken first
            // 12 minus the 5元 coupon gives 7.
            assertEquals("¥7", text(app, R.id.tv_price));
            app.steps("click:tv_buy;wait:1");
            assertTrue(app.texts().toString(), app.texts().contains("¥7"));
            // Choosing WeChat creates the order, but with no client installed the payment never
            // starts, so the order stays unpaid.
            app.steps("click:wx_pay;wait:2");
            assertEquals("您还未安装微信客户端", app.toast());
            assertTrue(app.top() instanceof BuyMagzineActivity);
            // the order waits: buying again leads to it instead of a new one
            app.steps("click:tv_buy;wait:1");
            // Buying the same issue again brings up the notice of a waiting order instead of a new
            // payment.
            assertTrue(app.texts().contains("该期杂志存在待支付订单"));
            app.steps("click:前往支付;wait:2");
            assertTrue(app.top() instanceof WaitPayOrderActivity);
            List<String> waiting = app.texts();
            assertTrue(waiting.toString(), waiting.contains("新知 山河之间") && waiting.contains("¥7"));
            // Cancelling asks for confirmation; afterwards the list is empty and shows its no-data
            // view.
            app.steps("click:取消;wait:0.6;click:确定;wait:2");
            assertFalse(app.texts().contains("新知 山河之间"));
            assertTrue(app.top().findViewById(R.id.tv_nodata).isShown());
            // without a waiting order the checkout goes to payment again
            app.steps("back;wait:1;click:tv_buy;wait:1");
            // With the order cancelled, buying leads to payment at ¥7 again.
            assertTrue(app.texts().contains("¥7"));
        } finally {
            app.close();
        }
    }

    @Test
    public void vipPageShowsThePlansAndPricesTheChosenOne() throws Exception {
        AppDriver app = newAccount();
        try {
            app.steps("click:VIP;wait:2");
            assertTrue(app.texts().contains("立即开通"));
            app.steps("click:立即开通;wait:3");
            // The open button leads to the subscription screen that lists the plans.
            assertTrue(app.top() instanceof SubscriptionHomeActivity);
            List<String> plans = app.texts();
            assertTrue(plans.toString(), plans.contains("月卡") && plans.contains("年卡") && plans.contains("原价20元"));
            // the first plan is chosen, with the best coupon off: 15 - 5
            assertEquals("10", text(app, R.id.tv_total));
            assertEquals("已减¥5", text(app, R.id.tv_preferential));
            app.steps("click:年卡;wait:2");
            // Choosing the year card reprices the total to 123.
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
            app.steps("click:tv_coupons;wait:2");
            assertTrue(app.top() instanceof CouponsActivity);
            // Picks the 3元 coupon by its title and confirms, returning to checkout.
            app.steps("click:专栏立减3元;click:确定;wait:2");
            assertTrue(app.top() instanceof BuyMagzineActivity);
            assertEquals("-3元", text(app, R.id.tv_coupons));
            // 12 minus 3 gives 9.
            assertEquals("¥9", text(app, R.id.tv_price));
            // picking the chosen one again leaves the order without a coupon
            app.steps("click:tv_coupons;wait:2;click:专栏立减3元;click:确定;wait:2");
            // Tapping the chosen coupon again deselects it; the label falls back to the count of
            // usable coupons and the price to the full 12.
            assertEquals("2张可用", text(app, R.id.tv_coupons));
            assertEquals("¥12", text(app, R.id.tv_price));
        } finally {
            app.close();
        }
    }

    @Test
    public void theCheckoutWithPointsQuotesWhatTheOrderCosts() throws Exception {
        // Uses the demo account because only it has points to spend.
        AppDriver app = demoAccount();
        // -1 marks "no order yet", so finally cancels only an order this test actually created.
        int orderId = -1;
        try {
            checkoutIssue(app);
            // points on, then a coupon picked: the price is asked again with the most points
            app.steps("click:use_swith;wait:2;click:tv_coupons;wait:2;click:专栏立减3元;click:确定;wait:2");
            // The price is read before buying so it can be compared with what the server charged.
            String quoted = text(app, R.id.tv_price);
            app.steps("click:tv_buy;wait:1;click:wx_pay;wait:2");
            Map<String, Object> order = lastOrder();
            orderId = (int) order.get("id");
            // The cast binds before the division, and amount is in hundredths: 700 gives "¥7", and
            // any remainder is dropped.
            assertEquals("¥" + (int) order.get("amount") / 100, quoted);
        } finally {
            // Cancelling keeps the demo account from holding a waiting order on this issue, which
            // would make the next checkout show the waiting-order notice.
            if (orderId != -1) call("v3/api/order/cancel_pay_order?productOrderId=" + orderId);
            app.close();
        }
    }

    @Test
    public void aCodeIsRedeemedForACouponAndAnUnknownCodeIsRefused() throws Exception {
        AppDriver app = newAccount();
        try {
            // A new account starts with the two default coupons.
            assertTrue(app.texts().contains("2张"));
            // An unknown code is refused with a toast and no dialog.
            app.steps("click:兑换码;wait:1;type:et_charge_code=NOSUCHCODE;click:tv_registe;wait:1");
            assertEquals("兑换码无效", app.toast());
            app.steps("type:et_charge_code=XINZHI2024;click:tv_registe;wait:1");
            // A valid code first shows what it grants and asks for confirmation.
            assertTrue(app.texts().contains("兑换后获得一张专栏立减3元优惠券"));
            app.steps("click:确定;wait:1");
            assertEquals("兑换成功～", app.toast());
            app.steps("back;wait:2");
            // After redeeming, the count of coupons rises from 2 to 3.
            assertTrue(app.texts().contains("3张"));
        } finally {
            app.close();
        }
    }

    /** The launcher, the privacy dialog, then a password login of the demo account 13800000000 (it has points and bills). */
    private static AppDriver demoAccount() throws Exception {
        UserUtil.logout(RuntimeEnvironment.getApplication());
        AppDriver app = new AppDriver().launch();
        app.step("click:同意");
        // Polls for MainActivity with a limit of 20.
        app.until(() -> app.top() instanceof MainActivity, 20);
        ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).setCurrentTab(4);
        app.steps("wait:1;click:login_btn");
        // Nothing checks the login result here; callers find out at their next step.
        ServerSetup.passwordLogin(app, "13800000000", "123456");
        return app;
    }

    private static Map<String, Object> lastOrder() {
        // The newest order is the last in the server's list; an empty list throws
        // IndexOutOfBoundsException.
        List<Map<String, Object>> orders = server.orders();
        return orders.get(orders.size() - 1);
    }

    /** A call with the logged-in user's token, as the app's web pages make on the publisher's site. */
    private static void call(String pathAndQuery) throws Exception {
        // Posts straight to the server, outside the app's own client, with the ktxToken header;
        // GlobleData.user must be set or this throws a NullPointerException.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("ktxToken", GlobleData.user.token);
        // Any status other than 200 fails the test; the body is closed unread.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void aWebPagesBuyLinksOrderAndPayAndThePaymentStaysUnpaid() throws Exception {
        AppDriver app = newAccount();
        try {
            // Opens the featured tab and waits for the banner's text.
            app.steps("click:精选");
            app.until(() -> app.find("春季活动") != null, 10);
            // The text view is not itself clickable, so the loop climbs parents until one holds
            // the banner image, which is then tapped.
            View banner = app.find("春季活动");
            while (banner.findViewById(R.id.iv_pic) == null) banner = (View) banner.getParent();
            banner.findViewById(R.id.iv_pic).performClick();
            app.until(() -> app.top() instanceof WebViewActivity, 10);
            WebView page = app.top().findViewById(R.id.webview);
            // Robolectric's WebView does not load or render pages, so the HTML is fetched from the
            // server at the last loaded URL.
            String html = new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
            // Finds the page's first href in the app's own URL scheme that names the year-card
            // purchase.
            Matcher link = Pattern.compile("href=\"(vistaktx://[^\"]*KTX_BuyYear[^\"]*)\"").matcher(html);
            assertTrue(html, link.find());
            // the page's year-card link: the coupon dialog prices it (128 - 5), then the payment choice
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
            app.steps("wait:2");
            // The coupon dialog prices the year card at 123.
            assertEquals("¥123", ((TextView) app.dialog().findViewById(R.id.tv_title2)).getText().toString());
            app.steps("click:tv_pay;wait:1");
            // The payment choice must offer Alipay and the same price.
            assertTrue(app.texts().toString(), app.find("zhifubao_pay") != null && app.texts().contains("¥123"));
            app.steps("click:zhifubao_pay;wait:2");
            // The Alipay payment fails on the device, so the order stays unpaid.
            assertEquals("支付失败", app.toast());
            Map<String, Object> year = lastOrder();
            assertEquals("YEAR", year.get("productStyle"));
            // 12300 hundredths is ¥123, and status 0 is unpaid.
            assertEquals(12300, year.get("amount"));
            assertEquals(0, year.get("status"));
            // an order the page placed itself is handed to the app to pay
            call("v3/api/order/create_mag_order?productStyle=VIP_MONTH&productValue=1&point=0&activityId=0&eventStyle=WEB_SUBSCRIPTION");
            // The page's own order is the newest on the server.
            int orderId = (int) lastOrder().get("id");
            // Handing over the order id makes the app show its payment choice for an order it did
            // not create.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "vistaktx://app?method=KTX_BuyProduct&orderId=" + orderId);
            app.steps("wait:1;click:wx_pay;wait:2");
            assertEquals("您还未安装微信客户端", app.toast());
            assertTrue(app.top() instanceof WebViewActivity);
            // The payment attempt adds a recharge that refers to that order and stays unpaid.
            Map<String, Object> recharge = server.recharges().get(server.recharges().size() - 1);
            assertEquals(orderId, recharge.get("productOrderId"));
            assertEquals(0, recharge.get("status"));
        } finally {
            app.close();
        }
    }

    @Test
    public void vipBillsOfTheAccountOpenFromTheVipPage() throws Exception {
        AppDriver app = demoAccount();
        try {
            // Opens the purchase records from the VIP page.
            app.steps("click:VIP;wait:2;click:立即开通;wait:2;click:购买记录;wait:2");
            assertTrue(app.top() instanceof SubscriptionRecordActivity);
            List<String> bills = app.texts();
            // The bills come from the demo account's records on the server.
            assertTrue(bills.toString(), bills.contains("VIP月卡 30天畅读") && bills.contains("购买时间：2023-11-02 09:00:00")
                    && bills.contains("VIP年卡 365天畅读"));
        } finally {
            app.close();
        }
    }

    @Test
    public void pointsComeOffTheVipPriceAndTheOrderCarriesThePointsChosen() throws Exception {
        AppDriver app = demoAccount();
        int orderId = -1;
        try {
            app.steps("click:VIP;wait:2;click:立即开通;wait:3");
            // the month card (15元) less the best coupon and, at 200 points a yuan, all the points it may take
            Matcher remind = Pattern.compile("可用(\\d+)，抵扣(\\d+)元").matcher(text(app, R.id.tv_remind));
            assertTrue(text(app, R.id.tv_remind), remind.matches());
            // The coupon value is read from the label with its non-digits removed, so "-5元" gives
            // 5.
            int points = Integer.parseInt(remind.group(1)), coupon = Integer.parseInt(text(app, R.id.tv_coupons).replaceAll("\\D", ""));
            // 200 points make a yuan, with integer division: 1030 points give 5.
            assertEquals(points / 200, Integer.parseInt(remind.group(2)));
            // Total = 15 - coupon - points/200; for example 15 - 5 - 5 = 5.
            assertEquals(String.valueOf(15 - coupon - points / 200), text(app, R.id.tv_total));
            // 200 fewer points through the picker
            app.steps("click:tv_editpoint;wait:1;click:img_subtract;click:tv_done;wait:2");
            // One subtract step removes 200 points, but not below 200: 1030 becomes 830 (4 yuan),
            // while 200 stays 200.
            int used = Math.max(points - 200, 200);
            assertEquals("可用" + used + "，抵扣" + used / 200 + "元", text(app, R.id.tv_remind));
            assertEquals(String.valueOf(15 - coupon - used / 200), text(app, R.id.tv_total));
            // Paying creates the order even though WeChat is absent.
            app.steps("click:img_pay;wait:1;click:wx_pay;wait:2");
            Map<String, Object> order = lastOrder();
            orderId = (int) order.get("id");
            assertEquals("VIP_MONTH", order.get("productStyle"));
            assertEquals(used, order.get("point"));
            // The order's amount is in hundredths: a total of 6 yuan is 600.
            assertEquals((15 - coupon - used / 200) * 100, order.get("amount"));
            assertEquals(0, order.get("status"));
        } finally {
            if (orderId != -1) call("v3/api/order/cancel_pay_order?productOrderId=" + orderId);
            app.close();
        }
    }

    /** The stand-in's record of a recharge order, set paid here, in the tests alone. */
    @SuppressWarnings("unchecked")
    private static void setPaid(int rechargeOrderId) throws Exception {
        // Reflection reads StubServer's private api field and then its recharges list, so the test
        // can change the server's record that the app will read next.
        Field apiField = StubServer.class.getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(server);
        Field rechargesField = api.getClass().getDeclaredField("recharges");
        rechargesField.setAccessible(true);
        // The entry is changed in place; only the recharge whose boxed id equals the given one is
        // marked paid, with status 1.
        for (Map<String, Object> recharge : (List<Map<String, Object>>) rechargesField.get(api))
            if (recharge.get("id").equals(rechargeOrderId)) recharge.put("status", 1);
    }

    @Test
    public void paySuccessWaitsForTheServerThenOpensTheVipTab() throws Exception {
        AppDriver app = newAccount();
        try {
            app.steps("click:VIP;wait:2;click:立即开通;wait:3;click:img_pay;wait:1;click:wx_pay;wait:2");
            // The app records the recharge it created for this payment in GlobleData.
            int rechargeOrderId = GlobleData.PAY_RechargeOrderID;
            // WeChat answers that the payment went through
            app.steps("start:.wxapi.WXPayEntryActivity");
            // errCode 0 is the WeChat SDK's success code, delivered to the entry activity started
            // just above.
            PayResp paid = new PayResp();
            paid.errCode = 0;
            ((WXPayEntryActivity) app.top()).onResp(paid);
            app.steps("wait:2");
            // Success on the client opens PaySuccessActivity, which then asks the server for the
            // recharge status.
            assertTrue(app.top().getClass().getName(), app.top() instanceof PaySuccessActivity);
            // the server has not seen the payment: the screen keeps asking
            assertEquals("支付成功，同步服务器数据中...", text(app, R.id.tv_content));
            // While the server still reports the recharge unpaid, the button offers a retry.
            assertEquals("重试", text(app, R.id.tv_complete));
            setPaid(rechargeOrderId);
            // After setPaid, the screen's next check finds the recharge paid.
            app.steps("wait:2");
            assertEquals("支付成功", text(app, R.id.tv_content));
            app.steps("click:完成;wait:2");
            assertTrue(app.top() instanceof MainActivity);
            // Finishing returns to MainActivity on tab index 2.
            assertEquals(2, ((FragmentTabHost) app.top().findViewById(R.id.mTabHost)).getCurrentTab());
        } finally {
            app.close();
        }
    }

    /** A market build pays the VIP month card through its store: Huawei IAP, vivo and OPPO each answer unpaid, and so do the orders. */
    @Test
    public void marketBuildsPayThroughTheirStoreAndTheOrderStaysUnpaid() throws Exception {
        AppDriver app = newAccount();
        // channelName is static, so it is saved here and restored in finally for later tests.
        String channel = NewsApplication.channelName;
        try {
            app.steps("click:VIP;wait:2;click:立即开通;wait:3");
            // Huawei: the dialog offers only Huawei, and HMS Core is not on the device
            NewsApplication.channelName = "huawei";
            app.steps("click:img_pay;wait:1");
            assertTrue(app.texts().toString(), app.find("huawei_pay") != null && app.find("wx_pay") == null);
            app.steps("click:huawei_pay;wait:2");
            // This toast is the failure for the huawei channel; the OPPO case below gives the same
            // text without the trailing 1.
            assertEquals("系统开小差，请再试一次吧~1", app.toast());
            staysUnpaidThenCancel();
            // vivo: the Alipay row pays through vivo, which is not on the device
            NewsApplication.channelName = "vivo";
            app.steps("click:img_pay;wait:1");
            // In the vivo channel the pay dialog names vivo payment.
            assertTrue(app.texts().contains("vivo支付"));
            app.steps("click:zhifubao_pay;wait:2");
            assertEquals("支付失败", app.toast());
            staysUnpaidThenCancel();
            // OPPO build on an OPPO phone: no dialog, straight to the game center, which is absent
            NewsApplication.channelName = "oppo";
            // Robolectric's ShadowBuild reports the device maker as OPPO; with the oppo channel,
            // payment starts without a dialog.
            org.robolectric.shadows.ShadowBuild.setManufacturer("OPPO");
            // A longer wait lets that path give up before the toast is read.
            app.steps("click:img_pay;wait:4");
            assertEquals("系统开小差，请再试一次吧~", app.toast());
            staysUnpaidThenCancel();
            // Huawei, for an order a web page placed and hands to the app: its Huawei row goes to Huawei IAP too
            NewsApplication.channelName = "huawei";
            // Back to the main screen and the featured tab, to reach the banner's web page again.
            app.steps("back;wait:1;click:精选");
            app.until(() -> app.find("春季活动") != null, 10);
            View banner = app.find("春季活动");
            while (banner.findViewById(R.id.iv_pic) == null) banner = (View) banner.getParent();
            banner.findViewById(R.id.iv_pic).performClick();
            app.until(() -> app.top() instanceof WebViewActivity, 10);
            WebView page = app.top().findViewById(R.id.webview);
            // The page's VIP month order is made by a direct call and then handed to the app by
            // its id.
            call("v3/api/order/create_mag_order?productStyle=VIP_MONTH&productValue=1&point=0&activityId=0&eventStyle=WEB_SUBSCRIPTION");
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "vistaktx://app?method=KTX_BuyProduct&orderId=" + lastOrder().get("id"));
            app.steps("wait:1;click:huawei_pay;wait:2");
            assertEquals("系统开小差，请再试一次吧~1", app.toast());
            staysUnpaidThenCancel();
        } finally {
            NewsApplication.channelName = channel;
            // Reset together with the channel so later tests do not inherit this test's OPPO
            // setup.
            NewsApplication.isInitOppo = false;
            app.close();
        }
    }

    /** The last order and its recharge wait unpaid; the order is cancelled so the next buy makes a new one. */
    private static void staysUnpaidThenCancel() throws Exception {
        // Pairs the newest order with the newest recharge; each payment attempt above must have
        // added both.
        Map<String, Object> order = lastOrder(), recharge = server.recharges().get(server.recharges().size() - 1);
        assertEquals("VIP_MONTH", order.get("productStyle"));
        assertEquals(order.get("id"), recharge.get("productOrderId"));
        assertEquals(0, order.get("status"));
        assertEquals(0, recharge.get("status"));
        // Cancelling lets the next attempt in the same test create a new order instead of finding
        // this one waiting.
        call("v3/api/order/cancel_pay_order?productOrderId=" + order.get("id"));
    }
}
