package com.galveno.visual_third.model.api;

import java.io.Serializable;

/**
 * 토큰 갱신 요청: the refresh token.
 */
public class TokenRequest implements Serializable {
    private String refreshToken;

    public TokenRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
