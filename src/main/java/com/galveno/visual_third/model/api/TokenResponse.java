package com.galveno.visual_third.model.api;

import java.io.Serializable;

/**
 * 토큰 갱신 응답: the new access and refresh tokens.
 */
public class TokenResponse implements Serializable {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
