package com.alvevo.stub;

import java.io.IOException;

/**
 * The app server's endpoints over one in-memory store, installed on a StubServer. Starting it also
 * points the app's GlobalConfig settings at it.
 */
public class Backend {

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.start();
        System.setProperty("alvevo.api.base", server.baseUrl());
        System.setProperty("alvevo.web.base", server.baseUrl() + "web/");
        System.setProperty("alvevo.gif.base", server.baseUrl() + "gif/");
        System.setProperty("alvevo.geocoder.base", server.baseUrl() + "geo/");
        return server;
    }
}
