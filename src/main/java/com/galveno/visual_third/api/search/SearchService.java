package com.galveno.visual_third.api.search;

import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;

/**
 * 회사명 검색
 */
public interface SearchService {
    /**
     * Blocking. Null on a non-2xx answer or an error.
     */
    SearchCompanyResponse searchCompany(SearchCompanyRequest searchCompanyRequest);
}
