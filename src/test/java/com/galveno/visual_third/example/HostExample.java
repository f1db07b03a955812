package com.galveno.visual_third.example;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galveno.visual_third.Constants;
import com.galveno.visual_third.R;
import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.VisualService;
import com.galveno.visual_third.VisualServiceImpl;
import com.galveno.visual_third.VisualUserInfo;
import com.galveno.visual_third.stub.device.MessageStoreProvider;
import com.galveno.visual_third.stub.server.StubServer;
import com.galveno.visual_third.ui.OnResultListener;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.web.VisualInterface;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK in its host: a host app (here under Robolectric) with a few payment SMS in its inbox
 * configures the SDK, signs the user up and opens the screen; this prints what the screen loads
 * and the transactions the page gets from the bridge. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.WebViewLog.class)
public class HostExample {

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void run() throws Exception {
        // the machine's part: the stand-in server and the phone's inbox
        TestHost.reset();
        StubServer server = TestHost.startServer();
        System.out.println("stand-in server: " + server.getBaseUrl());
        MessageStoreProvider inbox = MessageStoreProvider.install();
        sms(inbox, "15881688", 1, "KB국민카드(1234) 승인 홍*동 12,000원 일시불 %s 스타벅스 강남점 누적 120,000원");
        sms(inbox, "15881688", 3, "KB국민카드(1234) 승인 홍*동 8,000원 일시불 %s 맥도날드 역삼점");
        sms(inbox, "15991111", 5, "신한은행 %s 110-***-123 입금 500,000원 홍길동 잔액 1,000,000원");

        // the host app's part
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VisualService visual = VisualServiceImpl.getInstance(host);
        visual.saveSDKInfo("host-api-key", "dev", "galveno.provider");
        final int[] code = {-1};
        visual.signUp("000257", new VisualUserInfo(1990, Constants.UserSex.FEMALE), new OnResultListener() {
            @Override
            public void onResult(int resultCode, String msg) {
                code[0] = resultCode;
                System.out.println("sign-up: " + resultCode + " " + msg);
            }
        });
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != -1;
            }
        });
        visual.startVisual("");

        // Android's part: start the activity the SDK asked for
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        VisualWebActivity screen = Robolectric.buildActivity(VisualWebActivity.class, intent).setup().get();
        final String page = server.getBaseUrl() + "web/";
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHost.WebViewLog.urls.contains(page);
            }
        });
        for (String url : TestHost.WebViewLog.urls) {
            if (!url.startsWith("javascript:")) System.out.println("screen loaded: " + url);
        }

        // what the page asks the bridge for: this month's and last month's transactions
        Calendar now = Calendar.getInstance();
        VisualInterface.Repo repo = (VisualInterface.Repo) shadowOf((WebView) screen.findViewById(R.id.visual2_web_view))
                .getJavascriptInterface("visualRepo");
        repo.getTransactions("{\"year\":" + now.get(Calendar.YEAR) + ",\"month\":" + (now.get(Calendar.MONTH) + 1)
                + ",\"before\":1,\"callbackJS\":\"onTransactions\"}");
        String answer = awaitUrl("javascript:window.onTransactions(");
        JsonObject json = JsonParser.parseString(TestHost.unescape(answer.substring(answer.indexOf("('") + 2, answer.lastIndexOf("')")))).getAsJsonObject();
        System.out.println("visualRepo.getTransactions -> " + json.getAsJsonArray("transactions").size() + " transactions");
        for (JsonElement element : json.getAsJsonArray("transactions")) {
            JsonObject tran = element.getAsJsonObject();
            System.out.println("  " + tran.get("date").getAsString() + "  " + tran.get("cardName").getAsString() + "  "
                    + tran.get("keyword").getAsString() + "  " + tran.get("amount").getAsDouble()
                    + (tran.get("isExpense").getAsBoolean() ? " spent" : " received") + "  " + tran.get("largeName").getAsString());
        }
    }

    /** Adds an inbox SMS sent `daysAgo`, its text dated like a card company's ("MM/dd HH:mm"). */
    private static void sms(MessageStoreProvider inbox, String sender, int daysAgo, String body) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, -daysAgo);
        inbox.addSms(sender, String.format(body, new SimpleDateFormat("MM/dd HH:mm", Locale.US).format(at.getTime())), at.getTimeInMillis());
    }

    /** Waits until the web view has been asked to load a URL starting with prefix; returns it. */
    private static String awaitUrl(final String prefix) throws Exception {
        final String[] found = {null};
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String url : TestHost.WebViewLog.urls) {
                    if (url.startsWith(prefix)) found[0] = url;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
