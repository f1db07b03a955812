/*
 * Part of the local server stand-in (see StubServer): the API server (https://api.example/<qualifier>/).
 * Sign-up and token refresh are a plain sign-in: any uid gets fresh tokens. Users info kept per
 * signed-in user, currency rates from a small table, transactions stored by identifier, ad info and ads. Every call needs an
 * x-api-key header; all but sign-up and refresh need "Authorization: Bearer <valid access token>",
 * otherwise 401.
 */
package com.galveno.visual_third.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiHandler implements HttpHandler {
    /** The search key handed out at sign-up; the search server checks it. */
    public static final String SEARCH_API_KEY = "stub-search-key";

    /** When true, sign-up and transaction uploads answer 500. */
    public volatile boolean refuse;
    /** The transactions received, by identifier. */
    public final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();
    /** The birth year and gender posted to users/info, by uid. */
    public final Map<String, JsonObject> userInfo = new ConcurrentHashMap<>();

    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, Double> KRW_RATES = new HashMap<>();

    static {
        KRW_RATES.put("krw", 1.0);
        KRW_RATES.put("usd", 1300.0);
        KRW_RATES.put("eur", 1400.0);
        KRW_RATES.put("jpy", 9.0);
        KRW_RATES.put("cny", 180.0);
    }

    /** The number of transactions received. */
    public int count() {
        return transactions.size();
    }

    /** Makes every access token invalid, as when they expire; refresh tokens stay valid. */
    public void expireTokens() {
        accessTokens.clear();
    }

    /** True for "Bearer <access token handed out and not expired>". */
    public boolean isAuthorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && accessTokens.containsKey(auth.substring(7));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /api/<qualifier>/<endpoint...>
        String[] path = exchange.getRequestURI().getPath().split("/");
        String endpoint = path.length > 3 ? path[3] : "";
        String sub = path.length > 4 ? path[4] : "";
        String method = exchange.getRequestMethod();
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (apiKey == null || apiKey.isEmpty()) {
            StubHttp.sendJson(exchange, 401, "{\"message\":\"no api key\"}");
        } else if ("POST".equals(method) && "users".equals(endpoint) && path.length == 4) {
            signUp(exchange);
        } else if ("POST".equals(method) && "auth".equals(endpoint) && "refresh".equals(sub)) {
            refresh(exchange);
        } else if (!isAuthorized(exchange)) {
            StubHttp.sendJson(exchange, 401, "{\"message\":\"unauthorized\"}");
        } else if ("POST".equals(method) && "users".equals(endpoint) && "info".equals(sub)) {
            String uid = accessTokens.get(exchange.getRequestHeaders().getFirst("Authorization").substring(7));
            userInfo.put(uid, StubHttp.GSON.fromJson(StubHttp.readBody(exchange), JsonObject.class));
            StubHttp.sendJson(exchange, 200, "{}");
        } else if ("GET".equals(method) && "currency".equals(endpoint) && path.length == 7) {
            Double from = KRW_RATES.get(path[5]);
            Double to = KRW_RATES.get(path[6]);
            if (from == null || to == null) StubHttp.sendJson(exchange, 404, "{}");
            else StubHttp.sendJson(exchange, 200, "{\"rate\":" + (from / to) + "}");
        } else if ("POST".equals(method) && "transaction".equals(endpoint) && refuse) {
            StubHttp.sendJson(exchange, 500, "{\"message\":\"refused\"}");
        } else if ("POST".equals(method) && "transaction".equals(endpoint)) {
            JsonArray list = StubHttp.GSON.fromJson(StubHttp.readBody(exchange), JsonObject.class).getAsJsonArray("transactions");
            for (JsonElement tran : list) {
                transactions.put(tran.getAsJsonObject().get("identifier").getAsString(), tran.getAsJsonObject());
            }
            StubHttp.sendJson(exchange, 200, "{}");
        } else if ("GET".equals(method) && "ad".equals(endpoint) && "info".equals(sub)) {
            StubHttp.sendJson(exchange, 200, "{\"version\":1,\"show\":true}");
        } else if ("GET".equals(method) && "ad".equals(endpoint) && !sub.isEmpty()) {
            String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/web/ad";
            StubHttp.sendJson(exchange, 200, "{\"ratio\":\"2:8\",\"admob\":{\"bgColor\":\"#FFFFFF\",\"titleColor\":\"#222222\","
                    + "\"contentColor\":\"#666666\",\"labelColor\":\"#999999\",\"linkToColor\":\"#3366CC\"},"
                    + "\"ads\":[{\"adId\":1,\"adPriority\":1,\"title\":\"가계부 알림\",\"content\":\"이번 달 지출을 확인하세요\","
                    + "\"label\":\"광고\",\"image\":\"\",\"linkTo\":\"" + link + "\",\"query\":\"SELECT 1\"}]}");
        } else {
            StubHttp.sendJson(exchange, 404, "{}");
        }
    }

    private void signUp(HttpExchange exchange) throws IOException {
        JsonObject user = StubHttp.GSON.fromJson(StubHttp.readBody(exchange), JsonObject.class);
        if (refuse || user == null || !user.has("uid")) {
            StubHttp.sendJson(exchange, 500, "{\"message\":\"refused\"}");
            return;
        }
        String uid = user.get("uid").getAsString();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JsonObject authorization = tokens(uid);
        authorization.addProperty("sdk", uid);
        JsonObject search = new JsonObject();
        search.addProperty("url", base + "search/");
        search.addProperty("apiKey", SEARCH_API_KEY);
        JsonObject web = new JsonObject();
        web.addProperty("url", base + "web/");
        JsonObject results = new JsonObject();
        results.add("authorization", authorization);
        results.add("search", search);
        results.add("web", web);
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        StubHttp.sendJson(exchange, 200, answer);
    }

    private void refresh(HttpExchange exchange) throws IOException {
        JsonObject body = StubHttp.GSON.fromJson(StubHttp.readBody(exchange), JsonObject.class);
        String uid = body == null || !body.has("refreshToken") ? null : refreshTokens.remove(body.get("refreshToken").getAsString());
        if (uid == null) StubHttp.sendJson(exchange, 401, "{\"message\":\"invalid refresh token\"}");
        else StubHttp.sendJson(exchange, 200, tokens(uid));
    }

    private JsonObject tokens(String uid) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, uid);
        refreshTokens.put(refresh, uid);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("accessToken", access);
        tokens.addProperty("refreshToken", refresh);
        return tokens;
    }
}
