/*
 * A process-wide singleton that, once registered, observes the RCS content URI and on each change
 * loads the rows above the last seen id on a disk worker thread. Parsed payments then pass through
 * currency conversion, a merge into storage, a company search whose failure is only logged, a
 * sync, and finally one received notice per transaction. lastId is set from every existing row at
 * registration, so messages present before then are never parsed.
 */
package com.galveno.visual_third.parser.catcher.rcs;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.galveno.visual_third.manager.sms.SmsLoader;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.parser.Transaction;
import com.galveno.visual_third.parser.loader.BaseLoader;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;

import galveno.parser.model.SMS;

/**
 * Watches the RCS store for new messages while the process lives: each new payment message is
 * parsed, stored, searched and synced like a bulk batch, and announced with
 * VisualRepository.onTransactionReceived.
 */
public class RcsCatcher extends BaseLoader {
    private static final String TAG = RcsCatcher.class.getSimpleName();

    private static RcsCatcher mInstance;

    private final AppExecutors appExecutors = new AppExecutors();
    private final SmsLoader smsLoader;
    private boolean isRegistered;
    /** The highest RCS row id seen; only rows above it are new. */
    private int lastId;

    /**
     * Only the application context is kept, so a screen passed in is not held alive by the
     * singleton.
     */
    public static RcsCatcher getInstance(Context context) {
        synchronized (RcsCatcher.class) {
            if (mInstance == null) {
                mInstance = new RcsCatcher(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private RcsCatcher(Context context) {
        super(context);
        smsLoader = new SmsLoader(context);
    }

    /** Starts watching once; later calls do nothing. */
    public synchronized void register() {
        // The check and flag are set under the object lock, so repeated calls cannot register a
        // second observer.
        if (isRegistered) return;
        isRegistered = true;
        // Loading from id 0 and keeping the maximum marks every message already present as seen;
        // e.g. rows 3, 7 and 5 leave lastId at 7.
        for (SMS sms : smsLoader.loadRcs(0)) {
            lastId = Math.max(lastId, sms.getId());
        }
        // The observer is called on the main looper, so onChange only hands the work to the disk
        // executor; passing true also reports changes to URIs below RCS_URI.
        mContext.getContentResolver().registerContentObserver(SmsLoader.RCS_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        appExecutors.diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                catchNewMessages();
                            }
                        });
                    }
                });
        Utils.LOG(TAG, "registered, last id " + lastId);
    }

    /**
     * lastId moves past each loaded row before it is parsed, so a row the parser returns null for
     * is not loaded again on the next change.
     */
    private void catchNewMessages() {
        ArrayList<galveno.parser.model.Transaction> parsed = new ArrayList<>();
        for (SMS sms : smsLoader.loadRcs(lastId)) {
            lastId = Math.max(lastId, sms.getId());
            galveno.parser.model.Transaction transaction = parserService.parse(sms);
            if (transaction != null) parsed.add(transaction);
        }
        // Changes that bring no parseable payment stop here, before any storage, search or sync.
        if (parsed.isEmpty()) return;

        ArrayList<Transaction> transactions = Mapper.toParserTransactions(parsed);
        // Conversion comes before the merge so the transactions handed to mergeTransactions
        // already carry the home-currency amounts.
        setCurrency(transactions);
        repository.mergeTransactions(transactions);
        // The company search is best-effort: any exception is logged and the sync and notices
        // below still run.
        try {
            ArrayList<SearchCompanyRequest.Transaction> searchTransactions = Mapper.toSearchTransaction(transactions);
            if (!Utils.isEmpty(searchTransactions)) {
                SearchCompanyResponse response = repository.searchCompany(new SearchCompanyRequest(searchTransactions));
                if (response != null) repository.updateTransactions(response);
            }
        } catch (Exception e) {
            Utils.LOG(TAG, "search " + e);
        }
        repository.syncTransactions(null);
        // Each transaction's stored id is looked up by its parser identifier only after the merge,
        // so the notice can name the stored row.
        for (Transaction transaction : transactions) {
            repository.onTransactionReceived(repository.loadTranId(transaction.getParsedTransaction().identifier));
        }
    }
}
