/*
 * Builds VisualNotificationListener as a Robolectric service and posts two notifications: one from
 * an app it does not list and one from a listed delivery app. The test then checks that the test
 * server's notification parser recorded only the listed one. setUp resets TestHost and starts the
 * server, and tearDown stops it again, so each test starts with an empty record list.
 */
package com.galveno.visual_third.service;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Posted notifications of the listed apps go to the notification-rule parser. */
@RunWith(RobolectricTestRunner.class)
public class VisualNotificationListenerTest {
    /**
     * Kept so the test can read the notifications the parser endpoint recorded.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void parsesListedAppsOnly() throws Exception {
        // before any resource sync the default list (delivery1, delivery2) is read; the rule server
        // also has rules for the unlisted shop app
        VisualNotificationListener listener = Robolectric.buildService(VisualNotificationListener.class).create().get();

        // Posted first; if the listener forwarded it, the count checked below would be 2.
        listener.onNotificationPosted(posted("com.sampleapp.shop", "결제", "동네마트 9,800원 결제완료"));
        listener.onNotificationPosted(posted("com.sampleapp.delivery1", "주문이 접수되었습니다",
                "[배달의민족] 주문번호 B1234 교촌치킨 역삼점 23,000원 결제완료"));

        // one background thread handles the posts in order
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.notiParser.notifications.isEmpty();
            }
        });
        // The wait above ends at the first record, so this pause lets any further forwarded post
        // arrive before the records are counted.
        Thread.sleep(300);
        assertEquals(1, server.notiParser.notifications.size());
        assertEquals("baeminOrder", server.notiParser.notifications.get(0).get("id").getAsString());
    }

    /**
     * Builds a StatusBarNotification carrying the title and text extras, using the package name as
     * both package and op package, id 1, the current user and the current time.
     */
    private static StatusBarNotification posted(String packageName, String title, String text) {
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
