/*
 * Retrofit endpoints of the auth server. Sign-up posts the user to users, and refresh posts the
 * refresh token to auth/refresh. AuthServiceImpl runs both calls with blocking execute.
 */
package com.galveno.visual_third.api.auth;

import com.galveno.visual_third.model.api.SignUpResponse;
import com.galveno.visual_third.model.api.TokenRequest;
import com.galveno.visual_third.model.api.TokenResponse;
import com.galveno.visual_third.model.api.UserRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthApi {

    @POST("users")
    Call<SignUpResponse> signUp(@Body UserRequest userRequest);

    @POST("auth/refresh")
    Call<TokenResponse> refreshToken(@Body TokenRequest tokenRequest);
}
