/*
 * Wraps a Retrofit VisualApi in one shared instance and turns each call's outcome into a plain
 * value for the caller. The blocking methods pass their Call through execute and then through
 * body. execute runs the call on the calling thread and logs a non-2xx code or an exception with
 * the request URL. body keeps the parsed body only for a successful response. saveTransactions
 * instead queues its Call and leaves the outcome to the caller's Callback.
 */
package com.galveno.visual_third.api.visual;

import android.content.Context;

import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.model.api.AdInfoResponse;
import com.galveno.visual_third.model.api.AdResponse;
import com.galveno.visual_third.model.api.CurrencyResponse;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.UserInfoRequest;
import com.galveno.visual_third.util.Utils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every call but saveTransactions blocks, so it runs off the main thread. Failures come back as
 * null (false for saveUserInfo).
 */
public class VisualApiServiceImpl implements VisualApiService {
    private static final String TAG = VisualApiServiceImpl.class.getSimpleName();
    /**
     * Set once, under the class lock in getInstance; later getInstance calls return it and keep
     * the api from the first call.
     */
    private static VisualApiServiceImpl mInstance;

    private final VisualApi api;

    public static VisualApiService getInstance(Context context, VisualApi api, PrefManager prefManager) {
        synchronized (VisualApiServiceImpl.class) {
            if (mInstance == null) {
                mInstance = new VisualApiServiceImpl(api);
            }
        }
        return mInstance;
    }

    private VisualApiServiceImpl(VisualApi api) {
        this.api = api;
    }

    @Override
    public boolean saveUserInfo(UserInfoRequest userInfo) {
        Response<Void> response = execute(api.saveUserInfo(userInfo));
        // False both when execute caught an exception and returned null and when the server
        // answered with a non-2xx code.
        return response != null && response.isSuccessful();
    }

    @Override
    public CurrencyResponse getCurrencyRate(String from, String to) {
        // the server takes the codes in lower case
        return body(execute(api.callCurrencyRate(from.toLowerCase(Locale.ROOT), to.toLowerCase(Locale.ROOT))));
    }

    @Override
    public void saveTransactions(TransactionRequest transactionRequest, Callback<Void> callback) {
        // Nothing is logged here: success, HTTP error answers and failures all reach the callback.
        api.saveTransactions(transactionRequest).enqueue(callback);
    }

    @Override
    public AdInfoResponse getAdInfo() {
        return body(execute(api.getAdInfo()));
    }

    @Override
    public AdResponse getAds(int version) {
        return body(execute(api.getAds(version)));
    }

    private <T> Response<T> execute(Call<T> call) {
        try {
            // An unsuccessful response is still returned, so callers decide with isSuccessful;
            // null means the call threw.
            Response<T> response = call.execute();
            if (!response.isSuccessful())
                Utils.LOGD(TAG, call.request().url() + " responseCode: " + response.code());
            return response;
        } catch (Exception e) {
            Utils.LOGD(TAG, call.request().url() + " " + e);
            return null;
        }
    }

    private <T> T body(Response<T> response) {
        return response != null && response.isSuccessful() ? response.body() : null;
    }
}
