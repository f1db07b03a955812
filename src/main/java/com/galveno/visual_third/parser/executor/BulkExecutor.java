package com.galveno.visual_third.parser.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.galveno.visual_third.parser.loader.BulkLoader;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

/**
 * Runs one bulk parse at a time with a new BulkLoader and turns its Handler codes into
 * BulkCallback calls on the main thread: 10 finished, 11 progress ("now"/"total"), 13 restore
 * sync failed, 14 init sync failed; 12 and 17 (init, parsing starts) need nothing here.
 */
public class BulkExecutor {
    private static final String TAG = BulkExecutor.class.getSimpleName();

    private final Context mContext;
    private final AppExecutors appExecutors;
    @Nullable
    private BulkCallback callback;
    private boolean isRunning;

    public BulkExecutor(Context context) {
        mContext = context.getApplicationContext();
        appExecutors = new AppExecutors();
    }

    public void setCallback(@Nullable BulkCallback callback) {
        this.callback = callback;
    }

    public synchronized void start(final boolean isInit) {
        if (isRunning) {
            Utils.LOG(TAG, "already running");
            return;
        }
        isRunning = true;
        // Code 10 comes from onCompleted and from onError alike, so the loader marks an error here.
        final boolean[] hasError = {false};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Utils.LOG(TAG, "what: " + msg.what);
                switch (msg.what) {
                    case 10:
                        finish();
                        if (callback != null) callback.onBulkFinish(!hasError[0], isInit);
                        break;
                    case 11:
                        if (callback != null) callback.onProgress(msg.getData().getInt("now"), msg.getData().getInt("total"));
                        break;
                    case 13:
                        finish();
                        if (callback != null) callback.onBulkFinish(false, false);
                        break;
                    case 14:
                        finish();
                        if (callback != null) callback.onSyncError();
                        break;
                }
            }
        };
        final BulkLoader bulkLoader = new BulkLoader(mContext, handler) {
            @Override
            public void onError(int resultCode) {
                hasError[0] = true;
                super.onError(resultCode);
            }
        };
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                bulkLoader.doParsing(isInit);
            }
        });
    }

    private synchronized void finish() {
        isRunning = false;
    }
}
