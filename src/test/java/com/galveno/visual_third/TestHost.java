package com.galveno.visual_third;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.stub.server.StubServer;
import com.galveno.visual_third.ui.OnResultListener;
import com.galveno.visual_third.ui.VisualWebActivity;

import galveno.parser.OnNetworkResultListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side under Robolectric, shared by the tests: the stand-in server, WorkManager's
 * initialisation (Android's startup provider does it on a device), and a clean slate of the SDK's
 * process-wide singletons between tests (each test gets a new Application).
 */
public final class TestHost {
    /** Keeps the answer of an OnNetworkResultListener; await() waits for it. */
    public static class NetworkResult implements OnNetworkResultListener {
        private volatile Boolean result;

        @Override
        public void onResult(boolean isSuccess) {
            result = isSuccess;
        }

        public boolean await() throws Exception {
            TestHost.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result != null;
                }
            });
            return result;
        }
    }

    /** Records every address the screen's web view is asked to load, scripts included. */
    @Implements(WebView.class)
    public static class WebViewLog extends ShadowWebView {
        public static final List<String> urls = new CopyOnWriteArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    private static StubServer server;

    private TestHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a fresh stand-in server on a free port and points the SDK at it. */
    public static StubServer startServer() throws Exception {
        stopServer();
        server = StubServer.start(0);
        System.setProperty("visual.server", server.getBaseUrl());
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
        System.clearProperty("visual.server");
    }

    /** Clears the SDK's singletons and initialises WorkManager for the new Application. */
    public static void reset() {
        File classes = new File("target/classes");
        clearStatics(classes, new File(classes, "com/galveno/visual_third"));
        clearStatics(classes, new File(classes, "galveno/parser"));
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(context(), new Configuration.Builder().build());
    }

    private static void clearStatics(File base, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                clearStatics(base, file);
                continue;
            }
            String path = file.getPath();
            if (!path.endsWith(".class")) continue;
            String name = path.substring(base.getPath().length() + 1, path.length() - 6).replace(File.separatorChar, '.');
            try {
                Class<?> type = Class.forName(name, false, TestHost.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType().isPrimitive()) continue;
                    String fieldType = field.getType().getName();
                    if (fieldType.startsWith("com.galveno.visual_third") || fieldType.startsWith("galveno.parser")
                            || fieldType.equals(type.getName())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Throwable ignored) {
                // classes that cannot load in this sandbox hold no state
            }
        }
    }

    /**
     * Signs up as a host does (against the stand-in server), marks the first parse as done and opens
     * the screen; returns once the page is loaded.
     */
    public static VisualWebActivity openSignedUpScreen() throws Exception {
        signUp();
        RepositoryHolder.getInstance(context()).getVisualRepository().saveBulk();
        final VisualWebActivity activity = Robolectric.buildActivity(VisualWebActivity.class,
                new Intent(context(), VisualWebActivity.class)).setup().get();
        final String webUrl = PrefManager.getInstance(context()).loadStringValue("GALVENO_VISUAL_WEB_URL", "");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = shadowOf((WebView) activity.findViewById(R.id.visual2_web_view)).getLastLoadedUrl();
                return url != null && url.startsWith(webUrl);
            }
        });
        return activity;
    }

    /** saveSDKInfo and sign-up through VisualRepository against the stand-in server; returns the result code. */
    public static int signUp() throws Exception {
        VisualRepository repository = RepositoryHolder.getInstance(context()).getVisualRepository();
        repository.saveSDKInfo("test-api-key", "dev", "galveno.provider");
        final int[] code = {-1};
        repository.signUp("user-1", new VisualUserInfo(1990, Constants.UserSex.FEMALE), new OnResultListener() {
            @Override
            public void onResult(int resultCode, String msg) {
                code[0] = resultCode;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code[0] != -1;
            }
        });
        return code[0];
    }

    /** Runs the main looper and waits (up to 20 s) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Undoes the bridge's \\uXXXX escaping of an answer, as the page's JavaScript does. */
    public static String unescape(String escaped) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(escaped);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
