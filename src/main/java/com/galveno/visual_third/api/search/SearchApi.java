package com.galveno.visual_third.api.search;

import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The search server; its base URL is the one given at sign-up (GALVENO_VISUAL_SEARCH_URL), posted to itself.
 */
public interface SearchApi {

    @POST(".")
    Call<SearchCompanyResponse> searchCompany(@Body SearchCompanyRequest searchCompanyRequest);
}
