package com.galveno.visual_third;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galveno.visual_third.model.ui.TransactionPopupInfo;
import com.galveno.visual_third.web.Completion;

public interface ActivityCallback {
    void onScrollChanged(int pos);
    void onPageLoaded();
    FragmentActivity getActivity();
    void addAd(View view);
    void hideAd();
    void reload();
    void setRefreshEnabled(boolean enabled);
    void setStatusBarColor(String colorString);
    void retry();
    /**
     * The completion gets true once the storage permission is held; the caller then runs the export.
     */
    void exportExcel(Completion<Boolean> completion);
    void restore(Completion<Boolean> completion);
    TransactionPopupInfo getPopUpInfo();
    Context getContext();
}
