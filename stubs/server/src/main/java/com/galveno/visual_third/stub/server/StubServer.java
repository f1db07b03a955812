/*
 * Stand-in for the SDK's servers (API, search, resource, notification-rule servers and the web
 * pages), which are not to be had: one small local HTTP server (JDK com.sun.net.httpserver + Gson)
 * with in-memory state. Started in-process by tests and the example host (StubServer.start(0)), or
 * by itself: java ... com.galveno.visual_third.stub.server.StubServer <port>.
 * The SDK reaches it through the system property visual.server = getBaseUrl(), which maps
 * https://<label>.example/<path> to <base>/<label>/<path> (util.ServerUrl).
 */
package com.galveno.visual_third.stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    // One handler per server label; public so tests can read their state.
    public final NotiParserHandler notiParser = new NotiParserHandler();
    public final ApiHandler api = new ApiHandler();
    public final SearchHandler search = new SearchHandler(api);
    public final WebHandler web = new WebHandler();
    public final ResourceHandler resource = new ResourceHandler();

    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/notiparser/", notiParser);
        server.createContext("/api/", api);
        server.createContext("/search/", search);
        server.createContext("/web/", web);
        server.createContext("/resource-api/", resource);
    }

    /** Starts the server on port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for visual.server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start(Integer.parseInt(args[0]));
        System.out.println("stub server at " + stub.getBaseUrl());
        Thread.currentThread().join();
    }
}
