/*
 * Declares the contract between Java and script running in a WebView, split into nested groups for
 * UI, system, logging, error, action and repository calls. Methods marked with JavascriptInterface
 * can be called from page script once an object implementing the group is registered with the
 * WebView, and WebView runs those calls on its own background thread, not the UI thread. Only
 * primitives and strings cross the bridge, so structured arguments travel as JSON strings. Most
 * void methods take a callback name or a JSON string in place of a return value.
 */
package com.galveno.visual_third.web;

import android.webkit.JavascriptInterface;

public interface VisualInterface {

    /**
     * Several of these calls change the screen (status bar colour, dialogs, pickers, snack bars,
     * toasts). Because bridge calls arrive on a background thread, implementations must post that
     * work to the main thread.
     */
    public interface UI{
        @android.webkit.JavascriptInterface
        void onClick();
        @android.webkit.JavascriptInterface
        void setStatusBarColor(String color);
        @android.webkit.JavascriptInterface
        void showAd(String callbackFuncName);
        @android.webkit.JavascriptInterface
        void hideAd();
        @android.webkit.JavascriptInterface
        void openConfirmBox(String json);
        @android.webkit.JavascriptInterface
        void openSelectBox(String json);
        @android.webkit.JavascriptInterface
        void openNewView(String json);
        @android.webkit.JavascriptInterface
        void finish(String path);
        @android.webkit.JavascriptInterface
        void showSnackBar(String text);
        @android.webkit.JavascriptInterface
        void showToast(String text);
        @android.webkit.JavascriptInterface
        void onPageLoaded(String params);
        @android.webkit.JavascriptInterface
        void onScrollChanged(int y);
        @android.webkit.JavascriptInterface
        void onFinish();
        @android.webkit.JavascriptInterface
        void showDatePicker(String json);
        @android.webkit.JavascriptInterface
        void showTimePicker(String json);
        @android.webkit.JavascriptInterface
        void reload();
        @android.webkit.JavascriptInterface
        void retry();
        /**
         * This method has no JavascriptInterface annotation, so on API 17 and later page script
         * cannot call it and only Java code can reach it.
         */
        void onCalendar(String date, String callback);
    }

    /**
     * The four methods that return a value answer synchronously, so the calling script waits until
     * the Java side returns.
     */
    public interface System{
        @JavascriptInterface
        String getAndroidVersion();
        @JavascriptInterface
        int getAndroidVersionCode();
        @android.webkit.JavascriptInterface
        boolean isNetworkConnected();
        @android.webkit.JavascriptInterface
        boolean isNotiEnabled();
        @android.webkit.JavascriptInterface
        void goNotiSettings(String callback);
        @android.webkit.JavascriptInterface
        void startNotiListener(String callback);
        /**
         * This method is not annotated, so, like onCalendar, it is invisible to page script on API
         * 17 and later.
         */
        void onNotiCallback(String json);
    }

    public interface Log{
        @android.webkit.JavascriptInterface
        void onKeyMetric(String logJson);
    }

    public interface Error{
        @android.webkit.JavascriptInterface
        void onError(String message, String stackTrace);
    }

    public interface Action{
        @android.webkit.JavascriptInterface
        void exportExcel(String callback);
        @android.webkit.JavascriptInterface
        void restore(String callback);
        @android.webkit.JavascriptInterface
        void requestSmsRecognition(String json);
    }

    /**
     * Scalar answers such as getSyncStatus, getStartDay and shouldShowTranPopup come back
     * directly. Queries for transactions, cards and categories return void and take a callback
     * name or a JSON request instead.
     */
    public interface Repo{
        @android.webkit.JavascriptInterface
        void initialize(String callback);
        @android.webkit.JavascriptInterface
        void signOut(String callback);
        @android.webkit.JavascriptInterface
        String getSyncStatus();
        @android.webkit.JavascriptInterface
        void saveStartDay(String json);
        @android.webkit.JavascriptInterface
        int getStartDay();
        @android.webkit.JavascriptInterface
        void getLv0Contents(String callback);
        @android.webkit.JavascriptInterface
        void getTransactionsByIds(String json);
        @android.webkit.JavascriptInterface
        void getTransactions(String json);
        @android.webkit.JavascriptInterface
        void deleteCardsByIds(String idsJson);
        @android.webkit.JavascriptInterface
        void getCards(String callback);
        @android.webkit.JavascriptInterface
        void getCategories(String callback);
        @android.webkit.JavascriptInterface
        void deleteTransactions(String json);
        @android.webkit.JavascriptInterface
        boolean shouldShowTranPopup();
        @android.webkit.JavascriptInterface
        void setTranPopup(boolean shouldShow);
        @android.webkit.JavascriptInterface
        void settingNotification(String json);
        @android.webkit.JavascriptInterface
        void getNotificationSettings(String callback);
        @android.webkit.JavascriptInterface
        void updateTransaction(String json);
        @android.webkit.JavascriptInterface
        void insertTransaction(String json);
        @android.webkit.JavascriptInterface
        void addPayment(String json);
    }
}
