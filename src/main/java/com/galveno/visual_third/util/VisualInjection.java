/*
 * Builds Retrofit service proxies on OkHttp clients and the three interceptor lists that go with
 * them: one for the auth service, one for the ledger service and one for the search service. Each
 * list starts with the x-api-key interceptor, may add a bearer-token interceptor, and always ends
 * with LogInterceptor. A caller picks the list that fits the service and passes it, with the base
 * URL and an optional AuthService, to provideApiService. The token sources differ by list:
 * AuthService for the ledger calls, and SecretKeyManager for search.
 */
package com.galveno.visual_third.util;

import android.text.TextUtils;

import com.galveno.visual_third.api.LogInterceptor;
import com.galveno.visual_third.api.auth.AuthService;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.SecretKeyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the SDK's Retrofit services and the header interceptors they send. Header values are read
 * on every request, so tokens stored after the service was built are used.
 */
public class VisualInjection {

    /**
     * Every base URL passes through ServerUrl.of (the visual.server setting). With an AuthService,
     * a 401 answer refreshes the token once and retries the request.
     */
    public static <T> T provideApiService(Class<T> service, String baseUrl, final AuthService authService, List<Interceptor> interceptors) {
        // Connect, read and write each give up after 5 seconds. A stalled server therefore ends
        // the call with an IOException instead of hanging the executor thread that made it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);
        // OkHttp runs application interceptors in the order they are added. Because LogInterceptor
        // is last in every list built here, it sees the headers that the earlier interceptors set.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        // Without an AuthService no authenticator is installed, so a 401 answer goes back to the
        // caller unchanged.
        if (authService != null) {
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) {
                    // A non-null priorResponse means this 401 already answers a retried request.
                    // Returning null then stops after one retry instead of looping, and it also
                    // gives up when the token refresh fails.
                    if (response.priorResponse() != null || !authService.refreshToken()) return null;
                    // header() replaces any Authorization value already on the failed request, so
                    // the retry carries only the refreshed token.
                    return response.request().newBuilder()
                            .header("Authorization", "Bearer " + authService.getAccessToken())
                            .build();
                }
            });
        }
        // Retrofit's baseUrl rejects a URL whose path does not end in "/". ServerUrl.of keeps the
        // original path, so a base URL ending in "/" still ends in "/" after the rewrite.
        return new Retrofit.Builder()
                .baseUrl(ServerUrl.of(baseUrl))
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Carries the API key and logging only, so no Authorization header is sent.
     */
    public static List<Interceptor> getAuthInterceptors(PrefManager prefManager) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(apiKeyInterceptor(prefManager, "GALVENO_VISUAL_API_KEY"));
        interceptors.add(new LogInterceptor());
        return interceptors;
    }

    /**
     * The token is read from AuthService on each request, which is why a token refreshed by the
     * authenticator is used by later calls.
     */
    public static List<Interceptor> getVisualInterceptors(PrefManager prefManager, final AuthService authService) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(apiKeyInterceptor(prefManager, "GALVENO_VISUAL_API_KEY"));
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(withToken(chain.request(), authService.getAccessToken()));
            }
        });
        interceptors.add(new LogInterceptor());
        return interceptors;
    }

    /**
     * Uses a separate API key preference, and takes the token from SecretKeyManager under
     * GALVENO_VISUAL_ACCESS_TOKEN instead of from AuthService.
     */
    public static List<Interceptor> getSearchInterceptors(PrefManager prefManager, final SecretKeyManager secretKeyManager) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(apiKeyInterceptor(prefManager, "GALVENO_VISUAL_SEARCH_API_KEY"));
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(withToken(chain.request(), secretKeyManager.getKey("GALVENO_VISUAL_ACCESS_TOKEN")));
            }
        });
        interceptors.add(new LogInterceptor());
        return interceptors;
    }

    /**
     * The key is loaded on each request. When nothing is stored, the header is still sent, with an
     * empty value.
     */
    private static Interceptor apiKeyInterceptor(final PrefManager prefManager, final String prefKey) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .header("x-api-key", prefManager.loadStringValue(prefKey, ""))
                        .build());
            }
        };
    }

    // Before sign-up there is no token, and no Authorization header is sent.
    private static Request withToken(Request request, String token) {
        if (TextUtils.isEmpty(token)) return request;
        return request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
