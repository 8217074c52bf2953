package com.almelia.news;

import com.almelia.news.common.GlobleData;
import com.almelia.news.stubserver.StubServer;
import com.almelia.news.util.ChagneHostUtils;

/** Starts the server stand-in once per sandbox and points the app's local host setting at it (before the Application starts). */
public final class ServerSetup {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server == null) server = StubServer.start();
        System.setProperty(ChagneHostUtils.LOCAL_HOST_PROPERTY, server.baseUrl());
        return server;
    }

    /** Types the picture code (as a person reads it) and returns the SMS code the stand-in sent to the phone. */
    public static String smsCode(AppDriver app, String phone) throws Exception {
        String before = server.lastSmsCode(phone);
        app.steps("wait:0.6;click:tv_getcode");
        for (int i = 0; i < 20 && app.find("generate") == null; i++) app.step("wait:0.5");
        app.steps("typepicture:generate;click:tv_close;wait:1");
        // On a busy machine the request may still be on its way: the code typed next is the one this request sends.
        for (int i = 0; i < 20 && java.util.Objects.equals(before, server.lastSmsCode(phone)); i++) app.step("wait:0.5");
        return server.lastSmsCode(phone);
    }

    /** On the login screen: SMS-code login of the phone, which registers it when it is new. */
    public static void smsLogin(AppDriver app, String phone) throws Exception {
        app.steps("type:et_phone=" + phone + ";click:img_agrment");
        app.steps("type:et_code=" + smsCode(app, phone) + ";click:tv_login;wait:2");
    }

    /** On the login screen: password login through its password page, until the account is in. */
    public static void passwordLogin(AppDriver app, String phone, String password) throws Exception {
        app.until(() -> app.top() instanceof LoginActivity, 5);
        app.steps("click:tv_forget");
        app.until(() -> app.top() instanceof LoginPasswordActivity, 5);
        app.steps("type:et_phone=" + phone + ";type:et_post=" + password + ";click:img_agrment;click:tv_login");
        app.until(() -> GlobleData.user != null && !(app.top() instanceof LoginActivity) && !(app.top() instanceof LoginPasswordActivity), 10);
    }
}
