package com.galveno.visual_third.api.auth;

import com.galveno.visual_third.model.api.UserRequest;

import java.io.IOException;

/**
 * 가입과 토큰 관리
 */
public interface AuthService {
    /**
     * 가입: blocking. False on a non-2xx answer or an empty body; IOException on a network error.
     */
    boolean signUp(UserRequest userRequest) throws IOException;

    /**
     * The stored access token, "" before sign-up.
     */
    String getAccessToken();

    /**
     * 토큰 갱신: blocking. Stores the new tokens; false when the server refuses or cannot be reached.
     */
    boolean refreshToken();
}
