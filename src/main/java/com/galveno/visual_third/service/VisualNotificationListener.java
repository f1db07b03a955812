/*
 * Receives each notification the system posts, drops those whose package is not in
 * VisualRepository's notification-app list, and turns the rest into an SMSRequest of package,
 * text, title and post time for SmsManager. All of the work, including the list lookup, runs on
 * the shared single-thread disk executor. Notifications are therefore handled one after another in
 * the order they arrive, and the system callback returns at once.
 */
package com.galveno.visual_third.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.galveno.visual_third.entity.NotificationApp;
import com.galveno.visual_third.parser.loader.SmsManager;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.sms.domain.dto.SMSRequest;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

/**
 * Hands each notification posted by an app of the notification-app list to the rule parser
 * (SmsManager.parsing), which saves what its rules match.
 */
public class VisualNotificationListener extends NotificationListenerService {
    private static final String TAG = VisualNotificationListener.class.getSimpleName();

    private final AppExecutors appExecutors = new AppExecutors();

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // SmsManager.parsing blocks until the rules are fetched and matched.
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The app list is read from VisualRepository again for each notification, so a
                // change to the list applies from the next notification on.
                if (!isCatchedApp(sbn.getPackageName())) return;
                Bundle extras = sbn.getNotification().extras;
                // This constructor takes the body text before the title; a missing text or title
                // becomes an empty string through text().
                SMSRequest request = new SMSRequest(sbn.getPackageName(),
                        text(extras.getCharSequence(Notification.EXTRA_TEXT)),
                        text(extras.getCharSequence(Notification.EXTRA_TITLE)),
                        sbn.getPostTime());
                Utils.LOGD(TAG, "parsing " + sbn.getPackageName());
                SmsManager.INSTANCE.parsing(getApplicationContext(), request);
            }
        });
    }

    private boolean isCatchedApp(String packageName) {
        for (NotificationApp app : RepositoryHolder.getInstance(getApplicationContext()).getVisualRepository().loadNotiCatchedApps()) {
            if (packageName.equals(app.getPackageName())) return true;
        }
        return false;
    }

    private static String text(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
