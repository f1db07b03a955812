/*
 * Exposes the server calls without URLs or headers: version and parsing-rule sync return values
 * directly, while transaction saving reports through a Retrofit callback.
 */
package com.galveno.visual_third.api.hana;

import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.VersionResponse;

import retrofit2.Callback;

import galveno.parser.model.ParsingRule;

public interface HanaApiService {
    VersionResponse syncVersion();

    void saveTransactions(TransactionRequest transactionRequest, Callback<Void> callback);

    ParsingRule syncParsingRule(int version, int serverVersion);
}
