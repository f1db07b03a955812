/*
 * Single shared repository that sits between the SDK's callers and its local DAOs, preference
 * store, secret key store and remote services. Parsed or synced transactions flow in through the
 * card, user category, sender and transaction tables. They flow back out through Mapper as JS or
 * analysis models, and syncTransactions uploads the unsynced rows and then marks them synced. Work
 * that touches disk or network is posted to appExecutors.diskIO or networkIO, and callers get
 * their results on mainThread. saveSDKInfo builds the auth and visual services; until it runs,
 * visualService and authService are null, and several remote methods then report failure or fall
 * back to local values.
 */
package com.galveno.visual_third.repository;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galveno.visual_third.Callback;
import com.galveno.visual_third.Constants;
import com.galveno.visual_third.VisualCallback;
import com.galveno.visual_third.VisualUserInfo;
import com.galveno.visual_third.api.auth.AuthApi;
import com.galveno.visual_third.api.auth.AuthService;
import com.galveno.visual_third.api.auth.AuthServiceImpl;
import com.galveno.visual_third.api.search.SearchApi;
import com.galveno.visual_third.api.search.SearchService;
import com.galveno.visual_third.api.search.SearchServiceImpl;
import com.galveno.visual_third.api.visual.VisualApi;
import com.galveno.visual_third.api.visual.VisualApiService;
import com.galveno.visual_third.api.visual.VisualApiServiceImpl;
import com.galveno.visual_third.db.dao.AdvertisementDao;
import com.galveno.visual_third.db.dao.CardDao;
import com.galveno.visual_third.db.dao.CategoryDao;
import com.galveno.visual_third.db.dao.CurrencyDao;
import com.galveno.visual_third.db.dao.NotificationAppDao;
import com.galveno.visual_third.db.dao.NotificationDao;
import com.galveno.visual_third.db.dao.SenderTransactionDao;
import com.galveno.visual_third.db.dao.TransactionDao;
import com.galveno.visual_third.db.dao.UserCategoryDao;
import com.galveno.visual_third.entity.Advertisement;
import com.galveno.visual_third.entity.Card;
import com.galveno.visual_third.entity.Category;
import com.galveno.visual_third.entity.Currency;
import com.galveno.visual_third.entity.JoinedTransaction;
import com.galveno.visual_third.entity.NotificationApp;
import com.galveno.visual_third.entity.SenderTransaction;
import com.galveno.visual_third.entity.Transaction;
import com.galveno.visual_third.entity.UserCategory;
import com.galveno.visual_third.entity.VisualNotification;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.manager.AnswerManager;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.SecretKeyManager;
import com.galveno.visual_third.model.api.AdInfoResponse;
import com.galveno.visual_third.model.api.AdResponse;
import com.galveno.visual_third.model.api.CurrencyResponse;
import com.galveno.visual_third.model.api.NotificationPkgResponse;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.api.TransactionRequest;
import com.galveno.visual_third.model.api.UserInfoRequest;
import com.galveno.visual_third.model.api.UserRequest;
import com.galveno.visual_third.model.js.Cards;
import com.galveno.visual_third.model.js.CategoryInfo;
import com.galveno.visual_third.model.js.InsertTransactionRequest;
import com.galveno.visual_third.model.js.LogRequest;
import com.galveno.visual_third.model.js.TransactionByIdsRequest;
import com.galveno.visual_third.model.js.Transactions;
import com.galveno.visual_third.model.js.UpdateTransactionRequest;
import com.galveno.visual_third.model.parser.MigrationCard;
import com.galveno.visual_third.model.parser.SyncTransaction;
import com.galveno.visual_third.ui.OnResultListener;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.VisualInjection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

import galveno.parser.OnNetworkResultListener;

public class VisualRepository {

    /**
     * Set once under the class lock in getInstance; every later call returns this same object.
     */
    private static VisualRepository mInstance;

    /**
     * Null until createApiService runs from saveSDKInfo, so each remote path checks it before use.
     */
    @Nullable
    private VisualApiService visualService;
    @Nullable
    private AuthService authService;
    /**
     * Supplied by the host through setVisualCallback; it is only invoked from tasks posted to the
     * main thread.
     */
    @Nullable
    private VisualCallback visualCallback;
    /**
     * Built lazily by searchCompany on its first call.
     */
    @Nullable
    private SearchService searchService;
    private final PrefManager prefManager;
    private final SecretKeyManager secretKeyManager;
    private final NotificationDao notificationDao;
    private final SenderTransactionDao senderTransactionDao;
    private final CardDao cardDao;
    private final CategoryDao categoryDao;
    private final TransactionDao transactionDao;
    private final NotificationAppDao notificationAppDao;
    private final UserCategoryDao userCategoryDao;
    private final CurrencyDao currencyDao;
    private AppExecutors appExecutors;
    private Context context;
    private final AdvertisementDao advertisementDao;
    /**
     * Gates the onSignOut callback in signOut, so a sign-out while inactive stays silent to the
     * host.
     */
    private boolean isVisualActive;

    /**
     * Locks on the class for every call, not just the first. Only the first call's arguments are
     * used: a second call with different DAOs still returns the repository holding the first ones.
     */
    public static VisualRepository getInstance(Context context, PrefManager prefManager, SenderTransactionDao senderTransactionDao, CardDao cardDao, CategoryDao categoryDao, TransactionDao transactionDao, UserCategoryDao userCategoryDao, CurrencyDao currencyDao, NotificationDao notificationDao, AdvertisementDao advertisementDao, NotificationAppDao notificationAppDao, AppExecutors appExecutor, SecretKeyManager secretKeyManager){
        synchronized (VisualRepository.class){
            if(mInstance == null){
                mInstance = new VisualRepository(context, prefManager, senderTransactionDao, cardDao, categoryDao, transactionDao, userCategoryDao, currencyDao, notificationDao, advertisementDao, notificationAppDao, appExecutor, secretKeyManager);
            }
        }
        return mInstance;
    }


    private VisualRepository(Context context, PrefManager prefManager, SenderTransactionDao senderTransactionDao, CardDao cardDao, CategoryDao categoryDao, TransactionDao transactionDao, UserCategoryDao userCategoryDao, CurrencyDao currencyDao, NotificationDao notificationDao, AdvertisementDao advertisementDao, NotificationAppDao notificationAppDao, AppExecutors appExecutors, SecretKeyManager secretKeyManager) {
        this.context = context;
        this.prefManager = prefManager;
        this.senderTransactionDao = senderTransactionDao;
        this.cardDao = cardDao;
        this.categoryDao = categoryDao;
        this.transactionDao = transactionDao;
        this.userCategoryDao = userCategoryDao;
        this.currencyDao = currencyDao;
        this.notificationDao = notificationDao;
        this.advertisementDao = advertisementDao;
        this.notificationAppDao = notificationAppDao;
        this.appExecutors = appExecutors;
        this.secretKeyManager = secretKeyManager;
    }


    /**
     * Returns "none" when no restore status has been stored.
     */
    public String getSyncStatus() {
        return prefManager.loadStringValue("GALVENO_VISUAL_RESTORE_STATUS", "none");
    }


    public void setVisualCallback(VisualCallback callback) {
        visualCallback = callback;
    }

    public void setVisualActive(boolean visualActive) {
        isVisualActive = visualActive;
    }

    /**
     * Runs on the network executor and always answers on the main thread. If no ad info comes back
     * (no service, or a null response), shouldLoad stays true. If the info says ads should not
     * show, the answer is false. Otherwise ads are fetched only when the server version is newer
     * than the stored one. Example: stored 3, server 5 fetches getAds(5), and mergeAdvertisement
     * stores 5; the next call with server 5 skips the fetch.
     */
    public void syncAd(final Callback<Boolean> callback) {
        appExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                boolean shouldLoad = true;
                AdInfoResponse adInfo = visualService == null ? null : visualService.getAdInfo();
                if (adInfo != null && !adInfo.shouldShowAd()) {
                    shouldLoad = false;
                } else {
                    // Default 0 means that any positive server version triggers a first download.
                    int prevAdVersion = prefManager.loadIntValue("GALVENO_VISUAL_AD_VERSION", 0);
                    if (adInfo != null && adInfo.getVersion() > prevAdVersion) {
                        AdResponse adResponse = visualService == null ? null : visualService.getAds(adInfo.getVersion());
                        if (adResponse != null) {
                            mergeAdvertisement(adResponse, adInfo.getVersion());
                        }
                    }
                }
                final boolean finalShouldLoad = shouldLoad;
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataLoaded(finalShouldLoad);
                    }
                });
            }
        });
    }


    /**
     * Runs on the caller's thread. On a response, the rate is cached with id 0 and the current
     * timestamp before it is returned. Without a service or a response, the caller's localRate
     * comes back unchanged.
     */
    public double getCurrencyRate(String source, String target, double localRate) {
        CurrencyResponse curResponse = visualService == null ? null : visualService.getCurrencyRate(source, target);
        if(curResponse != null){
            currencyDao.mergeCurrency(new Currency(0, source, target, curResponse.getRate(), Utils.getStringDateAsYYYYMMddHHmmss(Calendar.getInstance())));
            return curResponse.getRate();
        }
        return localRate;
    }

    /**
     * The local broadcast is sent on the calling thread before the host callback is posted to the
     * main thread. Listeners read the id from the "tranId" extra.
     */
    public void onTransactionReceived(final int tranId) {
        Intent intent = new Intent("ACTION_BROADCAST_TRANSACTION");
        intent.putExtra("tranId", tranId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        appExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if(visualCallback != null)
                visualCallback.onTransactionReceived();
            }
        });
    }

    /**
     * The callback may be null. A missing service reports false, and an empty queue reports true
     * without a request. The upload itself is asynchronous, so the callback fires later from the
     * Retrofit callback.
     */
    public void syncTransactions(final OnNetworkResultListener callback) {
        if(visualService == null) {
            if(callback != null)
            callback.onResult(false);
            return;
        }
        // Returns null for an empty queue; the Utils.isEmpty check also covers a request whose
        // mapped list came out empty.
        final TransactionRequest transactionRequest = loadNotSyncedTransactions();
        if(transactionRequest == null || Utils.isEmpty(transactionRequest.getTransactions())) {
            if(callback != null)
            callback.onResult(true);
            return;
        }
        visualService.saveTransactions(transactionRequest, new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // only an accepted upload is marked synced; the rest is sent again next time
                if (response.isSuccessful()) {
                    VisualRepository.this.updateSyncedTransactions(transactionRequest);
                    // Runs only after an accepted upload, so rows listed by loadDeletedTranIds are
                    // purged here and in initialize, and nowhere else in this class.
                    deleteTransactions();
                }
                if(callback != null)
                callback.onResult(response.isSuccessful());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if(callback != null)
                callback.onResult(false);
            }
        });
    }

    /**
     * Runs on the caller's thread. The first call builds the search service from the stored search
     * URL.
     */
    public SearchCompanyResponse searchCompany(SearchCompanyRequest searchCompanyRequest) {
        if(searchService == null)
            createSearchService();
        return searchService.searchCompany(searchCompanyRequest);
    }

    /**
     * Result codes passed to the listener: 0 success; 1 server, parameter or any other error; 2
     * IOException; 3 already joined, meaning an access token is stored. Work runs on the disk
     * executor and the listener on the main thread. On success, user info is saved, and the
     * transaction popup and all three report notifications start off.
     */
    public void signUp(final String uid, final VisualUserInfo visualUserInfo, final OnResultListener listener) {
        Utils.LOGD("signUp", "uid: " + uid);
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                int resultCode = 0;
                String msg = "";
                try {
                    if(isJoined()) {
                        resultCode = 3;
                        msg = "already joined";
                    } else {
                        final String adId = Utils.getAdId(context);
                        final UserRequest userRequest = new UserRequest(uid, adId);
                        AnswerManager.onKeyMetric(new LogRequest("signUp"));
                        // A null authService counts as a failed sign-up and yields code 1, "server
                        // error".
                        boolean isSuccess = authService != null && authService.signUp(userRequest);
                        if(isSuccess) {
                            resultCode = 0;
                            msg = "success";
                            saveUserInfo(visualUserInfo);
                            setTranPopup(false);
                            // Keys are the enum names lowercased, e.g. DAILY gives "daily", the
                            // same key loadDailyNoti reads.
                            setActiveNoti(Constants.ReportAlarmType.DAILY.name().toLowerCase(Locale.ROOT), false);
                            setActiveNoti(Constants.ReportAlarmType.WEEKLY.name().toLowerCase(Locale.ROOT), false);
                            setActiveNoti(Constants.ReportAlarmType.MONTHLY.name().toLowerCase(Locale.ROOT), false);
                        } else {
                            resultCode = 1;
                            msg = "server error";
                        }
                    }
                } catch (IOException e) {
                    resultCode = 2;
                    msg = "network error";
                } catch (ParameterException e) {
                    resultCode = 1;
                    msg = "parameter error";
                }catch (Exception e) {
                    resultCode = 1;
                    msg = e.toString();
                }

                final int finalResultCode = resultCode;
                final String finalMsg = msg;

                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        Utils.LOGD("signUp", "onResult finalResultCode: " + finalResultCode);
                        Utils.LOGD("signUp", "onResult finalMsg: " + finalMsg);
                        listener.onResult(finalResultCode, finalMsg);
                    }
                });
            }
        });
    }

    /**
     * Gender is sent as its lowercased enum name. Any exception here, including from a null
     * visualService, is swallowed, so signUp still reports success.
     */
    private void saveUserInfo(VisualUserInfo visualUserInfo) {
        try {
            final UserInfoRequest userInfoRequest = new UserInfoRequest(visualUserInfo.getBirth(), visualUserInfo.getGender().name().toLowerCase());
            visualService.saveUserInfo(userInfoRequest);
        } catch (Exception e) {}
    }

    /**
     * The auth API is built first because the visual API takes authService both as an argument and
     * inside its interceptors. Both base URLs get the stored qualifier appended through getUrl.
     */
    private void createApiService() {
        AuthApi authApi = VisualInjection.provideApiService(AuthApi.class, getUrl("https://api.example/"), null, VisualInjection.getAuthInterceptors(prefManager));
        authService = AuthServiceImpl.getInstance(context, authApi, prefManager, secretKeyManager);
        VisualApi api = VisualInjection.provideApiService(VisualApi.class, getUrl("https://api.example/"), authService, VisualInjection.getVisualInterceptors(prefManager, authService));
        visualService = VisualApiServiceImpl.getInstance(context, api, prefManager);
    }


    /**
     * Appends the stored qualifier (default "dev") and a slash; e.g. base "X/" with qualifier
     * "prod" gives "X/prod/".
     */
    private String getUrl(String baseUrl) {
        return baseUrl + prefManager.loadStringValue("GALVENO_VISUAL_QUALIFIER", "dev") + "/";
    }

    private void createSearchService() {
        // The base URL comes from preferences with an empty default, and authService is null here
        // if saveSDKInfo has not run.
        SearchApi api = VisualInjection.provideApiService(SearchApi.class, prefManager.loadStringValue("GALVENO_VISUAL_SEARCH_URL", ""), authService, VisualInjection.getSearchInterceptors(prefManager, secretKeyManager));
        searchService = SearchServiceImpl.getInstance(context, api, prefManager);
    }


    /**
     * Resets local data on the disk executor: every card is deleted, and the cash card is inserted
     * again. That order keeps the cash card as the only card left. Deleted-flagged transactions
     * are then purged and the sender table is emptied. The callback always receives true on the
     * main thread.
     */
    public void initialize(final Callback<Boolean> callback) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                deleteCard();
                insertCash();
                deleteTransactions();
                senderTransactionDao.deleteAll();
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataLoaded(true);
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread and only disables the notification rows.
     */
    public void cancelAlarms() {
        notificationDao.updateAllNotiEnable(false);
    }

    /**
     * Blanks both tokens, so isJoined turns false, and turns off the popup and every notification.
     * It also resets the bulk flag, so shouldBulk is true again. initialize then posts a second
     * disk task. Its main-thread callback tells the host, if a callback is set and the repository
     * is active, and then the caller.
     */
    public void signOut(final Callback<Boolean> callback) {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                secretKeyManager.save("GALVENO_VISUAL_ACCESS_TOKEN", "");
                secretKeyManager.save("GALVENO_VISUAL_REFRESH_TOKEN", "");
                prefManager.saveBoolean("GALVENO_VISUAL_TRAN_POPUP", false);
                notificationDao.updateAllNotiEnable(false);
                prefManager.saveBoolean("GALVENO_VISUAL_BULK_EXECUTED_2", false);
                initialize(new Callback<Boolean>() {
                    @Override
                    public void onDataLoaded(Boolean data) {
                        if(visualCallback != null && isVisualActive)
                            visualCallback.onSignOut();
                        callback.onDataLoaded(data);
                    }
                });
            }
        });
    }

    /**
     * With no stored id, each call returns a new random UUID.
     */
    public String getUid() {
        return prefManager.loadStringValue("GALVENO_VISUAL_USER_ID", UUID.randomUUID().toString());
    }

    /**
     * Defaults to 120 when nothing is stored.
     */
    public int getDivider() {
        return prefManager.loadIntValue("GALVENO_VISUAL_NOTIFICATION_DIVIDER", 120);
    }

    /**
     * Every ';'-separated query must pass isInvalid and then the DAO check, and the loop stops at
     * the first failure. Java's split drops trailing empty parts, so "select a;" checks one query.
     * An empty string splits into one empty part and fails. Likewise "select a;;select b" fails on
     * its empty middle part.
     */
    public boolean isSatisfied(String queryAll) {
        boolean isSatisfied = true;
        String[] queries = queryAll.split(";");
        for(String query: queries) {
            isSatisfied = !isInvalid(query)
                    && advertisementDao.isSatisfied(query);
            if(!isSatisfied) break;
        }
        return isSatisfied;
    }

    // Only read-only SELECT queries are accepted.
    private boolean isInvalid(String query) {
        // Null or empty text counts as invalid.
        if (TextUtils.isEmpty(query)) return true;
        // Matching is on substrings of the trimmed, lowercased text. A SELECT that merely contains
        // a word such as "update" in a string literal is therefore rejected too.
        String lowerQuery = query.trim().toLowerCase(Locale.ROOT);
        return lowerQuery.contains("delete")
                || lowerQuery.contains("update")
                || lowerQuery.contains("insert")
                || lowerQuery.contains("`")
                || !lowerQuery.startsWith("select");
    }

    public ArrayList<Advertisement> loadAds() {
        return advertisementDao.loadAds();
    }

    /**
     * The version is stored before anything else is merged. The ratio falls back to "2:8", the
     * same default getAdType reads. Colors are written only when the admob block is present, and
     * each ad is merged one by one.
     */
    private void mergeAdvertisement(AdResponse ad, int version) {
        prefManager.saveIntValue("GALVENO_VISUAL_AD_VERSION", version);
        String ratio = TextUtils.isEmpty(ad.getRatio()) ? "2:8" : ad.getRatio();
        prefManager.saveStringValue("GALVENO_VISUAL_AD_RATIO", ratio);
        if(ad.getAdmob() != null) {
            prefManager.saveStringValue("GALVENO_VISUAL_ADMOB_BG_COLOR", ad.getAdmob().getBgColor());
            prefManager.saveStringValue("GALVENO_VISUAL_ADMOB_TITLE_COLOR", ad.getAdmob().getTitleColor());
            prefManager.saveStringValue("GALVENO_VISUAL_ADMOB_CONTENT_COLOR", ad.getAdmob().getContentColor());
            prefManager.saveStringValue("GALVENO_VISUAL_ADMOB_LABEL_COLOR", ad.getAdmob().getLabelColor());
            prefManager.saveStringValue("GALVENO_VISUAL_ADMOB_LINK_COLOR", ad.getAdmob().getLinkToColor());
        }
        if(!Utils.isEmpty(ad.getAds())) {
            for(Advertisement a: ad.getAds())
                advertisementDao.merge(a);
        }
    }

    /**
     * Reads any preference key; the caller chooses one of the admob color keys saved in
     * mergeAdvertisement.
     */
    public String getAdmobColor(String key, String defaultStr) {
        return prefManager.loadStringValue(key, defaultStr);
    }


    public Cursor getSum(String fromAt, String toAt, int type) {
        return transactionDao.getSum(fromAt, toAt, type);
    }

    public void settingNotification(int iconRes, String channel, int color) {
        prefManager.saveIntValue("GALVENO_VISUAL_NOTI_ICON_RES", iconRes);
        prefManager.saveStringValue("GALVENO_VISUAL_NOTI_CHANNEL", channel);
        prefManager.saveIntValue("GALVENO_VISUAL_NOTI_COLOR", color);
    }

    public void setEnabled(boolean isEnabled) {
        prefManager.saveBoolean("GALVENO_VISUAL_SDK_ENABLED", isEnabled);
    }

    /**
     * The saves must come before createApiService, because getUrl reads the qualifier just
     * written.
     */
    public void saveSDKInfo(String apiKey, String qualifier, String authority) {
        prefManager.saveStringValue("GALVENO_VISUAL_API_KEY", apiKey);
        prefManager.saveStringValue("GALVENO_VISUAL_QUALIFIER", qualifier);
        prefManager.saveStringValue("GALVENO_VISUAL_AUTHORITY", authority);
        createApiService();
    }

    public double getSum(String fromAt, String toAt) {
        return transactionDao.getSum(fromAt, toAt);
    }

    public boolean isActiveNoti(String notiName) {
        return notificationDao.isActiveNoti(notiName);
    }

    public void setNotiAll(boolean isActive) {
        notificationDao.updateAllNotiEnable(isActive);
    }

    /**
     * The row is updated first, then onSettingChange receives the same key.
     */
    public void setActiveNoti(String actionKey, boolean isActive) {
        notificationDao.setActiveNoti(actionKey, isActive);
        onSettingChange(actionKey, isActive);
    }

    private void onSettingChange(String actionKey, boolean isActive) {
        if(!TextUtils.isEmpty(actionKey) && visualCallback != null) {
            Constants.ReportAlarmType type = null;
            if(actionKey.contains("daily")) type = Constants.ReportAlarmType.DAILY;
            else if(actionKey.contains("weekly")) type = Constants.ReportAlarmType.WEEKLY;
            else if(actionKey.contains("monthly")) type = Constants.ReportAlarmType.MONTHLY;
        }
    }

    public void updateNotiHour(String key, int notiTime) {
        notificationDao.updateNotiHour(key, notiTime);
    }

    public ArrayList<VisualNotification> loadNotifications() {
        return notificationDao.loadNotifications();
    }

    public VisualNotification loadNotification(int notiReqCode) {
        return notificationDao.loadNotification(notiReqCode);
    }

    /**
     * Looks up the row keyed "daily", the key signUp writes from the enum name.
     */
    public VisualNotification loadDailyNoti() {
        return notificationDao.loadNotification(Constants.ReportAlarmType.DAILY.name().toLowerCase(Locale.ROOT));
    }

    public void updateNotiStatus(int notiReqCode, boolean shouldOpen) {
        notificationDao.updateNotiStatus(notiReqCode, shouldOpen);
    }

    /**
     * The popup is off until setTranPopup(true) is called.
     */
    public boolean isActiveTranPopup() {
        return prefManager.isEnabled("GALVENO_VISUAL_TRAN_POPUP", false);
    }

    public void setTranPopup(boolean shouldShow) {
        prefManager.saveBoolean("GALVENO_VISUAL_TRAN_POPUP", shouldShow);
    }

    public Currency loadCurrencyInfo(String source, String target) {
        return currencyDao.loadCurrencyInfo(source, target);
    }

    public void updateDeletedTransactionById(Integer ids[]) {
        transactionDao.updateDeletedTransactionById(ids);
    }

    public List<Integer> findTransactionIdsByCardIds(List<Integer> cardIds) {
        return transactionDao.findTransactionIdsByCardIds(cardIds);
    }

    /**
     * An empty list makes no DAO call.
     */
    public void deleteCardsByIds(List<Integer> cardIds) {
        if(!cardIds.isEmpty())
            cardDao.deleteCardsByIds(cardIds);
    }

    /**
     * An empty list makes no DAO call, so no delete runs against an empty id set.
     */
    public void deleteCardsByNotInIds(List<Integer> cardIds) {
        if(!cardIds.isEmpty())
            cardDao.deleteCardsByNotInIds(cardIds);
    }

    /**
     * Purges only the ids that loadDeletedTranIds reports; a null or empty list does nothing.
     */
    private void deleteTransactions() {
        ArrayList<Integer> deletedTranIds = transactionDao.loadDeletedTranIds();
        if(!Utils.isEmpty(deletedTranIds)) {
            transactionDao.deleteTransactions(deletedTranIds);
        }
    }

    public int insertTransaction(InsertTransactionRequest insertTransactionRequest) {
        return transactionDao.insertTransaction(insertTransactionRequest);
    }

    public JoinedTransaction loadJoinedTransaction(int tranId) {
        return transactionDao.loadJoinedTransaction(tranId);
    }

    public ArrayList<JoinedTransaction> loadJoinedTransactions() {
        return transactionDao.loadJoinedTransactions();
    }

    public int loadTranId(String identifier) {
        return transactionDao.loadTranId(identifier);
    }

    public Transaction loadApplyAllTran(String keyword) {
        // A null or empty keyword returns null without touching the database.
        if(TextUtils.isEmpty(keyword)) return null;
        return transactionDao.loadApplyAllTran(keyword);
    }

    /**
     * When the request carries a start day, it is overwritten in place with the stored one
     * (default 1). The senders of the loaded rows then feed the owner map that Mapper uses.
     */
    public ArrayList<Transactions.Transaction> loadTransactions(com.galveno.visual_third.model.js.TransactionRequest transactionRequest) {
        if(transactionRequest.hasStartDay())
            transactionRequest.setStartDay(getStartDay());

        ArrayList<JoinedTransaction> joinedTransactions = transactionDao.loadJoinedTransactions(transactionRequest);
        List<SenderTransaction> senders = senderTransactionDao.loadSendersByIdentifiers(getIdentifiers(joinedTransactions));
        return Mapper.toJsTransactions(context, joinedTransactions, toOwnerMap(senders));
    }


    /**
     * Per identifier, the value becomes true once any sender equals the fixed package name, and a
     * stored true is never overwritten. Example: senders [other, fixed] for "A" store false and
     * then true. Senders [fixed, other] store true and skip the second.
     */
    private HashMap<String, Boolean> toOwnerMap(List<SenderTransaction> senders) {
        HashMap<String, Boolean> ownerMap = new HashMap<>();
        for(SenderTransaction sender: senders) {
            Boolean isOwner = ownerMap.get(sender.getIdentifier());
            if(isOwner == null || !isOwner)
                ownerMap.put(sender.getIdentifier(), "com.lge.lgpay".equals(sender.getSender()));
        }
        return ownerMap;
    }

    private List<String> getIdentifiers(ArrayList<JoinedTransaction> joinedTransactions) {
        ArrayList<String> identifiers = new ArrayList<>();
        for(JoinedTransaction tran: joinedTransactions) {
            // String concatenation turns the identifier into text, and a null identifier becomes
            // "null".
            identifiers.add(tran.getTransaction().getIdentifier() + "");
        }
        return identifiers;
    }

    /**
     * Applies the same start-day override as the JS variant but skips the sender lookup.
     */
    public ArrayList<com.galveno.visual_third.model.analysis.Transaction> loadAnalysisTransactions(com.galveno.visual_third.model.js.TransactionRequest transactionRequest) {
        if(transactionRequest.hasStartDay())
            transactionRequest.setStartDay(getStartDay());
        ArrayList<JoinedTransaction> joinedTransactions = transactionDao.loadJoinedTransactions(transactionRequest);
        return Mapper.toAnalysisTran(joinedTransactions);
    }

    /**
     * Loads by ids and applies no start-day override.
     */
    public ArrayList<Transactions.Transaction> loadTransactions(TransactionByIdsRequest transactionRequest) {
        ArrayList<JoinedTransaction> joinedTransactions = transactionDao.loadJoinedTransactions(transactionRequest);
        List<SenderTransaction> senders = senderTransactionDao.loadSendersByIdentifiers(getIdentifiers(joinedTransactions));
        return Mapper.toJsTransactions(context, joinedTransactions, toOwnerMap(senders));
    }


    private TransactionRequest loadNotSyncedTransactions() {
        final ArrayList<JoinedTransaction> joinedTransactions = transactionDao.loadNotSyncedTransactions();
        if(!joinedTransactions.isEmpty())
            return new TransactionRequest(Mapper.toApiTransactions(joinedTransactions));
        return null;
    }

    public ArrayList<Cards.Card> loadCards() {
        ArrayList<Card> cards = cardDao.loadCards();
        return Mapper.toJsCards(cards);
    }

    private void deleteCard() {
        cardDao.deleteAll();
    }

    private void insertCash() {
        cardDao.insertCash();
    }

    public ArrayList<CategoryInfo.ServerCategory> loadCategories() {
        ArrayList<Category> categories = categoryDao.loadCategories();
        return Mapper.toJsCategories(categories);
    }

    public Category loadCategory(String repCode) {
        return categoryDao.loadCategory(repCode);
    }


    public ArrayList<CategoryInfo.UserCategory> loadUserCategories() {
        ArrayList<UserCategory> userCategories = userCategoryDao.loadUserCategories();
        return Mapper.toJsUserCategories(userCategories);
    }


    public ArrayList<NotificationApp> loadNotiCatchedApps() {
        ArrayList<NotificationApp> notificationApps = notificationAppDao.findAll();
        if(notificationApps.isEmpty()) {
            notificationAppDao.insertNotificationApp(context);
        }
        return notificationAppDao.findAll();
    }

    /**
     * Marks only the identifiers that were in the uploaded request, so rows inserted while the
     * upload was in flight stay unsynced for the next run.
     */
    private void updateSyncedTransactions(TransactionRequest transactionRequest) {
        ArrayList<String> identifiers = new ArrayList<>();
        ArrayList<TransactionRequest.Transaction> transactions = transactionRequest.getTransactions();
        for(TransactionRequest.Transaction tran: transactions) {
            identifiers.add(tran.getIdentifier());
        }
        transactionDao.updateSyncedTransactions(identifiers);
    }

    public void updateTransaction(UpdateTransactionRequest updateTransactionRequest) {
        transactionDao.updateTransaction(updateTransactionRequest);
    }

    public void updateTransactionCards(ArrayList<MigrationCard> migrationCards) {
        for(MigrationCard card: migrationCards) {
            transactionDao.updateTransactionCard(card);
        }
    }

    /**
     * A result of -1 means no matching card, so one is inserted and its new id is returned.
     */
    public int loadCardId(String cardName, int cardType, int cardSubType) {
        Utils.LOGD("loadCardId","cardName"+cardName);
        int cardId = cardDao.getCardId(cardName, cardType, cardSubType);
        if(cardId == -1)
            cardId = cardDao.insert(cardName, cardType, cardSubType);
        return cardId;
    }


    /**
     * For each parsed transaction, the card id is resolved or created. A deposit maps to category
     * code "901010" and anything else to "101010". The sender is recorded before the transaction
     * is merged. The outer catch also covers a null list.
     */
    public void mergeTransactions(ArrayList<com.galveno.visual_third.model.parser.Transaction> transactions) {
        try {
            for (com.galveno.visual_third.model.parser.Transaction parsedTran : transactions) {
                // a transaction that fails is skipped; the others are still merged
                try {
                    int cardId = loadCardId(parsedTran.getCardName(), parsedTran.getParsedTransaction().cardType, parsedTran.getParsedTransaction().cardSubType);
                    parsedTran.setCardId(cardId);
                    String repCode = parsedTran.getParsedTransaction().dwType == galveno.parser.constants.Constants.DWType.DEPOSIT.ordinal() ? "901010" : "101010";
                    int userCateId = userCategoryDao.getCategoryId(repCode);
                    parsedTran.setUserCateId(userCateId);

                    senderTransactionDao.insert(parsedTran.getParsedTransaction().sender, parsedTran.getParsedTransaction().identifier);
                    transactionDao.mergeTransaction(parsedTran);
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    public void insertTransaction(SyncTransaction syncTransaction) {
        try {
            int cardId = loadCardId(syncTransaction.cardName, syncTransaction.cardType, syncTransaction.cardSubType);
            // Keeps the first two digits of a six-digit code; e.g. 901234/10000 = 90 gives
            // "901010".
            String repCode = (syncTransaction.categoryCode/10000)+"1010";
            int userCateId = userCategoryDao.getCategoryId(repCode);
            Utils.LOGD("sync","cardId: "+cardId);
            Utils.LOGD("sync","userCateId: "+userCateId);
            // The transaction and its sender are written only when both ids resolved. loadCardId
            // has already created the card, though, even if the category lookup returns -1.
            if (cardId != -1 && userCateId!= -1) {
                transactionDao.insertTransaction(syncTransaction, cardId, userCateId);
                senderTransactionDao.insert(syncTransaction.sender, syncTransaction.identifier);
            }
        } catch (Exception e) {}
    }

    public void updateTransactions(SearchCompanyResponse searchCompanyResponse) {
        try {
            // Each result's category rep code is mapped to a user category id before its
            // transaction is updated.
            for (SearchCompanyResponse.TranCompany tranCompany : searchCompanyResponse.getResults()) {
                // a result that fails is skipped; the others are still applied
                try {
                    int userCateId = userCategoryDao.getCategoryId(tranCompany.getCategory().getRepCode());
                    transactionDao.updateTransaction(tranCompany, userCateId);
                } catch(Exception e) {}
            }
        } catch(Exception e) {}
    }

    public void updateTransaction(SearchCompanyResponse.TranCompany tranCompany, boolean isAllApplied) {
        try {
            int userCateId = userCategoryDao.getCategoryId(tranCompany.getCategory().getRepCode());
            // With isAllApplied, every transaction matching the company's keyword is updated;
            // otherwise only the single matching transaction is.
            if (isAllApplied) {
                transactionDao.updateTransactionByKeyword(tranCompany, userCateId);
            } else {
                transactionDao.updateTransaction(tranCompany, userCateId);
            }
        } catch(Exception e) {}
    }

    public void saveStartDay(int startDay) {
        prefManager.saveIntValue("GALVENO_VISUAL_START_DAY", startDay);
    }

    /**
     * Defaults to day 1 when none is saved.
     */
    public int getStartDay() {
        return prefManager.loadIntValue("GALVENO_VISUAL_START_DAY", 1);
    }

    /**
     * Same as the three-argument form with sub type 0.
     */
    public int insertCard(String cardName, int cardType) {
        return cardDao.insert(cardName, cardType, 0);
    }

    public int insertCard(String cardName, int cardType, int subType) {
        return cardDao.insert(cardName, cardType, subType);
    }

    public boolean isDev() {
        // An unset qualifier also counts as "dev".
        return "dev".equals(prefManager.loadStringValue("GALVENO_VISUAL_QUALIFIER", "dev"));
    }

    public boolean shouldBulk() {
        // True until saveBulk runs; signOut clears the flag so it becomes true again.
        return !prefManager.isEnabled("GALVENO_VISUAL_BULK_EXECUTED_2", false);
    }

    public void saveBulk() {
        prefManager.saveBoolean("GALVENO_VISUAL_BULK_EXECUTED_2" ,true);
    }

    public String getAuthority() {
        // Falls back to the host application's package name.
        return prefManager.loadStringValue("GALVENO_VISUAL_AUTHORITY", context.getApplicationContext().getPackageName());
    }

    public String getAdType() {
        return prefManager.loadStringValue("GALVENO_VISUAL_AD_RATIO", "2:8");
    }

    public void setAppNoti(boolean isActive) {
        prefManager.saveBoolean("GALVENO_VISUAL_APP_NOTI", isActive);
    }

    public boolean isAppNoti() {
        // App notifications count as on until they are set otherwise.
        return prefManager.isEnabled("GALVENO_VISUAL_APP_NOTI", true);
    }

    public boolean isJoined() {
        // Joined means a non-empty access token; signOut writes "" and so ends it.
        return !TextUtils.isEmpty(secretKeyManager.getKey("GALVENO_VISUAL_ACCESS_TOKEN"));
    }

    /** Stores the server's categories, and a user category for each large code that has none. */
    public void mergeCategory(ArrayList<Category> categories) {
        for (Category category : categories) {
            categoryDao.merge(category);
            // The user category code is the large code followed by "1010", the same format
            // insertTransaction and mergeTransactions look up.
            userCategoryDao.insert(category.getLargeCode() + "1010", category.getLarge());
        }
    }

    /** Adds the server's report notifications that are missing; existing ones keep the user's settings. */
    public void mergeNotifications(ArrayList<VisualNotification> notifications) {
        for (VisualNotification notification : notifications) {
            notificationDao.insert(notification);
        }
    }

    public void mergeNotificationApps(ArrayList<NotificationPkgResponse.App> apps) {
        for (NotificationPkgResponse.App app : apps) {
            // Each app is merged by package name with its display name and priority.
            notificationAppDao.merge(app.getPackageName(), app.getAppName(), app.getPriority());
        }
    }
}
