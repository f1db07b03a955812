/*
 * Implements the visualRepo bridge by mapping page calls onto VisualRepository, AnalysisService
 * and VisualAlarmManager. Most methods parse or check their argument and do the work on an
 * AppExecutors thread. A few small getters and setters run directly on the WebView's bridge thread
 * and return their value synchronously. Results go to the page through BaseImpl.callback, which
 * posts a javascript: call to the web view, so an answer may be sent from any thread. Failures go
 * through onError, to the errorInterface given here or else to window.onError. Each method that
 * writes transactions calls syncTransactions(null) after its local change.
 */
package com.galveno.visual_third.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.Callback;
import com.galveno.visual_third.analysis.AnalysisService;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.manager.VisualAlarmManager;
import com.galveno.visual_third.model.analysis.Analysis;
import com.galveno.visual_third.model.analysis.Transaction;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.js.AddPaymentRequest;
import com.galveno.visual_third.model.js.Cards;
import com.galveno.visual_third.model.js.CategoryInfo;
import com.galveno.visual_third.model.js.InsertTransactionRequest;
import com.galveno.visual_third.model.js.Lv0Info;
import com.galveno.visual_third.model.js.NotiSettingRequest;
import com.galveno.visual_third.model.js.TransactionByIdsRequest;
import com.galveno.visual_third.model.js.TransactionRequest;
import com.galveno.visual_third.model.js.Transactions;
import com.galveno.visual_third.model.js.UpdateTransactionRequest;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * visualRepo: the ledger data. Calls that only need an answer take the page's callback name
 * (initialize, signOut, getLv0Contents, getCards, getCategories, getNotificationSettings); the
 * others take a JSON request with its callbackJS. Database work runs on diskIO, the update with
 * its company search on networkIO; answers go to the page through the web view.
 */
public class RepoImpl extends BaseImpl implements VisualInterface.Repo {

    private final VisualRepository repository;
    private final AnalysisService analysisService;
    private final VisualAlarmManager alarmManager;
    /**
     * This bridge gets its own executors instance, separate from the one in ActionImpl.
     */
    private final AppExecutors appExecutors = new AppExecutors();

    public RepoImpl(ActivityCallback cb, WebView webView, VisualInterface.Error errorInterface,
                    VisualRepository repository, AnalysisService analysisService, VisualAlarmManager alarmManager) {
        super(cb, webView, errorInterface);
        this.repository = repository;
        this.analysisService = analysisService;
        this.alarmManager = alarmManager;
    }

    @JavascriptInterface
    @Override
    public void initialize(final String callback) {
        // Validation happens before the repository is called, so a bad callback name never starts
        // initialization.
        try {
            Validator.isStr(callback, 100);
            repository.initialize(new Callback<Boolean>() {
                @Override
                public void onDataLoaded(Boolean data) {
                    // The answer arrives on whatever thread the repository invokes its Callback
                    // from. That works because loadJs posts to the web view.
                    callback(callback, data);
                }
            });
        } catch (Exception e) {
            onError("initialize", e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void signOut(final String callback) {
        try {
            Validator.isStr(callback, 100);
            repository.signOut(new Callback<Boolean>() {
                @Override
                public void onDataLoaded(Boolean data) {
                    callback(callback, data);
                }
            });
        } catch (Exception e) {
            onError("signOut", e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public String getSyncStatus() {
        // This runs on the WebView's bridge thread, and the page receives the returned string
        // directly instead of through a callback.
        return repository.getSyncStatus();
    }

    /** The argument is the day number as JSON, e.g. "25". */
    @JavascriptInterface
    @Override
    public void saveStartDay(String json) {
        try {
            // Gson turns "25" into 25. The argument "null" yields null, and unboxing it throws a
            // NullPointerException that is reported through onError. Success gets no answer.
            int startDay = Utils.fromJson(json, Integer.class);
            repository.saveStartDay(startDay);
        } catch (Exception e) {
            onError("saveStartDay", e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public int getStartDay() {
        // This is returned synchronously to the page, with no callback.
        return repository.getStartDay();
    }

    @JavascriptInterface
    @Override
    public void getLv0Contents(final String callback) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This check runs inside the executor, so even an invalid callback name is
                    // reported from the diskIO thread.
                    Validator.isStr(callback, 100);
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, so adding 1 gives the 1-to-12 month the
                    // request expects; for example, March gives 3.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    TransactionRequest request = new TransactionRequest(year, month, 3, "");
                    ArrayList<Transaction> transactions = repository.loadAnalysisTransactions(request);
                    ArrayList<Lv0Info.Lv0> lv0s = new ArrayList<>();
                    if (!Utils.isEmpty(transactions)) {
                        // Analysis runs only when transactions exist. Otherwise lv0s stays the
                        // empty list created above.
                        ArrayList<Analysis> analyses = analysisService.loadAnalysisList(transactions);
                        lv0s = Mapper.toLv0s(analyses);
                    }
                    // With no transactions the page still gets its (empty) answer.
                    callback(callback, new Lv0Info(lv0s));
                } catch (ParameterException e) {
                    onError("getLv0Contents", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both catch branches report the same way; this one also prints the stack
                    // trace.
                    onError("getLv0Contents", e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getTransactionsByIds(final String params) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionByIdsRequest transactionRequest = Utils.fromJson(params, TransactionByIdsRequest.class);
                    // checkParams must pass before the database is touched. Its ParameterException
                    // goes to the first catch.
                    transactionRequest.checkParams();

                    ArrayList<Transactions.Transaction> tranList = repository.loadTransactions(transactionRequest);
                    // The answer goes to the callback named inside the request, not to a separate
                    // argument.
                    callback(transactionRequest.getCallbackJS(), new Transactions(tranList));
                } catch (ParameterException e) {
                    onError("getTransactionsByIds", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getTransactionsByIds", e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getTransactions(final String params) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionRequest transactionRequest = Utils.fromJson(params, TransactionRequest.class);
                    // This is the same flow as getTransactionsByIds, but it selects rows with a
                    // TransactionRequest instead of a list of ids.
                    transactionRequest.checkParams();

                    ArrayList<Transactions.Transaction> tranList = repository.loadTransactions(transactionRequest);
                    callback(transactionRequest.getCallbackJS(), new Transactions(tranList));
                } catch (ParameterException e) {
                    onError("getTransactions", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getTransactions", e.toString());
                }
            }
        });
    }

    /** The argument is the JSON list of card ids; their transactions are deleted with them. */
    @JavascriptInterface
    @Override
    public void deleteCardsByIds(final String idsJson) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, "[3,7]" becomes the list 3, 7. The argument "null" makes
                    // Arrays.asList throw, which is reported through onError.
                    List<Integer> cardIds = Arrays.asList(Utils.fromJson(idsJson, Integer[].class));
                    // The transaction ids are collected and marked deleted before the cards are
                    // removed, and the sync runs only after both writes. The page gets no answer
                    // on success.
                    List<Integer> tranIds = repository.findTransactionIdsByCardIds(cardIds);
                    repository.updateDeletedTransactionById(tranIds.toArray(new Integer[0]));
                    repository.deleteCardsByIds(cardIds);
                    repository.syncTransactions(null);
                } catch (Exception e) {
                    onError("deleteCardsByIds", e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getCards(final String callback) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Validator.isStr(callback, 100);
                    // Validation runs first, and a ParameterException skips the card load.
                    ArrayList<Cards.Card> cardList = repository.loadCards();
                    callback(callback, new Cards(cardList));
                } catch (ParameterException e) {
                    onError("getCards", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getCards", e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getCategories(final String callback) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Validator.isStr(callback, 100);
                    ArrayList<CategoryInfo.ServerCategory> serverCategories = repository.loadCategories();
                    ArrayList<CategoryInfo.UserCategory> userCategories = repository.loadUserCategories();
                    // Server categories and user categories are loaded one after the other and
                    // sent together in one CategoryInfo answer.
                    callback(callback, new CategoryInfo(serverCategories, userCategories));
                } catch (ParameterException e) {
                    onError("getCategories", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("getCategories", e.toString());
                }
            }
        });
    }

    /** A TransactionByIdsRequest: the rows are marked deleted; the next sync sends and purges them. */
    @JavascriptInterface
    @Override
    public void deleteTransactions(final String params) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionByIdsRequest request = Utils.fromJson(params, TransactionByIdsRequest.class);
                    request.checkParams();
                    // The id list is copied into an Integer array, the varargs form the repository
                    // takes.
                    repository.updateDeletedTransactionById(request.getTranIds().toArray(new Integer[0]));
                    repository.syncTransactions(null);
                    // "success" is serialized as a JSON string. It is sent only after the sync
                    // call has returned.
                    callback(request.getCallbackJS(), "success");
                } catch (Exception e) {
                    onError("deleteTransactions", e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public boolean shouldShowTranPopup() {
        // This is answered synchronously on the bridge thread.
        return repository.isActiveTranPopup();
    }

    @JavascriptInterface
    @Override
    public void setTranPopup(boolean shouldShow) {
        // The flag is stored with no answer to the page.
        repository.setTranPopup(shouldShow);
    }

    /** A NotiSettingRequest; the report alarms are set again afterwards. */
    @JavascriptInterface
    @Override
    public void settingNotification(final String json) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NotiSettingRequest request = Utils.fromJson(json, NotiSettingRequest.class);
                    request.checkParams();
                    // A null isActive leaves the on/off state untouched. The key "all" switches
                    // every notification at once; any other key changes only that one.
                    if (request.getIsActive() != null) {
                        if ("all".equals(request.getKey())) {
                            repository.setNotiAll(request.getIsActive());
                        } else {
                            repository.setActiveNoti(request.getKey(), request.getIsActive());
                        }
                    }
                    // The hour changes only when the request carries one. A request may carry
                    // isActive, hour, both or neither.
                    if (request.getHour() != null) {
                        repository.updateNotiHour(request.getKey(), request.getHour());
                    }
                    // Alarms are rebuilt from the stored settings even when neither field was set.
                    // The page gets no answer on success.
                    alarmManager.setAlarms();
                } catch (Exception e) {
                    onError("settingNotification", e.toString());
                }
            }
        });
    }

    /** Answers the report notifications (daily, weekly, monthly) as stored. */
    @JavascriptInterface
    @Override
    public void getNotificationSettings(final String callback) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Validator.isStr(callback, 100);
                    // The stored settings are serialized by Gson as they are.
                    callback(callback, repository.loadNotifications());
                } catch (Exception e) {
                    onError("getNotificationSettings", e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void updateTransaction(final String params) {
        // This uses networkIO because searchCompany makes a network call after the database work.
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateTransactionRequest updateTransactionRequest = Utils.fromJson(params, UpdateTransactionRequest.class);
                    updateTransactionRequest.checkParams();
                    // The page's edit is written locally first, and the joined row is then
                    // reloaded to build the company search.
                    repository.updateTransaction(updateTransactionRequest);
                    JoinedTransaction joinedTransaction =
                            repository.loadJoinedTransaction(updateTransactionRequest.getTranId());
                    SearchCompanyRequest.Transaction transaction = new SearchCompanyRequest.Transaction(joinedTransaction);
                    // The codes from the page's request replace the ones from the stored row, so
                    // the search uses the user's choice.
                    transaction.setlCode(updateTransactionRequest.getlCode());
                    transaction.setmCode(updateTransactionRequest.getmCode());
                    ArrayList<SearchCompanyRequest.Transaction> transactions = new ArrayList<>();
                    transactions.add(transaction);
                    SearchCompanyResponse response = repository.searchCompany(
                            new SearchCompanyRequest(transactions));
                    // With a null or empty result, the second update and the sync are skipped, but
                    // the page is still told "success".
                    if (response != null && response.getResults().size() > 0) {
                        // Only the first result is applied. isAll is passed through with it to the
                        // repository.
                        repository.updateTransaction(response.getResults().get(0),
                                updateTransactionRequest.isAll());
                        repository.syncTransactions(null);
                    }
                    // The page is answered before onTransactionReceived runs, so its answer does
                    // not wait on that step.
                    callback(updateTransactionRequest.getCallbackJS(), "success");
                    repository.onTransactionReceived(updateTransactionRequest.getTranId());
                } catch (ParameterException e) {
                    onError("updateTransaction", e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    onError("updateTransaction", e.toString());
                }
            }
        });
    }

    /** An InsertTransactionRequest; answers the new transaction's id. */
    @JavascriptInterface
    @Override
    public void insertTransaction(final String params) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InsertTransactionRequest request = Utils.fromJson(params, InsertTransactionRequest.class);
                    request.checkParams();
                    // insertTransaction returns the new row's id, which is used for the answer and
                    // for onTransactionReceived.
                    int tranId = repository.insertTransaction(request);
                    repository.syncTransactions(null);
                    // The id is sent as JSON; for example, 42 reaches the page as
                    // window.<callbackJS>('42').
                    callback(request.getCallbackJS(), tranId);
                    repository.onTransactionReceived(tranId);
                } catch (Exception e) {
                    onError("insertTransaction", e.toString());
                }
            }
        });
    }

    /** An AddPaymentRequest; answers the new card's id. */
    @JavascriptInterface
    @Override
    public void addPayment(final String params) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AddPaymentRequest request = Utils.fromJson(params, AddPaymentRequest.class);
                    request.checkParams();
                    // The card's name, type and subType come from the request after checkParams
                    // has accepted them. The new id is sent the same way as in insertTransaction.
                    int cardId = repository.insertCard(request.getName(), request.getType(), request.getSubType());
                    callback(request.getCallbackJS(), cardId);
                } catch (Exception e) {
                    onError("addPayment", e.toString());
                }
            }
        });
    }
}
