/*
 * Declares five Retrofit HTTP calls on relative paths: two POSTs send a request body and expect no
 * response body, and three GETs map their responses to model types. Each method only builds a
 * Call, which the caller must execute or enqueue.
 */
package com.galveno.visual_third.api.visual;

import com.galveno.visual_third.model.api.AdInfoResponse;
import com.galveno.visual_third.model.api.AdResponse;
import com.galveno.visual_third.model.api.CurrencyResponse;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.UserInfoRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VisualApi {

    @POST("users/info")
    Call<Void> saveUserInfo(@Body UserInfoRequest userInfo);

    /**
     * The two arguments fill the path in order, so from "USD" and to "EUR" request
     * currency/rate/USD/EUR.
     */
    @GET("currency/rate/{from}/{to}")
    Call<CurrencyResponse> callCurrencyRate(@Path("from") String from, @Path("to") String to);

    @POST("transaction")
    Call<Void> saveTransactions(@Body TransactionRequest request);

    @GET("ad/info")
    Call<AdInfoResponse> getAdInfo();

    @GET("ad/{version}")
    Call<AdResponse> getAds(@Path("version") int version);
}
