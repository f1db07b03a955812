/*
 * Shows a notification delivered by an alarm intent and then re-arms the alarms. onHandleIntent
 * reads a VisualNotification serialized under "data" inside the "bundle" extra and passes it to
 * VisualNotificationManager. A missing bundle or notification is logged and skipped, and a null
 * intent is skipped silently. The finally block calls VisualAlarmManager.setAlarms on every path.
 */
package com.galveno.visual_third.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.galveno.visual_third.entity.VisualNotification;
import com.galveno.visual_third.manager.VisualAlarmManager;
import com.galveno.visual_third.manager.VisualNotificationManager;

import galveno.parser.core.ParserService;
import galveno.parser.util.LogUtil;

public class AlarmService extends IntentService {

    public static final String TAG = AlarmService.class.getSimpleName();

    public AlarmService(String name) {
        super(name);
    }
    /**
     * Android creates services through a no-argument constructor, so this one supplies the worker
     * thread name.
     */
    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        LogUtil.LOGI(TAG, "onHandleIntent", ParserService.mIsDebug);
        try {
            if (intent != null) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle != null) {
                    // A payload of another Serializable type throws ClassCastException here, which
                    // the catch below absorbs.
                    VisualNotification notification = (VisualNotification) bundle.getSerializable("data");

                    if (notification != null) {

                        VisualNotificationManager.getInstance(getApplicationContext()).showNotification(notification);

                    } else {
                        LogUtil.LOGI(TAG, "notification == null", ParserService.mIsDebug);
                    }

                } else {
                    LogUtil.LOGI(TAG, "bundle == null", ParserService.mIsDebug);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Always reschedule the alarms, even if showing the notification failed
            VisualAlarmManager.getInstance(getApplicationContext()).setAlarms();
        }

    }
}
