/*
 * Operations a view offers the web layer: page-load notice, popups, retry and reload, date and
 * time pickers, finishing with a path, and refresh toggling.
 */
package com.galveno.visual_third.web;

import android.content.ActivityNotFoundException;

import com.galveno.visual_third.model.js.DateRequest;
import com.galveno.visual_third.model.js.TimeRequest;

public interface ViewContractor {

    void onPageLoaded();


    void startPopup(String url);

    void retry();

    void reload();

    void showNotiCatch();
    /**
     * ActivityNotFoundException is unchecked, so callers must catch it themselves; the compiler
     * will not force them to.
     */
    void goNotiSettings() throws ActivityNotFoundException;


    void onFinish(String path);

    void showDatePicker(DateRequest request);
    void showTimePicker(TimeRequest request);

    void setRefreshEnabled(boolean enabled);


}
