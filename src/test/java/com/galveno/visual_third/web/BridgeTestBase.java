/*
 * Shared setup for the bridge tests: each test gets a reset TestHost, a running test server, and
 * the signed-up screen from TestHost.openSignedUpScreen with its WebView. Subclasses fetch a
 * bridge object by its JavaScript interface name and call it as the page would. They then read the
 * reply from the javascript: URLs the WebView logged, through answer or assertError.
 */
package com.galveno.visual_third.web;

import android.webkit.WebView;

import com.galveno.visual_third.R;
import com.galveno.visual_third.TestHost;
import com.galveno.visual_third.stub.server.StubServer;
import com.galveno.visual_third.ui.VisualWebActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the signed-up screen and reads the bridges' answers from the javascript: URLs it loads. */
@Config(shadows = TestHost.WebViewLog.class)
public abstract class BridgeTestBase {
    /**
     * The fields are package-private so subclasses in this package can use them directly.
     */
    StubServer server;
    VisualWebActivity activity;
    WebView webView;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        server = TestHost.startServer();
        activity = TestHost.openSignedUpScreen();
        webView = activity.findViewById(R.id.visual2_web_view);
        // Cleared after the screen opens, so calls made while it loaded cannot be taken for
        // answers.
        TestHost.WebViewLog.urls.clear();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * The cast is unchecked; a wrong type only fails when the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    <T> T bridge(String name) {
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** Waits for the page call window.<fn>(...), takes it off the list and returns its argument ("" when none). */
    String answer(String fn) throws Exception {
        final String prefix = "javascript:window." + fn + "(";
        final String[] found = {null};
        TestHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scan holds the list's lock, and the entry is removed just before returning,
                // so the loop never goes on over a changed list.
                synchronized (TestHost.WebViewLog.urls) {
                    for (String url : TestHost.WebViewLog.urls) {
                        if (url.startsWith(prefix)) {
                            found[0] = url;
                            // Removing the match means a second answer for the same function waits
                            // for the next call.
                            TestHost.WebViewLog.urls.remove(url);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Strips the prefix and the closing ");", e.g. "javascript:window.cb(5);" gives "5".
        String arg = found[0].substring(prefix.length(), found[0].length() - 2);
        // Unquoted arguments such as numbers, true or JSON objects come back as they are; a
        // single-quoted one loses its quotes and is unescaped.
        if (!arg.startsWith("'")) return arg;
        return TestHost.unescape(arg.substring(1, arg.length() - 1));
    }

    /** Waits for window.onError and checks that it names the bridge method. */
    void assertError(String funcName) throws Exception {
        String error = answer("onError");
        // The error text is the assertion message, so a failure shows what onError actually
        // carried.
        assertTrue(error, error.contains("\"funcName\":\"" + funcName + "\""));
    }

}
