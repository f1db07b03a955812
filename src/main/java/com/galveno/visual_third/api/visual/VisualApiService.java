/*
 * Contract for the same five operations as VisualApi. Four of them hand their result straight back
 * to the caller as a value or flag, while saveTransactions reports its outcome through a Retrofit
 * Callback.
 */
package com.galveno.visual_third.api.visual;

import com.galveno.visual_third.model.api.AdInfoResponse;
import com.galveno.visual_third.model.api.AdResponse;
import com.galveno.visual_third.model.api.CurrencyResponse;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.UserInfoRequest;

import retrofit2.Callback;

public interface VisualApiService {

    boolean saveUserInfo(UserInfoRequest userInfo);

    CurrencyResponse getCurrencyRate(String from, String to);

    void saveTransactions(TransactionRequest transactionRequest, Callback<Void> callback);

    AdInfoResponse getAdInfo();

    AdResponse getAds(int version);
}
