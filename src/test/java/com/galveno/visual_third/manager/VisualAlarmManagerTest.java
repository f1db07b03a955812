/*
 * Checks that VisualAlarmManager schedules one alarm per enabled report setting. It also checks
 * that AlarmService, run with that alarm's saved intent, posts the report notification and leaves
 * a fresh alarm scheduled. setUp resets the host and keeps the repository and the Robolectric
 * shadow of the alarm manager. setAlarms starts scheduling, and awaitAlarms polls the shadow until
 * the expected count appears, so the tests accept scheduling that completes after setAlarms
 * returns. Each test edits report settings in the repository before calling setAlarms, which reads
 * them.
 */
package com.galveno.visual_third.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.entity.VisualNotification;
import com.galveno.visual_third.model.js.InsertTransactionRequest;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.service.AlarmService;
import com.galveno.visual_third.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report alarms: scheduled for the enabled rows; the service shows the report and schedules again. */
@RunWith(RobolectricTestRunner.class)
public class VisualAlarmManagerTest {
    private Context context;
    private VisualRepository repository;
    private AlarmManager alarmManager;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestHost.reset();
        context = TestHost.context();
        repository = RepositoryHolder.getInstance(context).getVisualRepository();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The shadow records the alarms registered through the real AlarmManager, and the tests
        // read them back with getScheduledAlarms.
        alarms = shadowOf(alarmManager);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> setAlarms(int expected) throws Exception {
        VisualAlarmManager.getInstance(context).setAlarms();
        return awaitAlarms(expected);
    }

    /**
     * Waits until the shadow holds exactly expected alarms, then returns that list, so a surplus
     * alarm keeps the wait going instead of passing.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> awaitAlarms(final int expected) throws Exception {
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarms.getScheduledAlarms().size() == expected;
            }
        });
        return alarms.getScheduledAlarms();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) TestHost.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void enabledReportIsScheduledShownAndScheduledAgain() throws Exception {
        repository.setActiveNoti("daily", true);
        repository.updateNotiHour("daily", 8);
        // a 12,000 spending in cash today
        repository.insertTransaction(Utils.fromJson("{cateConfigId:1,cardId:1,lCode:10,mCode:10,isExpense:true,amount:12000,"
                + "keyword:'점심',date:'" + Utils.getYMD(Calendar.getInstance()) + "000100'}", InsertTransactionRequest.class));

        // The saved intent carries the report settings as a serialized VisualNotification under
        // the "data" key of the "bundle" extra, which is what AlarmService receives.
        ShadowAlarmManager.ScheduledAlarm alarm = setAlarms(1).get(0);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
        VisualNotification data = (VisualNotification) intent.getBundleExtra("bundle").getSerializable("data");
        assertEquals("daily", data.getName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger must fall on hour 8 and lie in the future, so when 8 o'clock has already
        // passed today the trigger has to be on a later day.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // the alarm goes off
        alarmManager.cancel(alarm.operation);
        // The fired alarm was cancelled first, so the single alarm awaited afterwards can only
        // come from the service scheduling again.
        Robolectric.buildIntentService(AlarmService.class, intent).create().handleIntent();

        assertEquals(1, notifications().size());
        assertEquals("오늘의 지출", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The 12000 from the inserted transaction comes back with a grouping comma and the won
        // suffix.
        assertEquals("12,000원을 썼어요.", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        awaitAlarms(1);
    }

    @Test
    public void reportTurnedOffLosesItsAlarmAndShowsNothing() throws Exception {
        repository.setActiveNoti("weekly", true);
        // The saved intent is kept so the alarm can be fired by hand after the report is turned
        // off.
        Intent intent = shadowOf(setAlarms(1).get(0).operation).getSavedIntent();

        repository.setActiveNoti("weekly", false);
        setAlarms(0);
        // The intent still names the weekly report, yet nothing may be posted, so the service's
        // decision does not rest on the intent alone.
        Robolectric.buildIntentService(AlarmService.class, intent).create().handleIntent();
        assertEquals(0, notifications().size());
    }
}
