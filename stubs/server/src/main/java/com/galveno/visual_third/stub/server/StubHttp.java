/*
 * Part of the local server stand-in (see StubServer): small helpers for JSON answers.
 */
package com.galveno.visual_third.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class StubHttp {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final Gson GSON = new Gson();

    private StubHttp() {
    }

    /** Sends an object as JSON (a String is sent as it is). */
    public static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        return read(exchange.getRequestBody());
    }

    /** A data file of stubs/server/src/main/resources/stub/. */
    public static String resource(String name) {
        InputStream in = StubHttp.class.getResourceAsStream("/stub/" + name);
        if (in == null) throw new IllegalStateException("missing stub/" + name);
        try {
            return read(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        return new String(out.toByteArray(), UTF8);
    }
}
