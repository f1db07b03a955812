/*
 * Single access point for the app's network calls. It uses two Retrofit services built lazily from
 * URLs that depend on a stored qualifier: one for the clip API and one for the resource API. Most
 * public methods call execute() and so block the calling thread. They catch every exception and
 * fall back to null, or to localRate in getCurrencyRate, and most call TrafficManager.showLog in a
 * finally block. Sync methods write what they receive into VisualRepository or AnalysisRepository
 * and record versions through PrefManager. syncTransactions and saveUserInfo instead work
 * asynchronously, through Retrofit's enqueue and the AppExecutors network executor.
 */
package com.galveno.visual_third.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;
import com.galveno.visual_third.Constants;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.TrafficManager;
import com.galveno.visual_third.model.api.AdInfoResponse;
import com.galveno.visual_third.model.api.AdResponse;
import com.galveno.visual_third.model.api.AnalysisResponse;
import com.galveno.visual_third.model.api.CurrencyResponse;
import com.galveno.visual_third.model.api.NotificationPkgResponse;
import com.galveno.visual_third.model.api.NotificationResponse;
import com.galveno.visual_third.model.api.ParsingRuleKey;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.api.SignUpRequest;
import com.galveno.visual_third.model.api.SignUpResponse;
import com.galveno.visual_third.model.api.SyncCategoryResponse;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.UserInfoRequest;
import com.galveno.visual_third.model.api.VersionResponse;
import com.galveno.visual_third.repository.AnalysisRepository;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import galveno.parser.OnNetworkResultListener;
import galveno.parser.core.ParserService;
import galveno.parser.model.ParsingRule;

public class VisualApi {
    public static final String TAG = VisualApi.class.getSimpleName();

    /**
     * These are indexes into the arrays from getAuthInfo and getSearchAuthInfo. Slot 0 holds a
     * key, and slot 1 holds the stored uid, which callers pass where an authorization value is
     * expected.
     */
    public static final int API_KEY = 0;
    public static final int AUTHORIZATION = 1;

    public static VisualApi mInstance;

    /**
     * Only the first call creates the instance, and later calls get it back whatever context they
     * pass. The class lock covers only that creation check.
     */
    public static VisualApi getInstance(Context context) {
        synchronized (VisualApi.class) {
            if (mInstance == null) {
                // Keeping the application context avoids holding a shorter-lived context, such as
                // an Activity, for the life of this singleton.
                mInstance = new VisualApi(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private Context context;
    private PrefManager prefManager;
    private VisualApiService visualApiService;
    private ResourceApiService resourceApiService;

    private VisualRepository repository;
    private AnalysisRepository analysisRepository;
    private AppExecutors appExecutors;

    private VisualApi(Context context) {
        this.context = context;
        this.prefManager = PrefManager.getInstance(context);
        this.repository = VisualRepository.getInstance(context);
        this.analysisRepository = AnalysisRepository.getInstance(context);
        this.appExecutors = new AppExecutors();
    }

    /**
     * The service is built once, on first use. The qualifier is therefore read only at that
     * moment, and a qualifier saved later does not change an already built service.
     */
    private VisualApiService getApiService() {
        if (visualApiService == null) {
            visualApiService = provideRetrofit(getUrl()).create(VisualApiService.class);
        }
        return visualApiService;
    }

    private ResourceApiService getResApiService() {
        if (resourceApiService == null) {
            resourceApiService = provideRetrofit(getResUrl()).create(ResourceApiService.class);
        }
        return resourceApiService;
    }

    /**
     * Both values default to an empty string, which is then sent as is when nothing has been
     * stored.
     */
    public String[] getAuthInfo() {
        return new String[] {
                prefManager.loadStringValue("GALVENO_API_KEY", ""),
                prefManager.loadStringValue("GALVENO_UID", "")
        };
    }

    /**
     * This shares the uid with getAuthInfo but swaps in a separate key used only for company
     * search.
     */
    private String[] getSearchAuthInfo() {
        return new String[] {
                prefManager.loadStringValue("GALVENO_SEARCH_API_KEY", ""),
                prefManager.loadStringValue("GALVENO_UID", "")
        };
    }

    /**
     * Falls back to the dev qualifier when none is stored.
     */
    private String getUrl() {
        return "https://clip.example/" + prefManager.loadStringValue("GALVENO_QUALIFIER", "dev") + "/";
    }

    private String getResUrl() {
        return String.format(ResourceApiService.BASE_URL, prefManager.loadStringValue("GALVENO_QUALIFIER", "dev"));
    }

    /**
     * Gson converts the bodies. The coroutine adapter handles Deferred return types, while the
     * Call returns used here fall through to Retrofit's built-in adapter.
     */
    private Retrofit provideRetrofit(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(provideOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .build();
    }

    /**
     * Each Retrofit instance gets its own client, so the two services do not share a connection
     * pool. The 5-second limits apply separately to connecting, reading and writing.
     */
    private OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
        okhttpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        okhttpClientBuilder.readTimeout(5, TimeUnit.SECONDS);
        okhttpClientBuilder.writeTimeout(5, TimeUnit.SECONDS);

        // At BODY level the logging interceptor prints headers and full bodies, including the
        // x-api-key header sent with each call.
        if (ParserService.mIsDebug) {
            HttpLoggingInterceptor logInter = new HttpLoggingInterceptor();
            logInter.setLevel(HttpLoggingInterceptor.Level.BODY);
            okhttpClientBuilder.addInterceptor(logInter);
        }

        return okhttpClientBuilder.build();
    }

    public SignUpResponse signUp(SignUpRequest signUpInfo) {
        try {
            // A non-2xx code gives null, and a 2xx reply without a body also gives null. Unlike
            // the other blocking calls, this one does not call TrafficManager.showLog.
            Response<SignUpResponse> response = getApiService().signUp(getAuthInfo()[API_KEY], signUpInfo).execute();
            if (!response.isSuccessful()) return null;

            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public VersionResponse syncVersion(String apiKey) {
        try {
            // The key comes from the caller rather than from stored preferences.
            Response<VersionResponse> response = getResApiService().syncVersion(apiKey, ResourceApiService.SERVICE).execute();
            if (!response.isSuccessful()) return null;

            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return null;
    }

    public void syncCategory(String[] authInfo, int clientVersion, int serverVersion) {
        try {
            Response<SyncCategoryResponse> response = getResApiService().syncCategory(authInfo[API_KEY], ResourceApiService.SERVICE, ResourceApiService.CATEGORY, clientVersion, serverVersion).execute();

            if (response.isSuccessful()) {
                SyncCategoryResponse categoryResponse = response.body();
                if(categoryResponse != null) {
                    // The server's version is stored whenever a body arrives, even when it carries
                    // no categories, so the next sync starts from this version.
                    prefManager.saveIntValue("GALVENO_CATEGORY_VERSION", categoryResponse.getVersion());

                    if (!categoryResponse.getCategories().isEmpty()) {
                        repository.mergeCategory(categoryResponse.getCategories());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }
    }

    /**
     * serverVersion is never sent to the server. It is only stored as the notification version,
     * together with the divider, once a non-null body arrives.
     */
    public void syncNotification(String[] authInfo, int serverVersion) {
        try {
            Response<NotificationResponse> response = getResApiService().syncNotification(authInfo[API_KEY]).execute();

            if (response.isSuccessful()) {
                NotificationResponse notificationResponse = response.body();
                if(notificationResponse != null) {
                    prefManager.saveIntValue("GALVENO_NOTIFICATION_VERSION", serverVersion);
                    prefManager.saveIntValue("GALVENO_NOTIFICATION_DIVIDER", notificationResponse.getDivider());

                    // Both a null list and an empty list skip the merge, but the version and
                    // divider above are already saved.
                    if (notificationResponse.getNotifications() != null) {
                        if (!notificationResponse.getNotifications().isEmpty()) {
                            repository.mergeNotifications(notificationResponse.getNotifications());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }
    }

    public void syncNotificationApps(String[] authInfo, int serverVersion) {
        try {
            Response<NotificationPkgResponse> response = getResApiService().syncNotificationApps(authInfo[API_KEY]).execute();

            if (response.isSuccessful()) {
                NotificationPkgResponse res = response.body();
                if (res != null) {
                    // getApps() is handed to the merge without a null or empty check. The version
                    // is saved only after the merge returns without throwing.
                    repository.mergeNotificationApps(res.getApps());
                    prefManager.saveIntValue("GALVENO_PKG_VERSION", serverVersion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }
    }

    /**
     * Nothing is stored here. The caller receives the raw ParsingRule, or null on a non-2xx reply,
     * a missing body or an exception, and must persist it itself.
     */
    public ParsingRule syncParsingRule(String[] authInfo, int clientVersion, int serverVersion) {
        try {
            Response<ParsingRule> response = getResApiService().syncParsingRule(authInfo[API_KEY], ResourceApiService.SERVICE, ResourceApiService.PARSING_RULE, clientVersion, serverVersion).execute();
            if(!response.isSuccessful()) return null;

            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return null;
    }

    public ParsingRuleKey syncParsingRuleKey() {
        try {
            // Unlike the other sync calls, this one reads the key from preferences itself instead
            // of taking authInfo.
            String apiKey = getAuthInfo()[API_KEY];
            Response<ParsingRuleKey> response = getResApiService().syncParsingRuleKey(apiKey, ResourceApiService.SERVICE).execute();

            if(!response.isSuccessful()) return null;
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return null;
    }

    public void syncAnalysis(String[] authInfo, int clientVersion, int serverVersion) {
        try {
            Response<AnalysisResponse> response = getResApiService().syncAnalysis(authInfo[API_KEY], ResourceApiService.SERVICE, ResourceApiService.ANALYSIS, clientVersion, serverVersion).execute();

            if (response.isSuccessful()) {
                AnalysisResponse analysisResponse = response.body();
                if (analysisResponse != null) {
                    // Same pattern as syncCategory: the version is saved for any body, and the
                    // merge runs only when Utils.isEmpty reports contents.
                    prefManager.saveIntValue("GALVENO_ANALYSIS_VERSION", analysisResponse.getVersion());

                    if (!Utils.isEmpty(analysisResponse.getContents())) {
                        analysisRepository.mergeAnalysis(analysisResponse.getContents());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }
    }

    public SearchCompanyResponse searchCompany(@NonNull final SearchCompanyRequest searchCompanyRequest) {
        try {
            // Search sends its own key and the uid, plus a URL read from preferences that defaults
            // to an empty string.
            String[] authInfo = getSearchAuthInfo();
            String url = prefManager.loadStringValue("GALVENO_SEARCH_URL", "");
            Response<SearchCompanyResponse> response = getApiService().searchCompany(authInfo[API_KEY], authInfo[AUTHORIZATION], url, searchCompanyRequest).execute();
            // A 2xx reply clears the retry mark on this request's transactions, and codes 499 and
            // 500 set it. Any other failure code, for example 404, or an exception leaves the mark
            // as it was, and the method returns null.
            if (response.isSuccessful()) {
                repository.updateRetrySearch(searchCompanyRequest.getTransactions(), false);
                return response.body();
            } else {
                if (response.code() == 499 || response.code() == 500) {
                    repository.updateRetrySearch(searchCompanyRequest.getTransactions(), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return null;
    }

    /**
     * enqueue returns at once, so showLog runs before any reply. On Android, Retrofit delivers the
     * callback on the main thread.
     */
    private void saveTransactions(@NonNull final TransactionRequest transactionRequest, Callback<Void> callback) {
        String[] authInfo = getAuthInfo();
        Call<Void> call = getApiService().saveTransactions(authInfo[API_KEY], authInfo[AUTHORIZATION], transactionRequest);
        call.enqueue(callback);
        TrafficManager.showLog();
    }

    public void syncTransactions(final OnNetworkResultListener callback) {
        final TransactionRequest transactionRequest = repository.loadNotSyncedTransactions();
        if(transactionRequest == null || Utils.isEmpty(transactionRequest.getTransactions())) {
            // With nothing unsynced, success is reported immediately on the calling thread, and no
            // request is made.
            if(callback != null) callback.onResult(true);
        } else {
            saveTransactions(transactionRequest, new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    // only an accepted upload is marked synced; the rest is sent again next time
                    if (response.isSuccessful()) onUpdateSyncedTran(transactionRequest);
                    // A non-2xx code reports false and leaves the batch unmarked.
                    if (callback != null) callback.onResult(response.isSuccessful());
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    // This covers network or conversion failures, where no reply code exists.
                    // Nothing is marked.
                    if (callback != null) callback.onResult(false);
                }
            });
        }
    }

    /**
     * Called only after the server accepted the upload. The batch is marked synced first, and then
     * deleteTransactions runs.
     */
    private void onUpdateSyncedTran(@NonNull TransactionRequest transactionRequest) {
        repository.updateSyncedTransactions(transactionRequest);
        repository.deleteTransactions();
    }

    /**
     * Returns the server's rate, or else localRate. For example, USD to KRW with localRate 1300.0
     * and a reply of 500 returns 1300.0. A null currency throws inside the try and also yields
     * localRate.
     */
    public double getCurrencyRate(String fromCurrency, String toCurrency, double localRate) {
        try {
            String[] authInfo = getAuthInfo();
            // Locale.ROOT lowercases USD to usd whatever the device language, avoiding
            // locale-specific case rules such as the Turkish dotless i.
            Response<CurrencyResponse> response = getApiService().callCurrencyRate(authInfo[API_KEY], authInfo[AUTHORIZATION], fromCurrency.toLowerCase(Locale.ROOT), toCurrency.toLowerCase(Locale.ROOT)).execute();
            if (!response.isSuccessful())
                return localRate;

            CurrencyResponse currencyResponse = response.body();
            if (currencyResponse == null) return localRate;
            // The new rate is cached with the current time formatted by Utils before it is
            // returned.
            repository.mergeCurrency(fromCurrency, toCurrency, currencyResponse.getRate(), Utils.getStringDateAsYYYYMMddHHmmss(Calendar.getInstance()));
            return currencyResponse.getRate();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return localRate;
    }

    /**
     * The key is taken from the caller. A non-2xx reply, a missing body or an exception all give
     * null.
     */
    public AdInfoResponse getAdInfo(String apiKey) {
        try {
            Response<AdInfoResponse> res = getApiService().getAdInfo(apiKey).execute();
            if(!res.isSuccessful()) return null;

            AdInfoResponse response = res.body();
            if(response == null) return null;

            return response;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return null;
    }

    /**
     * The version the caller passes is sent along with the key to select which ads are returned.
     */
    public AdResponse getAds(int version, String apiKey) {
        try {
            Response<AdResponse> res = getApiService().getAds(apiKey, version).execute();
            if(!res.isSuccessful()) return null;

            AdResponse response = res.body();
            if(response == null) return null;

            return response;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TrafficManager.showLog();
        }

        return null;
    }

    public void saveUserInfo(final int birth, final Constants.UserSex sex) {
        // The call runs on the network executor, so this method returns at once and reports no
        // outcome to its caller.
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] authInfo = getAuthInfo();
                    // The text of sex is lowercased with the device's default locale. A null sex
                    // throws here and is caught below.
                    UserInfoRequest userInfoRequest = new UserInfoRequest(birth, sex.toString().toLowerCase());
                    Response<Void> res = getApiService().saveUserInfo(authInfo[API_KEY], authInfo[AUTHORIZATION], userInfoRequest).execute();

                    if(res.isSuccessful()) {
                        // The saved flag is written only after a 2xx reply, so a failed attempt
                        // leaves it unset.
                        prefManager.saveBoolean("GALVENO_ALREADY_SAVED_USER", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
