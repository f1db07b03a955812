/*
 * Declares what the host app can call on the SDK: setup, sign-up and sign-out, opening the
 * visualization screen and pushing unsent transactions. VisualServiceImpl, the one instance from
 * getInstance, passes most of these calls to the VisualRepository.
 */
package com.galveno.visual_third;

import com.galveno.visual_third.exception.AuthException;
import com.galveno.visual_third.ui.OnResultListener;

import galveno.parser.OnNetworkResultListener;

/**
 * The SDK entry the host app calls (VisualServiceImpl.getInstance(Context)).
 */
public interface VisualService {

    void saveSDKInfo(String apiKey, String qualifier, String authority);

    void setEnabled(boolean isEnabled);

    void settingNotification(int iconRes, String channel, int color);

    void setDebugMode(boolean isDebug);

    void signUp(String uid, VisualUserInfo visualUserInfo, OnResultListener onResultListener);

    void startVisual(String path) throws AuthException;

    void signOut(Callback<Boolean> callback);

    void setVisualCallback(VisualCallback visualCallback);

    void setSyncService(SyncService syncService);

    void setAppNoti(boolean isActive);

    boolean isJoined();

    /**
     * The implementation hands the upload to a disk I/O executor, so this call returns before the
     * listener hears the outcome.
     */
    void syncTransactions(OnNetworkResultListener listener);
}
