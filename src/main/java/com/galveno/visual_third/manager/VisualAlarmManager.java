/*
 * Computes each row's next firing time from its hour, its name and the stored start day. All
 * scheduling runs on a background thread.
 */
package com.galveno.visual_third.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galveno.visual_third.Constants;
import com.galveno.visual_third.entity.VisualNotification;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.service.AlarmService;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

import java.util.Calendar;

/**
 * Schedules the report notifications (daily / weekly / monthly rows of NOTIFICATIONS): each one
 * that is on gets an alarm at its hour that starts AlarmService with the row under "bundle" →
 * "data"; each one that is off has its alarm cancelled. AlarmService calls setAlarms again after
 * each report, so every alarm is set one occurrence ahead.
 */
public class VisualAlarmManager {

    private static final String TAG = VisualAlarmManager.class.getSimpleName();

    /**
     * Singleton that holds the application context, which is used later for the alarm service and
     * the PendingIntents.
     */
    private static VisualAlarmManager INSTANCE;

    private final Context context;

    private final AppExecutors appExecutors;

    private VisualAlarmManager(Context context) {
        this.context = context;
        this.appExecutors = new AppExecutors();
    }

    public static VisualAlarmManager getInstance(Context context) {
        synchronized (VisualAlarmManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new VisualAlarmManager(context.getApplicationContext());
            }
            return INSTANCE;
        }
    }

    /**
     * Runs on the disk executor because it reads the repository. Any exception is logged and ends
     * the pass, so rows after a failing one keep the alarms they had.
     */
    public void setAlarms() {
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VisualRepository repository = RepositoryHolder.getInstance(context).getVisualRepository();
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    for (VisualNotification notification : repository.loadNotifications()) {
                        // Built for both branches because cancel matches by request code and
                        // intent, not by extras. An off row therefore cancels the alarm set
                        // earlier for the same id.
                        PendingIntent pendingIntent = createPendingIntent(notification);
                        if (repository.isActiveNoti(notification.getName())) {
                            long time = nextTime(notification, repository.getStartDay());
                            // set() schedules a single alarm that newer Android may deliver late.
                            // Only the next occurrence is ever scheduled.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            Utils.LOG(TAG, "setAlarms " + notification.getName() + " at " + Utils.getConvertedDate(time));
                        } else {
                            alarmManager.cancel(pendingIntent);
                        }
                    }
                } catch (Exception e) {
                    Utils.LOG(TAG, "setAlarms: " + e.toString());
                }
            }
        });
    }

    private PendingIntent createPendingIntent(VisualNotification notification) {
        Bundle bundle = new Bundle();
        // VisualNotification is Serializable, so the whole row travels in the intent as it was
        // when the alarm was set.
        bundle.putSerializable("data", notification);
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("bundle", bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so re-arming
        // carries the current row. FLAG_IMMUTABLE exists from API 23 and is required when
        // targeting API 31 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The row id is the request code, so rows with different ids get separate alarms.
        return PendingIntent.getService(context, notification.getId(), intent, flags);
    }

    /**
     * The next time at the row's hour: every day for daily, on Monday for weekly, and on the start
     * day of the month (GALVENO_VISUAL_START_DAY) for monthly.
     */
    private long nextTime(VisualNotification notification, int startDay) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, notification.getHour());
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        String name = notification.getName();
        if (Constants.ReportAlarmType.WEEKLY.name().equalsIgnoreCase(name)) {
            // Days forward to Monday (Calendar.MONDAY = 2).
            time.add(Calendar.DATE, (Calendar.MONDAY - time.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            // Worked cases: from Wednesday (4), (2-4+7)%7 = 5 days forward. On Monday the offset
            // is 0, which gives today if the hour is still ahead and next Monday otherwise.
            if (!time.after(now)) {
                time.add(Calendar.DATE, 7);
            }
        } else if (Constants.ReportAlarmType.MONTHLY.name().equalsIgnoreCase(name)) {
            // Clamps the start day to the month length; for example, start day 31 in a 30-day
            // month fires on the 30th.
            time.set(Calendar.DATE, Math.min(startDay, time.getActualMaximum(Calendar.DATE)));
            if (!time.after(now)) {
                // Moving to day 1 before adding a month keeps the step inside the next month. The
                // start day is then clamped to that month's length.
                time.set(Calendar.DATE, 1);
                time.add(Calendar.MONTH, 1);
                time.set(Calendar.DATE, Math.min(startDay, time.getActualMaximum(Calendar.DATE)));
            }
        } else if (!time.after(now)) {
            time.add(Calendar.DATE, 1);
        }
        return time.getTimeInMillis();
    }
}
