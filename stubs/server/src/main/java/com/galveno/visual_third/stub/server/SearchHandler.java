/*
 * Part of the local server stand-in (see StubServer): the search server (the search URL handed out
 * at sign-up, <base>search/). POST {transactions:[{id, keyword, type, ...}]} classifies each
 * merchant keyword into a company and category from a small table; unknown keywords are
 * uncategorised, deposits get the deposit category; an edit that carries lCode and mCode gets that
 * category. Needs the search key and a valid access token.
 */
package com.galveno.visual_third.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class SearchHandler implements HttpHandler {
    // keyword part, classCode, category code, repCode, company id
    private static final String[][] TABLE = {
            {"스타벅스", "cafe", "241110", "241010", "1001"},
            {"맥도날드", "fastfood", "221210", "221010", "1002"},
            {"택시", "taxi", "621610", "621010", "1003"},
    };

    private final ApiHandler api;

    public SearchHandler(ApiHandler api) {
        this.api = api;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().matches("/search/?")) {
            StubHttp.sendJson(exchange, 404, "{}");
            return;
        }
        if (!ApiHandler.SEARCH_API_KEY.equals(exchange.getRequestHeaders().getFirst("x-api-key")) || !api.isAuthorized(exchange)) {
            StubHttp.sendJson(exchange, 401, "{\"message\":\"unauthorized\"}");
            return;
        }
        JsonArray results = new JsonArray();
        JsonArray list = StubHttp.GSON.fromJson(StubHttp.readBody(exchange), JsonObject.class).getAsJsonArray("transactions");
        for (JsonElement element : list) {
            results.add(classify(element.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        StubHttp.sendJson(exchange, 200, answer);
    }

    private static JsonObject classify(JsonObject tran) {
        String keyword = tran.has("keyword") ? tran.get("keyword").getAsString() : "";
        String[] row = {"", "", "101010", "101010", String.valueOf(1000000 + (keyword.hashCode() & 0xffff))};
        for (String[] entry : TABLE) {
            if (keyword.contains(entry[0])) row = entry;
        }
        String name = row[0].isEmpty() ? keyword : row[0];
        if (tran.has("type") && "deposit".equals(tran.get("type").getAsString())) {
            row = new String[]{"", "", "901010", "901010", row[4]};
        }
        int lCode = tran.has("lCode") ? tran.get("lCode").getAsInt() : 0;
        int mCode = tran.has("mCode") ? tran.get("mCode").getAsInt() : 0;
        if (lCode > 0 && mCode > 0) {
            row = new String[]{row[0], row[1], lCode + "" + mCode + "10", lCode + "1010", row[4]};
        }
        JsonObject category = new JsonObject();
        category.addProperty("code", row[2]);
        category.addProperty("repCode", row[3]);
        JsonObject company = new JsonObject();
        company.addProperty("id", Integer.parseInt(row[4]));
        company.addProperty("name", name);
        JsonObject words = new JsonObject();
        words.addProperty("ori", keyword);
        words.addProperty("search", name);
        JsonObject result = new JsonObject();
        result.addProperty("identifier", tran.has("id") ? tran.get("id").getAsString() : "");
        result.addProperty("classCode", row[1]);
        result.add("category", category);
        result.add("company", company);
        result.add("keyword", words);
        return result;
    }
}
