package com.almelia.news;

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
}
