/*
 * Runs the company search with a blocking execute over SearchApi and turns every failure into
 * null. A non-2xx answer is logged with its code, and any exception is logged and swallowed. The
 * single instance is built by the first getInstance call, and later calls ignore their arguments.
 */
package com.galveno.visual_third.api.search;

import android.content.Context;

import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.util.Utils;

import retrofit2.Response;

public class SearchServiceImpl implements SearchService {
    private static final String TAG = SearchServiceImpl.class.getSimpleName();
    private static SearchServiceImpl mInstance;

    private final SearchApi searchApi;

    public static SearchService getInstance(Context context, SearchApi searchApi, PrefManager prefManager) {
        synchronized (SearchServiceImpl.class) {
            if (mInstance == null) {
                mInstance = new SearchServiceImpl(searchApi);
            }
        }
        return mInstance;
    }

    private SearchServiceImpl(SearchApi searchApi) {
        this.searchApi = searchApi;
    }

    @Override
    public SearchCompanyResponse searchCompany(SearchCompanyRequest searchCompanyRequest) {
        try {
            Response<SearchCompanyResponse> response = searchApi.searchCompany(searchCompanyRequest).execute();
            // A successful answer returns its body as is, so null can also mean a 2xx answer with
            // an empty body.
            if (response.isSuccessful()) return response.body();
            Utils.LOGD(TAG, "searchCompany responseCode: " + response.code());
        } catch (Exception e) {
            Utils.LOGD(TAG, "searchCompany " + e);
        }
        return null;
    }
}
