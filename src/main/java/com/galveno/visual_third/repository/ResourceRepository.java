/*
 * Brings locally stored server resources up to date. sync first asks the server for the current
 * version of each resource, compares each with the number saved in PrefManager, and fetches only
 * when the server's number is higher. A resource's stored number advances only after its fetch
 * succeeds, so a failed step is tried again on the next sync. Categories, notifications and
 * notification apps are merged through VisualRepository, analysis contents through
 * AnalysisRepository, and the parsing rule goes to ParserService. Every network call goes through
 * execute, which turns any failure into null.
 */
package com.galveno.visual_third.repository;

import android.content.Context;

import com.galveno.visual_third.api.ResourceApiService;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.model.api.AnalysisResponse;
import com.galveno.visual_third.model.api.NotificationPkgResponse;
import com.galveno.visual_third.model.api.NotificationResponse;
import com.galveno.visual_third.model.api.SyncCategoryResponse;
import com.galveno.visual_third.model.api.VersionResponse;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.VisualInjection;

import java.util.ArrayList;

import okhttp3.Interceptor;
import retrofit2.Call;
import retrofit2.Response;

import galveno.parser.core.ParserService;
import galveno.parser.model.ParsingRule;

/**
 * Syncs the resource server's data: after the version check, each resource whose server version
 * is newer than the one stored (GALVENO_VISUAL_*_VERSION) is fetched and stored: categories, report
 * notifications (+ divider), notification apps, the parsing rule (given to the parser) and the
 * analysis contents.
 */
public class ResourceRepository {
    private static final String TAG = ResourceRepository.class.getSimpleName();

    private static ResourceRepository mInstance;

    private final Context context;
    private final PrefManager prefManager;
    private final AppExecutors appExecutors;
    /**
     * Built lazily by getApi, which reads the qualifier only on that first build, so a later
     * change to GALVENO_VISUAL_QUALIFIER does not affect a client that already exists.
     */
    private ResourceApiService api;

    public static ResourceRepository getInstance(Context context) {
        synchronized (ResourceRepository.class) {
            if (mInstance == null) {
                mInstance = new ResourceRepository(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private ResourceRepository(Context context) {
        this.context = context;
        this.prefManager = PrefManager.getInstance(context);
        this.appExecutors = new AppExecutors();
    }

    private synchronized ResourceApiService getApi() {
        if (api == null) {
            // BASE_URL is a format string whose placeholder takes the stored qualifier, or "dev"
            // when none is stored.
            String url = String.format(ResourceApiService.BASE_URL, prefManager.loadStringValue("GALVENO_VISUAL_QUALIFIER", "dev"));
            api = VisualInjection.provideApiService(ResourceApiService.class, url, null, new ArrayList<Interceptor>());
        }
        return api;
    }

    private String getApiKey() {
        return prefManager.loadStringValue("GALVENO_VISUAL_API_KEY", "");
    }

    /** Runs in the background; a failed step is left for the next sync. */
    public void sync() {
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                VersionResponse version = execute(getApi().syncVersion(getApiKey(), ResourceApiService.SERVICE));
                // Without the version answer there is nothing to compare, so the whole sync ends
                // here and every stored version stays as it was.
                if (version == null) return;
                RepositoryHolder holder = RepositoryHolder.getInstance(context);

                int clientVersion = prefManager.loadIntValue("GALVENO_VISUAL_CATEGORY_VERSION", 0);
                if (version.getCategory() > clientVersion) {
                    // The request carries the range from the stored version to the server's; for
                    // example, stored 3 and server 5 asks for the changes from 3 to 5.
                    SyncCategoryResponse res = execute(getApi().syncCategory(getApiKey(), ResourceApiService.SERVICE, ResourceApiService.CATEGORY, clientVersion, version.getCategory()));
                    if (res != null) {
                        if (!Utils.isEmpty(res.getCategories())) holder.getVisualRepository().mergeCategory(res.getCategories());
                        // The saved number comes from the answer, not from the version check. It
                        // is saved even when the answer holds no categories, so an empty answer
                        // still counts as synced.
                        prefManager.saveIntValue("GALVENO_VISUAL_CATEGORY_VERSION", res.getVersion());
                    }
                }

                if (version.getNotification() > prefManager.loadIntValue("GALVENO_VISUAL_NOTIFICATION_VERSION", 0)) {
                    NotificationResponse res = execute(getApi().syncNotification(getApiKey()));
                    if (res != null) {
                        // The divider is saved from every successful answer, before the merge,
                        // whether or not the answer lists any notifications.
                        prefManager.saveIntValue("GALVENO_VISUAL_NOTIFICATION_DIVIDER", res.getDivider());
                        if (!Utils.isEmpty(res.getNotifications())) holder.getVisualRepository().mergeNotifications(res.getNotifications());
                        // Unlike the category and analysis steps, this step saves the number from
                        // the version check rather than from the answer.
                        prefManager.saveIntValue("GALVENO_VISUAL_NOTIFICATION_VERSION", version.getNotification());
                    }
                }

                if (version.getNotificationApps() > prefManager.loadIntValue("GALVENO_VISUAL_PKG_VERSION", 0)) {
                    NotificationPkgResponse res = execute(getApi().syncNotificationApps(getApiKey()));
                    if (res != null) {
                        if (!Utils.isEmpty(res.getApps())) holder.getVisualRepository().mergeNotificationApps(res.getApps());
                        prefManager.saveIntValue("GALVENO_VISUAL_PKG_VERSION", version.getNotificationApps());
                    }
                }

                if (version.getParsingRule() > prefManager.loadIntValue("GALVENO_VISUAL_PARSING_RULE_VERSION", 0)) {
                    // Shares syncParsingRule(int) with the public blocking entry point, so both
                    // paths fetch and store the rule the same way.
                    syncParsingRule(version.getParsingRule());
                }

                clientVersion = prefManager.loadIntValue("GALVENO_VISUAL_ANALYSIS_VERSION", 0);
                if (version.getAnalysis() > clientVersion) {
                    AnalysisResponse res = execute(getApi().syncAnalysis(getApiKey(), ResourceApiService.SERVICE, ResourceApiService.ANALYSIS, clientVersion, version.getAnalysis()));
                    if (res != null) {
                        if (!Utils.isEmpty(res.getContents())) AnalysisRepository.getInstance(context).mergeAnalysis(res.getContents());
                        prefManager.saveIntValue("GALVENO_VISUAL_ANALYSIS_VERSION", res.getVersion());
                    }
                }
            }
        });
    }

    /**
     * Blocking: checks the versions and, when the server's parsing rule is newer than the stored
     * one, fetches it for the parser (which keeps it).
     */
    public void syncParsingRule() {
        // Runs on the caller's thread and blocks it through two network calls, so it belongs off
        // the main thread.
        VersionResponse version = execute(getApi().syncVersion(getApiKey(), ResourceApiService.SERVICE));
        if (version != null && version.getParsingRule() > prefManager.loadIntValue("GALVENO_VISUAL_PARSING_RULE_VERSION", 0)) {
            syncParsingRule(version.getParsingRule());
        }
    }

    private void syncParsingRule(int serverVersion) {
        // The request range starts at the stored version and ends at the version the caller took
        // from the version check.
        ParsingRule rule = execute(getApi().syncParsingRule(getApiKey(), ResourceApiService.SERVICE, ResourceApiService.PARSING_RULE,
                prefManager.loadIntValue("GALVENO_VISUAL_PARSING_RULE_VERSION", 0), serverVersion));
        if (rule != null) {
            ParserService.getInstance(context).setParsingRule(rule);
            // The stored number is the rule's own ruleVersion; a null rule leaves it unchanged, so
            // the next check asks again.
            prefManager.saveIntValue("GALVENO_VISUAL_PARSING_RULE_VERSION", rule.ruleVersion);
        }
    }

    /** The body of a 2xx answer, otherwise null. */
    private static <T> T execute(Call<T> call) {
        try {
            Response<T> response = call.execute();
            // A 2xx answer's body is returned as is, and that body can itself be null when the
            // server sends no content.
            if (response.isSuccessful()) return response.body();
            Utils.LOG(TAG, call.request().url() + ": " + response.code());
        } catch (Exception e) {
            Utils.LOG(TAG, call.request().url() + ": " + e);
        }
        return null;
    }
}
