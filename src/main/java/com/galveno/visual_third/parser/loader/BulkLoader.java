/*
 * Loads inbox SMS and RCS messages into one list sorted by date and hands it to a bulk parser,
 * after first restoring earlier transactions from a sync service. doParsing can initialize the
 * repository first, then runs syncParsingRule and then sync. sync inserts the remote transactions
 * on a worker thread and stores their latest past spent date in fromSmsDate, which getWhere uses
 * as the lower bound of both message queries. Once the messages are loaded,
 * parserService.parseBulk receives this object as its adapter, and parsed batches come back
 * through sendToServerTransactions. Progress and status reach the caller as what-codes on the
 * supplied Handler.
 */
package com.galveno.visual_third.parser.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.galveno.visual_third.Callback;
import com.galveno.visual_third.SyncListener;
import com.galveno.visual_third.SyncService;
import com.galveno.visual_third.model.api.SearchCompanyRequest;
import com.galveno.visual_third.model.api.SearchCompanyResponse;
import com.galveno.visual_third.model.parser.SyncData;
import com.galveno.visual_third.model.parser.SyncTransaction;
import com.galveno.visual_third.parser.SyncHolder;
import com.galveno.visual_third.parser.catcher.rcs.RcsParser;
import com.galveno.visual_third.util.Mapper;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import galveno.parser.BulkSmsAdapter;
import galveno.parser.OnNetworkResultListener;
import galveno.parser.constants.Constants;
import galveno.parser.model.SMS;
import galveno.parser.model.Transaction;

public class BulkLoader extends BaseLoader implements BulkSmsAdapter {

    private final static String TAG = BulkLoader.class.getSimpleName();
    private final static int BULK_MONTH = -3;
    /**
     * Latest spent date of the restored transactions, or 0 when nothing was restored. getWhere
     * uses it as the exclusive lower bound of the message date window.
     */
    private long fromSmsDate;
    /**
     * Set by cancelParseBulk; once it is true, sendToServerTransactions returns straight away.
     * Nothing in this class sets it back to false.
     */
    private boolean isCanceled;
    private Cursor mCursor;
    private final Handler mHandler;
    /**
     * Filled by loadAllSms and exposed to the parser through getSmsCount and getSmsAt.
     */
    private List<SMS> smsList = new ArrayList<>();

    /**
     * Sets the local flag first, then forwards the cancel to the parser service if one exists.
     */
    public void cancelParseBulk() {
        isCanceled = true;
        if (parserService != null) {
            parserService.cancelParseBulk();
        }
    }

    public BulkLoader(Context context, Handler handler) {
        super(context);
        mHandler = handler;
    }

    /**
     * With isInit the repository is initialized before parsing starts, from the initialize
     * callback. The flag is also passed on to decide the failure code (14 or 13) and whether codes
     * 12 and 17 are sent.
     */
    public void doParsing(boolean isInit) {
        if (isInit) {
            repository.initialize(new Callback<Boolean>() {
                @Override
                public void onDataLoaded(Boolean value) {
                    parsing(true);
                }
            });
        } else {
            parsing(false);
        }
    }

    private void parsing(final boolean isInit) {
        syncParsingRule(new Callback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean value) {
                sync(new Callback<Boolean>() {
                    @Override
                    public void onDataLoaded(@Nullable Boolean success) {
                        // Saved status: null (nothing to restore) becomes "none", true becomes
                        // "success" and false becomes "fail".
                        prefManager.saveStringValue("GALVENO_VISUAL_RESTORE_STATUS", success == null ? "none" : success ? "success" : "fail");

                        // Only an explicit false stops the run. Both null and true go on to load
                        // messages and parse.
                        if(success != null && !success) {
                            if(isInit) sendHandlerMsg(null, 14, 0);
                            else sendHandlerMsg(null, 13, 0);
                        } else {
                            if(isInit) {
                                mHandler.sendEmptyMessage(12);
                                mHandler.sendEmptyMessage(17);
                            }
                            // Messages are loaded before parseBulk receives this adapter, so the
                            // list is already full when the parser starts.
                            loadAllSms();
                            try {
                                parserService.parseBulk(BulkLoader.this);
                            } catch (Exception e) {
                                // If starting the bulk parse throws, onError sends code 10 and
                                // closes the cursor.
                                onError(1);
                            }
                        }
                    }
                });

            }
        });


    }

    private void loadAllSms() {
        smsList.addAll(getRCSs());
        smsList.addAll(getSMSs());
        // Sorts by date, oldest first. A pair where either date is null compares as equal. RCS
        // rows are added before SMS rows.
        Collections.sort(smsList, new Comparator<SMS>() {
            @Override
            public int compare(SMS o1, SMS o2) {
                if (o1.getSmsDate() != null && o2.getSmsDate() != null) {
                    return o1.getSmsDate().compareTo(o2.getSmsDate());
                }

                return 0;
            }
        });
    }

    /**
     * The callback gets true after the transactions are inserted, null when sync data is missing
     * or empty, and false on any failure. When no sync service is registered it gets true and
     * fromSmsDate stays 0.
     */
    private void sync(final Callback<Boolean> callback) {
        Utils.LOG("sync", "start");
        final SyncService syncService = SyncHolder.getInstance().getSyncService();
        if (syncService != null) {
            syncService.getSyncData(new SyncListener() {
                @Override
                public void onSuccess(final SyncData syncData) {
                    // The inserts run on a new thread, so on these paths the callback, and with it
                    // message loading and parseBulk, also runs on that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (syncData != null && !syncData.getTransactions().isEmpty()) {
                                    // Worked out before the inserts, so the later message queries
                                    // only return messages newer than the restored data.
                                    fromSmsDate = getLastSmsDate(syncData.getTransactions());

                                    List<SyncTransaction> transactions = syncData.getTransactions();
                                    int total = transactions.size();
                                    Utils.LOG("sync", "sync size: " + total);
                                    Utils.LOG("sync", "getLastSmsDate: " + fromSmsDate);
                                    int i = 0;
                                    for (SyncTransaction tran : transactions) {
                                        // Progress is sent before each insert, so now runs from 0
                                        // to total-1. For three transactions the updates are 0/3,
                                        // 1/3 and 2/3.
                                        sendProgress(i, total);
                                        repository.insertTransaction(tran);
                                        i++;
                                    }
                                    onResult(syncService, true);
                                    callback.onDataLoaded(true);
                                } else {
                                    // The service is still told the sync succeeded, but the
                                    // callback gets null, which is stored as "none".
                                    onResult(syncService, true);
                                    callback.onDataLoaded(null);
                                }
                            } catch (Exception e) {
                                Utils.LOG("sync", "error: " + e.toString());
                                onResult(syncService, false);
                                callback.onDataLoaded(false);
                            }
                        }
                    }).start();

                }

                @Override
                public void onError() {
                    Utils.LOG("sync", "onError");
                    onResult(syncService, false);
                    callback.onDataLoaded(false);
                }
            });
        } else {
            Utils.LOG("sync", "sync service is null");
            callback.onDataLoaded(true);
        }
    }

    /**
     * Posts to the main looper, so syncService.onResult always runs on the main thread, whichever
     * thread called this.
     */
    private void onResult(final SyncService syncService, final boolean isSuccess) {
        Handler mainHandler = new Handler(mContext.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utils.LOG("sync", "onResultl" + isSuccess);
                syncService.onResult(isSuccess);
            }
        });
    }

    /**
     * Returns the latest spent date that is not in the future. For example, with dates 100, 500
     * and one after now, it returns 500. It returns 0 when no date qualifies or the list is empty.
     */
    private long getLastSmsDate(List<SyncTransaction> transactions) {
        long lastDate = 0;
        long current = (new Date()).getTime();

        for (SyncTransaction tran: transactions) {
            long spentDate = Utils.toTime(tran.spentDate);
            if (spentDate <= current && spentDate > lastDate) lastDate = spentDate;
        }

        return lastDate;
    }

    private long getToSmsDate() {
        // Upper bound of the window: the stored first-SMS date, or else the sign-up time, or else
        // the current time.
        long firstSmsDate = prefManager.loadLongValue("GALVENO_VISUAL_FIRST_SMS_DATE", prefManager.loadLongValue("GALVENO_VISUAL_SIGN_UP_TIME", Calendar.getInstance().getTimeInMillis()));
        return firstSmsDate;
    }

    private void initCursor() {
        try {
            Uri uri = Uri.parse("content://sms/inbox");
            mCursor = mContext.getContentResolver().query(uri, null, getWhere(), null, "date asc");
            if (mCursor != null) mCursor.moveToFirst();
        } catch (Exception e) {
            onError(1);
        }
    }

    private long getFromTime(long toTime) {
        // Returns fromSmsDate, so the lower bound is 0 when sync restored nothing.
        if(fromSmsDate != 0) return fromSmsDate;
        else {
            return 0;
        }
    }

    /**
     * Both bounds are exclusive and in epoch milliseconds. For example, from 1000 and to 5000 give
     * "date > 1000 and date < 5000". The preferences are read again on every call, and the same
     * clause is used for the RCS and SMS queries.
     */
    private String getWhere() {
        long toTime = getToSmsDate();
        long fromTime = getFromTime(toTime);

        Utils.LOG(TAG, "BulkTime" + " " + "fromDate: " + Utils.getConvertedDate(fromTime));
        Utils.LOG(TAG, "BulkTime" + " " + "toDate: " + Utils.getConvertedDate(toTime));

        return "date > " + fromTime + " and date < " + toTime;
    }

    public int getSmsCount() {
        return smsList.size();
    }

    public SMS getSmsAt(int n) {
        return smsList.get(n);
    }

    /**
     * Builds an SMS from mCursor's current row, then moves the cursor forward. Returns null when
     * there is no cursor. The address fills both sender fields.
     */
    private SMS getSMS() {
        SMS sms = null;
        if (mCursor != null) {
            sms = new SMS(
                    mCursor.getInt(mCursor.getColumnIndex("_id")),
                    mCursor.getString(mCursor.getColumnIndex("body")),
                    mCursor.getString(mCursor.getColumnIndex("address")),
                    mCursor.getString(mCursor.getColumnIndex("address")),
                    Utils.getConvertedDate(mCursor.getLong(mCursor.getColumnIndex("date"))),
                    Constants.SMSType.SMS.ordinal()
            );
            mCursor.moveToNext();
        }
        return sms;
    }

    /**
     * Reads RCS messages through the same date window, oldest first. An SQLiteException is caught
     * and gives an empty or partial list. The cursor is always closed in finally.
     */
    private List<SMS> getRCSs() {
        List<SMS> results = new ArrayList<>();

        final String RCS_READ_IM_URI = "content://im/rcs_read_im";


        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(
                    Uri.parse(RCS_READ_IM_URI),
                    null,
                    getWhere(),
                    null,
                    "date asc");

            if (c != null && c.moveToFirst()) {
                for (; !c.isAfterLast(); c.moveToNext()) {
                    SMS sms = toSMS(c);
                    if(sms != null) results.add(sms);
                }
            }
        } catch (SQLiteException ex) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    /**
     * The stored body goes through RcsParser.getDisplayText to get the visible text. A row with a
     * zero id, an empty address, a zero date or empty text returns null, and the caller skips it.
     * Rows that pass are tagged with the plain SMS type.
     */
    private SMS toSMS(Cursor c) {
        int id = c.getInt(c.getColumnIndex("_id"));
        String address = c.getString(c.getColumnIndex("address"));
        long date = c.getLong(c.getColumnIndex("date"));
        String bodyJson = c.getString(c.getColumnIndex("body"));
        String fullSMS = RcsParser.getDisplayText(bodyJson);

        Log.i("RCS", "id" + id);
        Log.i("RCS", "address" + address);
        Log.i("RCS", "date" + date);
        Log.i("RCS", "bodyJson" + bodyJson);
        Log.i("RCS", "fullSMS" + fullSMS);

        if(id == 0 || TextUtils.isEmpty(address) || date == 0 || TextUtils.isEmpty(fullSMS)) return null;
        return new SMS(id, fullSMS, address, address, Utils.getConvertedDate(date), Constants.SMSType.SMS.ordinal());
    }

    /**
     * Reads inbox SMS rows through the same window. Unlike the RCS path, no row is filtered out. A
     * caught SQLiteException gives whatever rows were read so far.
     */
    private List<SMS> getSMSs() {
        List<SMS> results = new ArrayList<>();
        Cursor c = null;
        Uri uri;
        try {
            uri = Uri.parse("content://sms/inbox");

            c = mContext.getContentResolver().query(uri, null, getWhere(), null, "date asc");
            if (c != null && c.moveToFirst()) {
                for (; !c.isAfterLast(); c.moveToNext()) {
                    SMS sms = new SMS(
                            c.getInt(c.getColumnIndex("_id")),
                            c.getString(c.getColumnIndex("body")),
                            c.getString(c.getColumnIndex("address")),
                            c.getString(c.getColumnIndex("address")),
                            Utils.getConvertedDate(c.getLong(c.getColumnIndex("date"))),
                            Constants.SMSType.SMS.ordinal()
                    );
                    results.add(sms);
                }
            }
        } catch (SQLiteException ex) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return results;
    }



    /**
     * Passes the parser's progress on as code 11, the same way sync reports insert progress.
     */
    public void onProgress(int now, int total) {
        sendProgress(now, total);
    }

    private boolean hasSync() {
        return fromSmsDate != 0;
    }

    /**
     * Sends the bundle keys "now" and "total" with what-code 11 and arg1 set to 0.
     */
    private void sendProgress(int now, int total) {
        Bundle bundle = new Bundle();
        bundle.putInt("now", now);
        bundle.putInt("total", total);
        sendHandlerMsg(bundle, 11, 0);
    }

	/**
	 * Returns without calling the callback once canceled. The list is capped to its first 30
	 * entries by copying into a new list. The batch is then mapped, given a currency and merged
	 * into the repository. Mapped entries that can be searched are looked up, and the repository
	 * is updated from the response. syncTransactions reports to the callback. Any exception
	 * reports true to the callback instead.
	 */
	public void sendToServerTransactions(ArrayList<Transaction> parsedTransactions, OnNetworkResultListener callback) {
		try {
		    if(isCanceled) return;
			// restrict size 30
			if (parsedTransactions.size() > 30) parsedTransactions = new ArrayList<>(parsedTransactions.subList(0, 30));
			ArrayList<com.galveno.visual_third.model.parser.Transaction> transactions = Mapper.toParserTransactions(parsedTransactions);
            setCurrency(transactions);
			repository.mergeTransactions(transactions);
			ArrayList<SearchCompanyRequest.Transaction> searchTransactions = Mapper.toSearchTransaction(transactions);
			if (!Utils.isEmpty(searchTransactions)) {
				SearchCompanyResponse response = repository.searchCompany(new SearchCompanyRequest(searchTransactions));
				if (response != null) repository.updateTransactions(response);
			}
            repository.syncTransactions(callback);
        } catch (Exception e) {
			callback.onResult(true);
        }
	}

    @Override
    public void onCompleted() {
        Utils.LOG("BulkHandler onCompleted", "");
        // Code 10 is sent on both completion and error. saveBulk runs only on completion.
        sendHandlerMsg(null, 10, 0);
        if(repository != null) repository.saveBulk();
        if (mCursor != null) mCursor.close();
    }

    @Override
    public void onError(int resultCode) {
        Utils.LOG("BulkHandler onError", "");
        sendHandlerMsg(null, 10, 0);
        if (mCursor != null) mCursor.close();
    }

    /**
     * Takes the message from the handler's pool. Nothing is sent when no handler was supplied.
     */
    private void sendHandlerMsg(Bundle data, int what, int arg1) {
        if (mHandler != null) {
            Message hMsg = mHandler.obtainMessage();
            if (data != null) hMsg.setData(data);
            hMsg.what = what;
            hMsg.arg1 = arg1;
            mHandler.sendMessage(hMsg);
        }
    }


}
