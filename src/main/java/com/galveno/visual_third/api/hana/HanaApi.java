/*
 * Declares Retrofit endpoints for version sync, transaction upload and parsing-rule download;
 * every method takes the full target URL and a per-call header map, so callers supply both on each
 * request.
 */
package com.galveno.visual_third.api.hana;

import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.VersionResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HanaApi {

    @GET
    Call<VersionResponse> syncVersion(@Url String url, @HeaderMap Map<String, String> metaData);

    @POST
    Call<Void> saveTransactions(@Url String url, @HeaderMap Map<String, String> metaData,
                                @Body TransactionRequest transactionRequest);

    /**
     * Returns the raw body instead of a parsed model; type, clientVersion and serverVersion are
     * added to the given URL as query parameters.
     */
    @GET
    Call<ResponseBody> syncParsingRule(@Url String url, @HeaderMap Map<String, String> metaData,
                                       @Query("type") String key,
                                       @Query("clientVersion") int version,
                                       @Query("serverVersion") int serverVersion );
}
