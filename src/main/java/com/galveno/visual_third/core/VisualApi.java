/*
 * Sends the SDK's network calls through two lazily built Retrofit services, one for sign-up,
 * parsing rules and transactions and one for company search, sharing state only through
 * PrefManager. signUp runs asynchronously and, on success, stores the search URL, search API key,
 * UID, sign-up time and optional web URL that later calls read. The search service can only be
 * built once signUp has stored a search URL. syncParsingRule and the one-argument searchCompany
 * use execute(), so they block the calling thread, while the other calls use enqueue() and report
 * through callbacks.
 */
package com.galveno.visual_third.core;

import android.content.Context;

import com.google.gson.Gson;
import com.galveno.visual_third.OnResultListener;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.api.SignUpRequest;
import com.galveno.visual_third.model.api.SignUpResponse;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.util.Mapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import galveno.parser.OnNetworkResultListener;
import galveno.parser.model.ParsingRule;
import galveno.parser.model.Transaction;

/**
 * One process-wide instance, reached through getInstance, caches both services so their clients
 * are built once.
 */
class VisualApi {
    public static final String TAG = VisualApi.class.getSimpleName();

    private VisualApiService visualApiService;
    private SearchApiService searchApiService;

    public static VisualApi mInstance;
    private Context context;
    private PrefManager prefManager;

    /**
     * Locking on the class keeps two first callers from building two instances; storing the
     * application context keeps the static field from holding on to an Activity.
     */
    public static VisualApi getInstance(Context context) {
        synchronized (VisualApi.class) {
            if (mInstance == null) {
                mInstance = new VisualApi(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private VisualApi(Context context) {
        this.context = context;
        prefManager = PrefManager.getInstance(context);
    }

    /**
     * The service is built once and cached. The base URL comes from GALVENO_LAYER at that moment,
     * so changing the layer afterwards does not affect this instance.
     */
    private VisualApiService getApiService() {
        if (visualApiService == null) {
            visualApiService = provideRetrofit(getUrl(), false).create(VisualApiService.class);
        }
        return visualApiService;
    }

    private SearchApiService getSearchApiService() {
        if (searchApiService == null) {
            // GALVENO_SEARCH_URL is only stored by a successful signUp. Before that the base URL
            // is "", which Retrofit rejects with an IllegalArgumentException; both searchCompany
            // variants catch it.
            searchApiService = provideRetrofit(prefManager.loadStringValue("GALVENO_SEARCH_URL", ""), true).create(SearchApiService.class);
        }
        return searchApiService;
    }

    /**
     * The stored layer, or "dev" when nothing is stored, becomes the last path segment, and the
     * trailing slash is needed because Retrofit rejects base URLs that do not end in one.
     */
    private String getUrl() {
        return "https://api.example/" + prefManager.loadStringValue("GALVENO_LAYER", "dev") + "/";
    }

    private Retrofit provideRetrofit(String url, boolean isSearch) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(provideOkHttpClient(isSearch))
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
    }

    /**
     * Each client times out after 5 seconds for connect, read and write; the flag picks
     * AddSearchHeaderInterceptor for search and AddHeaderInterceptor otherwise, both reading their
     * values from prefManager.
     */
    private OkHttpClient provideOkHttpClient(boolean isSearch) {
        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
        okhttpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        okhttpClientBuilder.readTimeout(5, TimeUnit.SECONDS);
        okhttpClientBuilder.writeTimeout(5, TimeUnit.SECONDS);
        okhttpClientBuilder.addInterceptor(isSearch? new AddSearchHeaderInterceptor(prefManager) : new AddHeaderInterceptor(prefManager));
        return okhttpClientBuilder.build();
    }


    // 가입
    public void signUp(SignUpRequest signUpInfo, final OnResultListener listener) {
        Call<SignUpResponse> call = getApiService().signUp(signUpInfo);
        // Retrofit runs this call asynchronously and on Android delivers the callback on the main
        // thread.
        call.enqueue(new retrofit2.Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                if (response.isSuccessful()) {
                    SignUpResponse signUpResponse = response.body();
                    if (signUpResponse != null) {
                        // If a search call failed earlier for lack of a URL, searchApiService is
                        // still null, so the next search after this save builds the service with
                        // the new URL.
                        prefManager.saveStringValue("GALVENO_SEARCH_URL", signUpResponse.getResults().getSearch().getUrl());
                        prefManager.saveStringValue("GALVENO_SEARCH_API_KEY", signUpResponse.getResults().getSearch().getApiKey());

                        // A non-empty GALVENO_UID is what VisualServiceImpl treats as "already
                        // signed up".
                        prefManager.saveStringValue("GALVENO_UID", signUpResponse.getResults().getAuthorization().getSdk());
                        // Stored as epoch milliseconds at the moment the response is handled.
                        prefManager.saveLongValue("GALVENO_SIGN_UP_TIME", Calendar.getInstance().getTimeInMillis());

                        // The web section is optional; when it is absent, any earlier
                        // GALVENO_WEB_URL is left as it was.
                        if (signUpResponse.getResults().getWeb() != null) {
                            prefManager.saveStringValue("GALVENO_WEB_URL", signUpResponse.getResults().getWeb().getUrl());
                        }

                        if (listener != null) {
                            listener.onSuccess(true, "responseCode: " + response.code() + "\n msg:" + response.message());
                        }
                        // Returning here keeps the success case from also reaching the false
                        // report below.
                        return;
                    }
                }

                // Reached for a non-2xx status or a 2xx response with no body, for example
                // "responseCode: 500" followed by the status message.
                if (listener != null) {
                    listener.onSuccess(false, "responseCode: " + response.code() + "\n msg:" + response.message());
                }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                if (listener != null) {
                    // A transport failure has no HTTP status, so only the exception message is
                    // passed on.
                    listener.onSuccess(false, "Throwable:" + t.getMessage());
                }
            }
        });


    }

    // 파싱 룰 가져오기
    public ParsingRule syncParsingRule() {
        try {
            // Sends the stored rule version, or -1 when none has been saved yet, and blocks until
            // the server answers.
            Response<ParsingRule> response = getApiService().syncParsingRule(prefManager.loadIntValue("GALVENO_PARSING_RULE_VERSION", -1)).execute();
            if (response.isSuccessful()) {
                ParsingRule parsingRule = response.body();
                if (parsingRule != null) {
                    // Saving the returned version means the next sync sends it instead of the old
                    // one.
                    prefManager.saveIntValue("GALVENO_PARSING_RULE_VERSION", parsingRule.ruleVersion);
                }
                // Returns the rule on a 2xx response with a body and null otherwise; only
                // IOException is caught, so other runtime exceptions reach the caller.
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 회사명 가져오기
    public SearchCompanyResponse searchCompany(ArrayList<Transaction> transactions) {
        try {
            // Catching Exception also covers the IllegalArgumentException thrown when no search
            // URL is stored and any error from Mapper, and both cases return null.
            Response<SearchCompanyResponse> response = getSearchApiService().searchCompany(new SearchCompanyRequest(Mapper.toSearchTransaction(transactions))).execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 회사명 가져오기
    public void searchCompany(ArrayList<Transaction> transactions, final OnNetworkResultListener callback) {
        try {
            Call<SearchCompanyResponse> call = getSearchApiService().searchCompany(new SearchCompanyRequest(Mapper.toSearchTransaction(transactions)));
            call.enqueue(new retrofit2.Callback<SearchCompanyResponse>() {
                @Override
                public void onResponse(Call<SearchCompanyResponse> call, Response<SearchCompanyResponse> response) {
                    SearchCompanyResponse searchCompanyResponse = response.body();
                    // Only a 2xx response is reported as true; error statuses and transport
                    // failures report false.
                    if (callback != null) {
                        callback.onResult(response.isSuccessful());
                    }
                }

                @Override
                public void onFailure(Call<SearchCompanyResponse> call, Throwable t) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Errors raised while building the call are reported synchronously on the caller's
            // thread, through the same callback that network results use.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    // 거래내역 저장
    public void saveTransactions(TransactionRequest transactionRequest, Callback<Void> callback) {
        // The caller's callback receives both the response and any failure directly; nothing is
        // saved to preferences here.
        Call<Void> call = getApiService().saveTransactions(transactionRequest);
        call.enqueue(callback);
    }

}
