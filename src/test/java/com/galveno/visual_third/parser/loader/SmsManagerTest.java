/*
 * Checks that SmsManager.INSTANCE.parsing turns an app notification into an SMSResponse using
 * rules from the StubServer. It returns null when no rule matches or when the same notification
 * comes again. It sends each parsed notification to the server once, and the request and response
 * bodies stay out of the log. The last step stops the server to show that rules and status kept
 * from earlier calls still parse a new notification.
 */
package com.galveno.visual_third.parser.loader;

import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.sms.domain.dto.SMSRequest;
import com.galveno.visual_third.sms.domain.dto.SMSResponse;
import com.galveno.visual_third.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Notification parsing with the notification-rule server's rules (the listener's job). */
@RunWith(RobolectricTestRunner.class)
public class SmsManagerTest {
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
    public void parsesByServerRulesOnceAndSavesTheNotification() {
        SMSRequest baemin = new SMSRequest("com.sampleapp.delivery1",
                "[배달의민족] 주문번호 B1234 교촌치킨 역삼점 23,000원 결제완료", "주문이 접수되었습니다", 1000L);
        // out of debug mode, no request or response body reaches the log
        final List<String> logged = new ArrayList<>();
        // Collects every message written to the root java.util.logging logger during the first
        // parse, so the test can look for the order number.
        Handler log = new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger("").addHandler(log);
        SMSResponse first = SmsManager.INSTANCE.parsing(TestHost.context(), baemin);
        // Removed right after the call so later parsing is not captured and the handler does not
        // outlive the test.
        Logger.getLogger("").removeHandler(log);
        assertFalse(logged.toString().contains("B1234"));
        assertEquals("baeminOrder", first.getId());
        assertEquals("B1234", first.getBody().get("orderNo").getAsString());
        // The summary joins the shop name and the price with a hyphen.
        assertEquals("교촌치킨 역삼점-23,000", first.getBody().get("summary").getAsString());

        // no rule matches; the same message a second time
        assertNull(SmsManager.INSTANCE.parsing(TestHost.context(), new SMSRequest("com.sampleapp.delivery1",
                "[배달의민족] 리뷰를 남겨주세요", "주문", 3000L)));
        // Same request object as the first call, so this null shows a repeated notification is
        // refused.
        assertNull(SmsManager.INSTANCE.parsing(TestHost.context(), baemin));

        // Only the first parse reached the server; the unmatched and repeated notifications sent
        // nothing.
        assertEquals(1, server.notiParser.notifications.size());
        assertEquals("baeminOrder", server.notiParser.notifications.get(0).get("id").getAsString());
        assertEquals("23,000", server.notiParser.notifications.get(0).getAsJsonObject("body").get("price").getAsString());
        // The date sent is the request's own timestamp, 1000.
        assertEquals(1000L, server.notiParser.notifications.get(0).get("date").getAsLong());

        // the server is gone: the stored rules and status still parse a new message
        TestHost.stopServer();
        // A new order number and timestamp make this a different notification, so it is parsed,
        // not refused as a repeat.
        assertEquals("B5678", SmsManager.INSTANCE.parsing(TestHost.context(), new SMSRequest("com.sampleapp.delivery1",
                "[배달의민족] 주문번호 B5678 교촌치킨 역삼점 23,000원 결제완료", "주문이 접수되었습니다", 5000L)).getBody().get("orderNo").getAsString());
    }
}
