/*
 * Part of the local server stand-in (see StubServer): the resource server
 * (https://resource-api.example/<qualifier>/). Serves the versions of each resource type and the
 * resources themselves from the data files in stub/ (categories, notifications, notification apps,
 * parsing rule, analysis contents). Every call needs an x-api-key header. Requests are counted per
 * resource so tests can see what was fetched.
 */
package com.galveno.visual_third.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ResourceHandler implements HttpHandler {

    /** Requests per resource: "version", "category", "parsingRule", "analysis", "notification", "notificationApps". */
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    /** Served versions per type (the keys of the version answer). */
    private final Map<String, Integer> versions = new ConcurrentHashMap<>();

    public ResourceHandler() {
        versions.put("category", version("categories.json", "version"));
        versions.put("notification", version("notifications.json", "version"));
        versions.put("notificationApps", version("notification-apps.json", "version"));
        versions.put("parsingRule", version("parsing-rule.json", "ruleVersion"));
        versions.put("analysis", version("analysis.json", "version"));
    }

    /** The number of requests for a resource so far. */
    public int count(String resource) {
        AtomicInteger n = requests.get(resource);
        return n == null ? 0 : n.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /resource-api/<qualifier>/resource[/<sub>[/<sub2>]]
        String[] path = exchange.getRequestURI().getPath().split("/");
        String sub = path.length > 4 ? path[4] : "";
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (apiKey == null || apiKey.isEmpty()) {
            StubHttp.sendJson(exchange, 401, "{\"message\":\"no api key\"}");
        } else if (path.length < 4 || !"resource".equals(path[3]) || !"GET".equals(exchange.getRequestMethod())) {
            StubHttp.sendJson(exchange, 404, "{}");
        } else if ("version".equals(sub)) {
            serve(exchange, "version", StubHttp.GSON.toJson(versions));
        } else if ("notification-apps".equals(sub)) {
            serve(exchange, "notificationApps", StubHttp.resource("notification-apps.json"));
        } else if ("notification".equals(sub)) {
            serve(exchange, "notification", StubHttp.resource("notifications.json"));
        } else if (!sub.isEmpty()) {
            StubHttp.sendJson(exchange, 404, "{}");
        } else {
            String type = query(exchange, "type");
            if ("category".equals(type)) serve(exchange, type, StubHttp.resource("categories.json"));
            else if ("parsingRule".equals(type)) serve(exchange, type, StubHttp.resource("parsing-rule.json"));
            else if ("analysis".equals(type)) serve(exchange, type, StubHttp.resource("analysis.json"));
            else StubHttp.sendJson(exchange, 404, "{}");
        }
    }

    private void serve(HttpExchange exchange, String resource, String body) throws IOException {
        requests.putIfAbsent(resource, new AtomicInteger());
        requests.get(resource).incrementAndGet();
        StubHttp.sendJson(exchange, 200, body);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return kv.length > 1 ? kv[1] : "";
        }
        return null;
    }

    private static int version(String file, String key) {
        JsonObject data = StubHttp.GSON.fromJson(StubHttp.resource(file), JsonObject.class);
        return data.has(key) ? data.get(key).getAsInt() : 1;
    }
}
