/*
 * Part of the local server stand-in (see StubServer): the notification-rule server
 * (https://notiparser.example/prod/ and /dev/): GET status, GET rules, POST notification.
 */
package com.galveno.visual_third.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotiParserHandler implements HttpHandler {

    /** The notifications posted so far, in order. */
    public final List<JsonObject> notifications = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /notiparser/<prod|dev>/<endpoint>
        String[] path = exchange.getRequestURI().getPath().split("/");
        String endpoint = path.length == 4 ? path[3] : "";
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && "status".equals(endpoint)) {
            StubHttp.sendJson(exchange, 200, "{}");
        } else if ("GET".equals(method) && "rules".equals(endpoint)) {
            StubHttp.sendJson(exchange, 200, StubHttp.resource("noti-rules.json"));
        } else if ("POST".equals(method) && "notification".equals(endpoint)) {
            notifications.add(StubHttp.GSON.fromJson(StubHttp.readBody(exchange), JsonObject.class));
            StubHttp.sendJson(exchange, 200, "{}");
        } else {
            StubHttp.sendJson(exchange, 404, "{}");
        }
    }
}
