/*
 * Runs when a report alarm fires. It checks the global switch and the row's own switch, works out
 * the report period as two yyyyMMddHHmmss strings, asks the repository for the spending sum over
 * that period and posts one notification per row id. The period is chosen by the row name, and the
 * look comes from values stored in PrefManager.
 */
package com.galveno.visual_third.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galveno.visual_third.Constants;
import com.galveno.visual_third.R;
import com.galveno.visual_third.entity.VisualNotification;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.util.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Shows the report notification of one NOTIFICATIONS row (daily: today's spending; weekly: last
 * week's; monthly: the last month from the start day), with the look the host set through
 * settingNotification (GALVENO_VISUAL_NOTI_ICON_RES / _CHANNEL / _COLOR). A tap opens the screen.
 */
public class VisualNotificationManager {

    private static final String TAG = VisualNotificationManager.class.getSimpleName();

    private static final String DEFAULT_CHANNEL = "GALVENO_VISUAL";

    private static VisualNotificationManager INSTANCE;

    private final Context context;

    private VisualNotificationManager(Context context) {
        this.context = context;
    }

    public static VisualNotificationManager getInstance(Context context) {
        synchronized (VisualNotificationManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new VisualNotificationManager(context.getApplicationContext());
            }
            return INSTANCE;
        }
    }

    public void showNotification(VisualNotification notification) {
        VisualRepository repository = RepositoryHolder.getInstance(context).getVisualRepository();
        // The row may have been turned off after its alarm was set.
        if (!repository.isAppNoti() || !repository.isActiveNoti(notification.getName())) {
            Utils.LOG(TAG, "showNotification off: " + notification.getName());
            return;
        }

        String name = notification.getName();
        Calendar day = today();
        String title;
        String from;
        String to;
        if (Constants.ReportAlarmType.WEEKLY.name().equalsIgnoreCase(name)) {
            // From last week's Monday up to this week's Monday.
            day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            // Worked cases: on Wednesday (4), (4+5)%7 = 2 days back reaches this Monday. On Monday
            // the step is 0, and on Sunday (1) it is 6 days back. The period ends at this Monday
            // midnight and starts at the Monday before.
            to = Utils.getStringDateAsYYYYMMddHHmmss(day);
            day.add(Calendar.DATE, -7);
            from = Utils.getStringDateAsYYYYMMddHHmmss(day);
            title = context.getString(R.string.noti_title_weekly);
        } else if (Constants.ReportAlarmType.MONTHLY.name().equalsIgnoreCase(name)) {
            // Built from the current year and month and the stored start day; range[0] and
            // range[1] are the start and end of the period.
            String[] range = Utils.getDateRangeAnalysis(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, 1, repository.getStartDay());
            from = range[0];
            to = range[1];
            title = context.getString(R.string.noti_title_monthly);
        } else {
            // Daily runs from today's midnight to the next midnight.
            from = Utils.getStringDateAsYYYYMMddHHmmss(day);
            day.add(Calendar.DATE, 1);
            to = Utils.getStringDateAsYYYYMMddHHmmss(day);
            title = context.getString(R.string.noti_title_daily);
        }
        show(notification, title, repository.getSum(from, to));
    }

    private void show(VisualNotification notification, String title, double sum) {
        PrefManager prefManager = PrefManager.getInstance(context);
        // A stored 0 means the host set no icon, so the SDK's own drawable is used. A colour of 0
        // is passed to setColor unchanged.
        int iconRes = prefManager.loadIntValue("GALVENO_VISUAL_NOTI_ICON_RES", 0);
        String channel = prefManager.loadStringValue("GALVENO_VISUAL_NOTI_CHANNEL", "");
        int color = prefManager.loadIntValue("GALVENO_VISUAL_NOTI_COLOR", 0);
        if (TextUtils.isEmpty(channel)) {
            channel = DEFAULT_CHANNEL;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. One is created the first time a channel id is seen and
        // reused afterwards, so its visible name stays the title of whichever report created it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channel) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channel, title, NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, VisualWebActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP closes
        // any activities above an existing VisualWebActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The row id as request code gives each report its own tap intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notification.getId(), intent, flags);

        // The pattern '#,##0' groups thousands and drops decimals using half-even rounding; for
        // example, 12345.5 shows as 12,346 and 12344.5 as 12,344.
        String text = context.getString(R.string.noti_text, new DecimalFormat("#,##0").format(sum));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(iconRes != 0 ? iconRes : R.drawable.ic_visual_noti)
                .setColor(color)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Notifying under the row id replaces a still-shown notification for the same report
        // instead of adding a second one.
        notificationManager.notify(notification.getId(), builder.build());
        Utils.LOG(TAG, "showNotification " + notification.getName() + ": " + text);
    }

    /**
     * Midnight at the start of the current day in the device's time zone.
     */
    private static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
