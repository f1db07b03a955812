/*
 * A WorkManager job that registers the RcsCatcher singleton each time it runs and then reports
 * success. On Android N and later it gives the catcher a device-protected storage context instead
 * of the ordinary one.
 */
package com.galveno.visual_third.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.os.BuildCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.galveno.visual_third.parser.catcher.rcs.RcsCatcher;

public class RcsWorker extends Worker {

    public static final String ARG_NOTI_ID = "GALVENO_ARG_NOTI_ID";
    public static final String ARG_ACTION = "ARG_ACTION";
    public static final String ARG_NOTI_TEST = "GALVENO_ARG_NOTI_TEST";

    public static final String ACTION_GALVENO_NOTIFICATION = "ACTION_GALVENO_NOTIFICATION_HANA";

    private Context mContext;

    public RcsWorker(@NonNull Context context,
                     @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = getContext(context);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Success is returned unconditionally, so WorkManager never retries this work. Only an
        // exception thrown from register() would end the run differently.
        RcsCatcher.getInstance(getContext(mContext)).register();

        return Result.success();
    }

    /**
     * Device-protected storage exists from API 24, and its context can reach storage that is
     * available before the user first unlocks the device. Older versions get the context
     * unchanged.
     */
    private Context getContext(Context context) {
        if (BuildCompat.isAtLeastN()) {
            return context.createDeviceProtectedStorageContext();
        }
        return context;
    }
}
