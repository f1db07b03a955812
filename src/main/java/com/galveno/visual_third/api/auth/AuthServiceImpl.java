/*
 * Carries out sign-up and token refresh over AuthApi using blocking execute calls, so on Android
 * they must run off the main thread. Sign-up stores the search server settings, the user id, the
 * sign-up time and the optional web URL in PrefManager, then both tokens in SecretKeyManager.
 * Refresh sends the stored refresh token and replaces both tokens with the ones it gets back.
 */
package com.galveno.visual_third.api.auth;

import android.content.Context;

import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.SecretKeyManager;
import com.galveno.visual_third.model.api.SignUpResponse;
import com.galveno.visual_third.model.api.TokenRequest;
import com.galveno.visual_third.model.api.TokenResponse;
import com.galveno.visual_third.model.api.UserRequest;
import com.galveno.visual_third.util.Utils;

import java.io.IOException;

import retrofit2.Response;

public class AuthServiceImpl implements AuthService {
    private static final String TAG = AuthServiceImpl.class.getSimpleName();
    private static AuthServiceImpl mInstance;

    private final AuthApi authApi;
    private final PrefManager prefManager;
    private final SecretKeyManager secretKeyManager;

    /**
     * Only the first call's arguments are used; every later call returns the existing instance as
     * it is.
     */
    public static AuthService getInstance(Context context, AuthApi authApi, PrefManager prefManager, SecretKeyManager secretKeyManager) {
        synchronized (AuthServiceImpl.class) {
            if (mInstance == null) {
                mInstance = new AuthServiceImpl(authApi, prefManager, secretKeyManager);
            }
        }
        return mInstance;
    }

    private AuthServiceImpl(AuthApi authApi, PrefManager prefManager, SecretKeyManager secretKeyManager) {
        this.authApi = authApi;
        this.prefManager = prefManager;
        this.secretKeyManager = secretKeyManager;
    }

    @Override
    public boolean signUp(UserRequest userRequest) throws IOException {
        // A network failure throws IOException here and reaches the caller, whereas refreshToken
        // catches it.
        Response<SignUpResponse> response = authApi.signUp(userRequest).execute();
        SignUpResponse signUpResponse = response.body();
        // A non-2xx code, an empty body or missing results all return false before anything is
        // stored.
        if (!response.isSuccessful() || signUpResponse == null || signUpResponse.getResults() == null) {
            Utils.LOGD(TAG, "signUp responseCode: " + response.code());
            return false;
        }
        SignUpResponse.Results results = signUpResponse.getResults();
        prefManager.saveStringValue("GALVENO_VISUAL_SEARCH_URL", results.getSearch().getUrl());
        prefManager.saveStringValue("GALVENO_VISUAL_SEARCH_API_KEY", results.getSearch().getApiKey());
        prefManager.saveStringValue("GALVENO_VISUAL_USER_ID", results.getAuthorization().getSdk());
        // Records the wall-clock time in milliseconds at the moment sign-up succeeds.
        prefManager.saveLongValue("GALVENO_VISUAL_SIGN_UP_TIME", System.currentTimeMillis());
        // The web section is optional: a web URL stored before stays when it is absent.
        if (results.getWeb() != null) {
            prefManager.saveStringValue("GALVENO_VISUAL_WEB_URL", results.getWeb().getUrl());
        }
        // The tokens are saved last, after all the preferences.
        saveTokens(results.getAuthorization().getAccessToken(), results.getAuthorization().getRefreshToken());
        return true;
    }

    @Override
    public String getAccessToken() {
        // Reads only the local store; no request is made.
        return secretKeyManager.getKey("GALVENO_VISUAL_ACCESS_TOKEN");
    }

    @Override
    public synchronized boolean refreshToken() {
        try {
            Response<TokenResponse> response = authApi.refreshToken(new TokenRequest(secretKeyManager.getKey("GALVENO_VISUAL_REFRESH_TOKEN"))).execute();
            TokenResponse tokenResponse = response.body();
            if (!response.isSuccessful() || tokenResponse == null) {
                Utils.LOGD(TAG, "refreshToken responseCode: " + response.code());
                return false;
            }
            // The new refresh token replaces the old one, so the next refresh sends it.
            saveTokens(tokenResponse.getAccessToken(), tokenResponse.getRefreshToken());
            return true;
        } catch (IOException e) {
            Utils.LOGD(TAG, "refreshToken " + e);
            return false;
        }
    }

    private void saveTokens(String accessToken, String refreshToken) {
        secretKeyManager.save("GALVENO_VISUAL_ACCESS_TOKEN", accessToken);
        secretKeyManager.save("GALVENO_VISUAL_REFRESH_TOKEN", refreshToken);
    }
}
