package com.galveno.visual_third.api.visual;

import com.galveno.visual_third.model.api.AdInfoResponse;
import com.galveno.visual_third.model.api.AdResponse;
import com.galveno.visual_third.model.api.CurrencyResponse;
import com.galveno.visual_third.model.api.TransactionRequest;

import retrofit2.Callback;

/**
 * 비주얼소녀 통신 인터페이스
 */
public interface VisualService {
    /**
     * 거래내역 전달
     */
    void saveTransactions(TransactionRequest transactionRequest, Callback<Void> callback);

    /**
     * 광고 정보 얻어오기
     */
    AdInfoResponse getAdInfo();

    /**
     * 광고 얻어오기
     */
    AdResponse getAds(int id);

    /**
     * 환율정보 얻어오기
     */
    CurrencyResponse getCurrencyRate(String baseCurrency, String targetCurrency);
}
