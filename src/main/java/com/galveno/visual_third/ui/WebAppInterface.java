/*
 * Bridges a web page in a WebView to native Android features and local data: the page calls the
 * annotated methods with JSON strings or callback names, and the results come back as JavaScript
 * calls on window functions. Data requests parse and check their parameters, run repository,
 * analysis or API work on a new thread, and hand a result object to callback. callback serializes
 * the object to JSON and builds a "javascript:" URL with getJs, which escapes it through
 * escapeJsString, then posts loadUrl to the WebView's thread. Every failure is routed through
 * onError to window.onError. The select box and notification listener are asynchronous: their
 * callback names are kept in fields and used later, when an item is picked or onNotiCallback is
 * invoked.
 */
package com.galveno.visual_third.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.galveno.visual_third.analysis.AnalysisService;
import com.galveno.visual_third.analysis.AnalysisServiceImpl;
import com.galveno.visual_third.api.VisualApi;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.js.Cards;
import com.galveno.visual_third.model.js.CategoryInfo;
import com.galveno.visual_third.model.js.ConfirmBoxRequest;
import com.galveno.visual_third.model.js.Lv0Info;
import com.galveno.visual_third.model.js.NewViewRequest;
import com.galveno.visual_third.model.js.PageInfoRequest;
import com.galveno.visual_third.model.js.SelectBoxInfo;
import com.galveno.visual_third.model.js.SelectBoxRequest;
import com.galveno.visual_third.model.js.TransactionByIdsRequest;
import com.galveno.visual_third.model.js.TransactionRequest;
import com.galveno.visual_third.model.js.Transactions;
import com.galveno.visual_third.model.js.UpdateTransactionRequest;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.GoOpenMarketUtil;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.Validator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class WebAppInterface implements BottomDialog.OnBottomListener {

    /**
     * Names of window functions that the page is expected to define; ERROR_CALLBACK receives every
     * error reported by onError.
     */
    private final static String REFRESH_CALLBACK = "onRefresh";
    private static final String ERROR_CALLBACK = "onError";
    private final VisualWebActivity activity;
    private final WebView webView;
    /**
     * Callback name saved by openSelectBox and used when onItemSelected fires; a second
     * openSelectBox before a pick replaces it.
     */
    private String selectBoxCallback;
    /**
     * Callback name for notification data, set by startNotiListener or goNotiSettings and read by
     * onNotiCallback.
     */
    private String callbackNoti;
    private BottomDialog bottomDialog;
    private final VisualRepository repository;
    private final VisualApi api;
    /**
     * Not final, because getLv0Contents recreates the service if it is null.
     */
    private AnalysisService analysisService;

    WebAppInterface(VisualWebActivity activity, WebView webView,
                           BottomDialog bottomDialog, VisualRepository repository, VisualApi api) {
        this.activity= activity;
        this.webView = webView;
        this.bottomDialog = bottomDialog;
        // Registering this object as the dialog's listener is what routes a bottom-sheet pick to
        // onItemSelected.
        this.bottomDialog.setBottomListener(this);
        this.repository = repository;
        this.api = api;
        analysisService = new AnalysisServiceImpl(activity);
    }

    @JavascriptInterface
    public void openConfirmBox(String params) {
        String funcName = "openConfirmBox";
        try {
            // The request must carry at least two data entries: index 0 configures the negative
            // button and index 1 the positive one, each with its own text and JS callback.
            final ConfirmBoxRequest confirmBoxRequest = Utils.fromJson(params, ConfirmBoxRequest.class);
            confirmBoxRequest.checkParams();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(confirmBoxRequest.getMessage());
            builder.setNegativeButton(confirmBoxRequest.getData().get(0).getButtonText(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The button callback is invoked with no data, so getJs produces a
                            // call with an empty argument list.
                            callback(confirmBoxRequest.getData().get(0).getCallbackJS(), null);
                        }
                    });
            builder.setPositiveButton(confirmBoxRequest.getData().get(1).getButtonText(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            callback(confirmBoxRequest.getData().get(1).getCallbackJS(), null);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    public void openSelectBox(String params) {
        String funcName = "openSelectBox";
        try {
            final SelectBoxRequest selectBoxRequest = Utils.fromJson(params, SelectBoxRequest.class);
            selectBoxRequest.checkParams();
            selectBoxCallback = selectBoxRequest.getDataCallbackJS();
            // With no bottom dialog the callback name is still stored, but nothing is shown and
            // the page never gets an answer.
            if (bottomDialog != null) {
                bottomDialog.showBottomDialog(selectBoxRequest);
            }

        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @Override
    public void onItemSelected(SelectBoxInfo selectBoxInfo) {
        if (bottomDialog != null) {
            // The dialog is dismissed before the page is told, and the chosen item is sent as JSON
            // to the callback stored in selectBoxCallback.
            bottomDialog.dismiss();
        }
        callback(selectBoxCallback, selectBoxInfo);
    }

    @JavascriptInterface
    public void openNewView(String params) {
        String funcName = "openNewView";
        try {
            final NewViewRequest newViewInfo = Utils.fromJson(params, NewViewRequest.class);
            newViewInfo.checkParams();
            // The view type selects the target: "external" opens the URL through ACTION_VIEW,
            // "internal" opens another VisualWebActivity, and "google" opens the store page; any
            // other value is ignored without an error callback.
            if ("external".equals(newViewInfo.getViewType())) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(newViewInfo.getUrl()));
                activity.startActivity(i);
            } else if ("internal".equals(newViewInfo.getViewType())) {
                VisualWebActivity.startActivity(activity, newViewInfo.getUrl());
            } else if ("google".equals(newViewInfo.getViewType())) {
                GoOpenMarketUtil.openOnGooglePlayMarket(activity, newViewInfo.getUrl());
            }
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    public void finish(String path) {
        String funcName = "finish";
        try {
            if (activity != null) {
                // A non-empty path is returned to the caller as the "path" extra with RESULT_OK on
                // the activity's own launching intent; with an empty or null path the activity
                // finishes without setting a result.
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = activity.getIntent();
                    intent.putExtra("path", path);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    public void getCategories(final String callback) {
        String funcName = "getCategories";
        // Loading runs on a new thread so repository work does not block the JavaScript bridge;
        // callback then posts the reply to the WebView's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback name is checked before any loading; a ParameterException skips
                    // the load and reports through onError instead.
                    Validator.isStr(callback, 100);
                    ArrayList<CategoryInfo.ServerCategory> serverCategories = repository.loadCategories();
                    ArrayList<CategoryInfo.UserCategory> userCategories = repository.loadUserCategories();
                    // Server categories and user categories are loaded separately and returned
                    // together in one object.
                    CategoryInfo categoryInfo = new CategoryInfo(serverCategories, userCategories);
                    callback(callback, categoryInfo);
                } catch (ParameterException e) {
                    onError("getCategories", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getCategories", e.toString());
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void getCards(final String callback) {
        String funcName = "getCards";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Validator.isStr(callback, 100);
                    // All cards from the repository are wrapped in one Cards object and sent as
                    // JSON to the named callback.
                    ArrayList<Cards.Card> cardList = repository.loadCards();
                    Cards cards = new Cards(cardList);
                    callback(callback, cards);
                } catch (ParameterException e) {
                    onError("getCards", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getCards", e.toString());
                }
            }
        }).start();

    }

    @JavascriptInterface
    public void getTransactions(final String params) {
        String funcName = "getTransactions";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback name comes inside the JSON request rather than as a separate
                    // argument, so parsing and checkParams must succeed before any reply can go to
                    // the page.
                    TransactionRequest transactionRequest = Utils.fromJson(params, TransactionRequest.class);
                    transactionRequest.checkParams();

                    ArrayList<Transactions.Transaction> tranList = repository.loadTransactions(transactionRequest);
                    Transactions transactions = new Transactions(tranList);
                    callback(transactionRequest.getCallbackJS(), transactions);

                } catch (ParameterException e) {
                    onError("getTransactions", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getTransactions", e.toString());
                }
            }
        }).start();

    }

    @JavascriptInterface
    public void getTransactionsByIds(final String params) {
        String funcName = "getTransactionsByIds";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as getTransactions, but the request selects transactions by id;
                    // both go through repository.loadTransactions with different request types.
                    TransactionByIdsRequest transactionRequest = Utils.fromJson(params, TransactionByIdsRequest.class);
                    transactionRequest.checkParams();

                    ArrayList<Transactions.Transaction> tranList = repository.loadTransactions(transactionRequest);
                    Transactions transactions = new Transactions(tranList);
                    callback(transactionRequest.getCallbackJS(), transactions);

                } catch (ParameterException e) {
                    onError("getTransactionsByIds", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getTransactionsByIds", e.toString());
                }
            }
        }).start();

    }

    @JavascriptInterface
    public void getLv0Contents(final String callback) {
        String funcName = "getLv0Contents";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Validator.isStr(callback, 100);
                    // The service is created in the constructor, so this guard only matters if the
                    // field was cleared.
                    if (analysisService == null) {
                        analysisService = new AnalysisServiceImpl(activity);
                    }
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so the value is shifted to 1 to 12; in March
                    // MONTH returns 2, giving month 3.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    TransactionRequest request = new TransactionRequest(year, month, 3, "");
                    ArrayList<Transaction> transactions = repository.loadAnalysisTransactions(request);
                    // Analyses are built only when transactions exist, and each Analysis is mapped
                    // to a Lv0 entry for the page.
                    if (!Utils.isEmpty(transactions)) {
                        ArrayList<Analysis> analyses = analysisService.loadAnalysisList(transactions);
                        ArrayList<Lv0Info.Lv0> lv0s = Mapper.toLv0s(analyses);
                        Lv0Info lv0Info = new Lv0Info(lv0s);
                        callback(callback, lv0Info);
                    } else {
                        // with no transactions the page still gets its (empty) answer
                        callback(callback, new Lv0Info(new ArrayList<Lv0Info.Lv0>()));
                    }
                } catch (ParameterException e) {
                    onError("getLv0Contents", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getLv0Contents", e.toString());
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void updateTransaction(final String params) {
        String funcName = "updateTransaction";
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateTransactionRequest updateTransactionRequest = null;
                try {
                    // The variable is declared outside the try so it exists before parsing, but
                    // only the try block uses it.
                    updateTransactionRequest = Utils.fromJson(params, UpdateTransactionRequest.class);
                    updateTransactionRequest.checkParams();
                    // The local transaction is updated first; if the later API call throws, this
                    // update stays in place and the page receives only the error.
                    repository.updateTransaction(updateTransactionRequest);
                    JoinedTransaction joinedTransaction =
                            repository.loadJoinedTransaction(updateTransactionRequest.getTranId());
                    // The stored transaction is reloaded as a joined record and converted into a
                    // search item, and the codes from the request override the ones it carries.
                    SearchCompanyRequest.Transaction transaction = new SearchCompanyRequest.Transaction(joinedTransaction);
                    transaction.setlCode(updateTransactionRequest.getlCode());
                    transaction.setmCode(updateTransactionRequest.getmCode());
                    ArrayList<SearchCompanyRequest.Transaction> transactions = new ArrayList<>();
                    transactions.add(transaction);
                    SearchCompanyResponse response = api.searchCompany(
                            new SearchCompanyRequest(transactions));
                    // Only the first search result is applied, together with the request's isAll
                    // flag, and a sync is started only when a result came back.
                    if (response != null && response.getResults().size() > 0) {
                        repository.updateTransaction(response.getResults().get(0),
                                updateTransactionRequest.isAll());
                        api.syncTransactions(null);
                    }
                    // "success" is reported whether or not the search returned results, and the
                    // broadcast afterwards lets other components reload transactions.
                    callback(updateTransactionRequest.getCallbackJS(), "success");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("galveno.intent.action.ACTION_TRANSACTION_RECEIVED"));

                } catch (ParameterException e) {
                    onError("updateTransaction", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("updateTransaction", e.toString());
                }
            }
        }).start();
    }

    private void callback(final String callback, final Object object) {
        try {
            // WebView methods must run on the UI thread and bridge calls arrive on another thread,
            // so loadUrl is posted; a null object becomes an empty argument.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(getJs(callback, (object == null) ? "" : Utils.toJson(object)));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends raw JSON from outside the page, such as notification data, to the callback saved by
     * startNotiListener or goNotiSettings; it is not exposed to JavaScript.
     */
    public void onNotiCallback(final String json) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(getJs(callbackNoti, json));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showSnackBar(String msg) {
        try {
            // The Snackbar is anchored to the WebView, and any failure in showing it is printed
            // instead of reported to the page.
            Snackbar.make(webView, msg, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showToast(String msg) {
        try {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Held in a field so the positive button's listener can dismiss the dialog it belongs to.
     */
    AlertDialog notiDialog;
    @JavascriptInterface
    public void startNotiListener(final String callback) {
        final String funcName = "startNotiListener";
        try {
            Validator.isStr(callback, 100);
            // The callback is stored before the dialog appears, and pressing the button also opens
            // the notification listener settings through goNotiSettings.
            callbackNoti = callback;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("지금부터 알림을 가계부에 기록합니다.");
            builder.setPositiveButton("다음", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goNotiSettings(callback);
                    if (notiDialog != null) {
                        notiDialog.dismiss();
                    }
                }
            });
            notiDialog = builder.create();
            notiDialog.show();

        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    public void goNotiSettings(final String callback) {
        final String funcName = "goNotiSettings";
        try {
            Validator.isStr(callback, 100);
            callbackNoti = callback;
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // The settings screen is opened for a result with
                // VisualWebActivity.NOTIFICATION_REQUEST_CODE, so the activity handles the return;
                // a device without this screen reports ActivityNotFoundException through onError.
                activity.startActivityForResult(intent, VisualWebActivity.NOTIFICATION_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                onError(funcName, e.toString());
            }
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    public boolean isNotiEnabled() {
        String funcName = "isNotiEnabled";
        try {
            // Returns the status synchronously to JavaScript; any exception yields false.
            return Utils.isNotiEnabled(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public boolean isNetworkConnected() {
        String funcName = "isNetworkConnected";
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Connected means an active network exists and is connected or connecting; if the
            // check throws, true is returned.
            return activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @JavascriptInterface
    public void onFinish() {
        String funcName = "onFinish";
        try {
            // Calls window.onFinish with no argument, through the same posting path as every other
            // callback.
            callback("onFinish", null);
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    public void onPageLoaded(String params) {
        try {
            // Only ParameterException is caught here; it is printed and no error callback is sent
            // to the page.
            PageInfoRequest page = Utils.fromJson(params, PageInfoRequest.class);
            page.checkParams();
            if (activity != null) {
                // The page's refresh flag from the request is passed on to the activity.
                activity.onPageLoaded(page.shouldRefresh());
            }

        } catch (ParameterException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onScrollChanged(int pos) {
        try {

            if (activity != null) {
                // The page reports its scroll position and the activity receives it unchanged.
                activity.onScrollChanged(pos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a "javascript:" URL calling window.<callback>, passing non-empty data as a quoted string argument
    private String getJs(String callback, String json) {
        if (!TextUtils.isEmpty(json)) {
            json = "'" + escapeJsString(json) + "'";
        }
        return "javascript:window." + callback + "(" + json + ");";
    }

    /**
     * Escapes text so it stays one single-quoted JavaScript string literal inside a javascript:
     * URL.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Quotes and backslashes would end or change the literal, control characters below
            // 0x20 and U+2028/U+2029 are line terminators in JavaScript strings, and %, < and >
            // are escaped as well.
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void onError(final String funcName, final String msg) {
        // The error is wrapped with the failing method's name and the exception text, then sent as
        // JSON to window.onError.
        callback(ERROR_CALLBACK, new com.galveno.visual_third.model.js.Error(funcName, msg));
    }
}
