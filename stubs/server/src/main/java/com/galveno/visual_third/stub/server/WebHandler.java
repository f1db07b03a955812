/*
 * Stand-in for the SDK's web pages (context "/web/"): "/web/progress" is the progress page shown
 * during the first bulk parse and the migration, any other path is the ledger page. Both are plain
 * HTML defining the page functions the SDK's screen calls (window.onProgress, onSyncError,
 * onTransactionReceived, onFinish, onError); the ledger page reports itself loaded through the
 * visualUI bridge and hands back to the screen on onFinish.
 */
package com.galveno.visual_third.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class WebHandler implements HttpHandler {

    private static final String FUNCTIONS =
            "function show(t){var p=document.createElement('p');p.textContent=t;document.body.appendChild(p);}\n"
            + "window.onProgress=function(now,total){document.getElementById('state').textContent=now+' / '+total;};\n"
            + "window.onSyncError=function(){show('sync error');};\n"
            + "window.onTransactionReceived=function(tranId){show('transaction '+tranId);};\n"
            + "window.onFinish=function(){if(window.visualUI){visualUI.finish('');}};\n"
            + "window.onError=function(json){show('error '+json);};\n";

    private static final String PROGRESS_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>progress</title></head><body><h3>문자 분석 중</h3><p id=\"state\">0 / 0</p>"
            + "<script>\n" + FUNCTIONS + "</script></body></html>";

    private static final String WEB_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>visual</title></head><body><h3>가계부</h3><p id=\"state\"></p>"
            + "<script>\n" + FUNCTIONS
            + "document.getElementById('state').textContent=location.pathname;\n"
            + "if(window.visualUI){visualUI.onPageLoaded(JSON.stringify({shouldRefresh:true}));}\n"
            + "</script></body></html>";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();

        byte[] body = (path.endsWith("/progress") ? PROGRESS_PAGE : WEB_PAGE).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
