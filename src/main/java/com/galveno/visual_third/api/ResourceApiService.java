/*
 * Retrofit description of the resource server, used through VisualApi. Every call sends the key in
 * the x-api-key header, and most also send the SERVICE constant in a service header. Four calls
 * share the same GET resource path. The type query, set to one of the constants below, tells them
 * apart, and each maps the reply to its own response class. Those four also send the client's and
 * the server's version numbers as integer queries. The notification calls send only the key.
 */
package com.galveno.visual_third.api;

import com.galveno.visual_third.model.api.AnalysisResponse;
import com.galveno.visual_third.model.api.NotificationPkgResponse;
import com.galveno.visual_third.model.api.NotificationResponse;
import com.galveno.visual_third.model.api.ParsingRuleKey;
import com.galveno.visual_third.model.api.SyncCategoryResponse;
import com.galveno.visual_third.model.api.SyncClipCategoryResponse;
import com.galveno.visual_third.model.api.VersionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import galveno.parser.model.ParsingRule;

public interface ResourceApiService {
    /**
     * The %1$s slot is filled with the stored qualifier by VisualApi.getResUrl. The trailing slash
     * matters because Retrofit rejects a base URL that does not end in one.
     */
    String BASE_URL = "https://resource-api.example/%1$s/";
    /**
     * Sent in the service header by every call below that takes a service argument.
     */
    String SERVICE = "clip";
    /**
     * These are the values for the type query of GET resource, naming which data set the shared
     * path should return.
     */
    String CATEGORY = "category";
    String CLIP_CATEGORY = "clipCategory";
    String PARSING_RULE = "parsingRule";
    String ANALYSIS = "analysis";

    /**
     * The path has no leading slash, so it is appended after the qualifier segment. With qualifier
     * dev this resolves to the base plus dev/resource/version.
     */
    @GET("resource/version")
    Call<VersionResponse> syncVersion(@Header("x-api-key") String apiKey, @Header("service") String service);

    @GET("resource")
    Call<SyncCategoryResponse> syncCategory(@Header("x-api-key") String apiKey, @Header("service") String service,
                                        @Query("type") String type, @Query("clientVersion") int clientVersion, @Query("serverVersion") int serverVersion);

    @GET("resource")
    Call<SyncClipCategoryResponse> syncClipCategory(@Header("x-api-key") String apiKey, @Header("service") String service,
                                                @Query("type") String type, @Query("clientVersion") int clientVersion, @Query("serverVersion") int serverVersion);

    /**
     * Gson maps the reply straight into the parser library's ParsingRule, with no wrapper response
     * class around it.
     */
    @GET("resource")
    Call<ParsingRule> syncParsingRule(@Header("x-api-key") String apiKey, @Header("service") String service,
                                      @Query("type") String type, @Query("clientVersion") int clientVersion, @Query("serverVersion") int serverVersion);

    /**
     * Unlike the versioned calls, this one takes no version or type query, so the server decides
     * what to return.
     */
    @GET("resource/notification-apps")
    Call<NotificationPkgResponse> syncNotificationApps(@Header("x-api-key") String apiKey);

    @GET("resource/parsing-rule/key")
    Call<ParsingRuleKey> syncParsingRuleKey(@Header("x-api-key") String apiKey, @Header("service") String service);

    @GET("resource")
    Call<AnalysisResponse> syncAnalysis(@Header("x-api-key") String apiKey, @Header("service") String service,
                                         @Query("type") String type, @Query("clientVersion") int clientVersion, @Query("serverVersion") int serverVersion);

    @GET("resource/notification")
    Call<NotificationResponse> syncNotification(@Header("x-api-key") String apiKey);
}
