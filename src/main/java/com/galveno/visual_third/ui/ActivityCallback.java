package com.galveno.visual_third.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galveno.visual_third.Callback;
import com.galveno.visual_third.model.ui.TransactionPopupInfo;

public interface ActivityCallback {
    void onScrollChanged(int scrool);
    void onPagedLoaded();
    FragmentActivity getActivity();
    void addAd(View view);
    void hideAd();
    void reload();
    void setRefreshEnabled(boolean enabled);
    void setStatusBarColor(String colorString);
    void retry();
    /**
     * The export reports its Boolean outcome through the callback rather than as a return value.
     */
    void exportExcel(Callback<Boolean> callback);
    TransactionPopupInfo getPopUpInfo();
    Context getContext();
}
