/*
 * Logs each HTTP exchange that passes through the OkHttp chain, then returns the response
 * unchanged. Request method, URL and connection are logged first, then the request goes on through
 * chain.proceed. After that come the response URL, headers, code and body. Every line is passed
 * ParserService.mIsDebug, which LogUtil takes as its switch for whether to print.
 */
package com.galveno.visual_third.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import galveno.parser.core.ParserService;
import galveno.parser.util.LogUtil;

public class LogInterceptor implements Interceptor {
    private final static String TAG = LogInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        LogUtil.LOGI(TAG, "***************************     REQUEST   ******************************", ParserService.mIsDebug);
        LogUtil.LOGI(TAG, "request method : " + request.method(), ParserService.mIsDebug);
        LogUtil.LOGI(TAG, "request url : " + request.url(), ParserService.mIsDebug);
        // For an application interceptor OkHttp supplies no connection, so this prints null there;
        // only a network interceptor sees the live connection.
        LogUtil.LOGI(TAG, "request connection : " + chain.connection(), ParserService.mIsDebug);
        // This blocks until the rest of the chain answers. An IOException thrown here propagates
        // to the caller, so none of the response lines below are logged for that call.
        Response response = chain.proceed(request);
        LogUtil.LOGI(TAG, "****************************      END    ********************************", ParserService.mIsDebug);

        LogUtil.LOGI(TAG, "***************************     RESPONSE   ******************************", ParserService.mIsDebug);
        LogUtil.LOGI(TAG, "response url : " + response.request().url(), ParserService.mIsDebug);
        LogUtil.LOGI(TAG, "response header : " + response.headers(), ParserService.mIsDebug);
        LogUtil.LOGI(TAG, "response code : " + response.code(), ParserService.mIsDebug);
        if(response.body() != null) {
            // peek so the body stays readable for the caller
            LogUtil.LOGI(TAG, "response body : " + response.peekBody(Long.MAX_VALUE).string(), ParserService.mIsDebug);
        }
        LogUtil.LOGI(TAG, "****************************      END    ********************************", ParserService.mIsDebug);

        return response;
    }
}
