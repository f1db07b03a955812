/*
 * Hosts a retained WebView page and exposes five JavaScript bridge objects to it, acting as their
 * ViewContractor for native actions such as pickers, popups, the notification-access dialog,
 * refresh and finish. When the view is created with no stored UID, it shows a sign-up overlay over
 * an intro page. When a UID is stored, it syncs resources, sets alarms, opens an optional path
 * popup and loads the base URL. Sign-up runs on a background thread and then, on the UI thread,
 * either shows the error view or runs a one-time bulk parse before loading the page. Back presses
 * go to the page once it has reported loaded, and otherwise to the host's OnFragBackListener.
 */
package com.galveno.visual_third.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveno.visual_third.Callback;
import com.galveno.visual_third.R;
import com.galveno.visual_third.VisualServiceImpl;
import com.galveno.visual_third.analysis.AnalysisServiceImpl;
import com.galveno.visual_third.api.VisualApi;
import com.galveno.visual_third.manager.AnswerManager;
import com.galveno.visual_third.manager.PrefManager;
import com.galveno.visual_third.manager.ResourceManager;
import com.galveno.visual_third.manager.VisualAlarmManager;
import com.galveno.visual_third.manager.bulk.BulkParsingManager;
import com.galveno.visual_third.manager.bulk.BulkParsingManagerImpl;
import com.galveno.visual_third.model.api.SignUpRequest;
import com.galveno.visual_third.model.api.SignUpResponse;
import com.galveno.visual_third.model.js.DateRequest;
import com.galveno.visual_third.model.js.LogRequest;
import com.galveno.visual_third.model.js.TimeRequest;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.FontUtil;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.WebViewHelper;
import com.galveno.visual_third.util.permission.PermissionUtil;
import com.galveno.visual_third.web.ErrorImpl;
import com.galveno.visual_third.web.LogImpl;
import com.galveno.visual_third.web.RepoImpl;
import com.galveno.visual_third.web.SystemImpl;
import com.galveno.visual_third.web.UiImpl;
import com.galveno.visual_third.web.ViewContractor;
import com.galveno.visual_third.web.VisualInterface;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import galveno.parser.core.ParserService;
import galveno.parser.util.LogUtil;

public class VisualActivityFragment extends Fragment implements TimePickerFragment.Callback, DatePickerFragment.Callback, ViewContractor, NotificationDialogFragment.Callback, PermissionUtil.PermissionCallbacks {

    /**
     * The tag is taken from VisualServiceImpl's class name, so this fragment's log lines carry
     * that name.
     */
    public static final String TAG = VisualServiceImpl.class.getSimpleName();
    public static final String ARG_UID = "UID";
    public static final String ARG_PATH = "PATH";

    public static final int FINISH = 10;
    public static final int PROGRESS = 11;

    /**
     * Request code for the notification listener settings screen, matched in onActivityResult.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 10;

    private ResourceManager resourceManager;
    private PrefManager prefManager;
    private VisualRepository repository;
    private VisualApi api;
    private WebView webview;
    /**
     * URL of the last page load that failed. It stays null until onReceivedError runs, and retry
     * treats null as a failed sign-up.
     */
    private String mFailingUrl;

    private VisualAlarmManager alarmManager;

    private VisualInterface.Repo repoInterface;
    private VisualInterface.UI uiInterface;
    private VisualInterface.System systemInterface;
    private VisualInterface.Error errorInterface;
    private VisualInterface.Log logInterface;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true only after the page calls onPageLoaded. loadUrl and loadErrorUrl reset it, and
     * it decides whether back goes to the page or to the host.
     */
    private boolean isPageLoaded;

    public interface OnFragBackListener {
        void onFragBackPressed();
    }

    private OnFragBackListener listener;

    private FrameLayout bulkContainer;
    private ProgressBar progressBar;

    private String uid;
    private String path;

    private BulkParsingManager bulkParsingManager;
    private FrameLayout errorView;
    /**
     * Set by onReceivedError and cleared at the following onPageFinished, so the error view
     * survives the finish event of the load that failed.
     */
    private boolean isError;

    /**
     * uid and path travel in the arguments Bundle, which survives recreation. onCreate reads them
     * back, with empty strings as defaults.
     */
    public static VisualActivityFragment newInstance(String uid, String path) {
        VisualActivityFragment fragment = new VisualActivityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UID, uid);
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields (uid, path, managers) survive configuration changes and only
        // the view is rebuilt. This is why path is cleared once the popup opens.
        setRetainInstance(true);

        // Without arguments, uid and path stay null, and signUp then builds its request with a
        // null uid.
        if (getArguments() != null) {
            uid = getArguments().getString(ARG_UID, "");
            path = getArguments().getString(ARG_PATH, "");
        }

        LogUtil.LOGI(TAG, "Params(UID)"+uid, ParserService.mIsDebug);
        LogUtil.LOGI(TAG, "Params(path)"+path, ParserService.mIsDebug);

        api = VisualApi.getInstance(getActivity());
        prefManager = PrefManager.getInstance(getActivity());
        resourceManager = ResourceManager.getInstance(api, prefManager);
        repository = VisualRepository.getInstance(getActivity());
        alarmManager = VisualAlarmManager.getInstance(getActivity());

        // AnswerManager is initialised and a key metric for this screen is recorded on every
        // creation.
        AnswerManager.initFabric(getActivity());
        AnswerManager.onKeyMetric(new LogRequest("VisualActivityFragment"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visual_web, container, false);
        FontUtil.setAllTextView(v);
        return v;
    }

    /**
     * The lint warning for addJavascriptInterface is suppressed. Any page loaded in this WebView
     * can call the bridge objects' exposed methods.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception during setup finishes the host activity instead of leaving a half-built
        // screen.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);

            errorView = (FrameLayout) view.findViewById(R.id.error_container);
            errorView.setVisibility(View.GONE);
            view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });

            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            // Pull-to-refresh stays off until the page calls setRefreshEnabled(true), and
            // loadErrorUrl turns it off again.
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPopupRed, R.color.colorPopupRed, R.color.colorPopupRed);
            // A pull reloads the current page. The spinner is stopped at once because
            // onPageStarted shows the progress bar for the new load.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    webview.reload();
                }
            });

            webview = (WebView)view.findViewById(R.id.visual_web_view);
            webview.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWebView));
            // A fixed 100 percent text zoom keeps page text from scaling with the system font
            // size.
            webview.getSettings().setTextZoom(100);

            // errorInterface is built first because each of the other bridges takes it. Every
            // bridge gets this fragment as its ViewContractor.
            errorInterface = new ErrorImpl(getActivity(), this, webview);
            logInterface = new LogImpl(getActivity(), this, webview, errorInterface);
            repoInterface = new RepoImpl(getActivity(), this, webview, errorInterface, VisualRepository.getInstance(getActivity()), api, new AnalysisServiceImpl(getActivity(), prefManager.loadStringValue("GALVENO_QUALIFIER", "dev")), alarmManager);
            uiInterface = new UiImpl(getActivity(), this, webview, errorInterface, new BottomDialog(getActivity()));
            systemInterface = new SystemImpl(getActivity(), this, webview, errorInterface);

            // The second argument is the global JavaScript name the page uses, for example
            // window.visualRepo.
            webview.addJavascriptInterface(errorInterface, "visualError");
            webview.addJavascriptInterface(repoInterface, "visualRepo");
            webview.addJavascriptInterface(uiInterface, "visualUI");
            webview.addJavascriptInterface(systemInterface, "visualSystem");
            webview.addJavascriptInterface(logInterface, "visualLog");

            WebViewHelper.settings(webview);

            webview.setWebViewClient(new WebViewClient() {

                // Remembers the failing URL for retry, hides progress and shows the error view
                // over the WebView.
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    isError = true;
                    mFailingUrl = failingUrl;
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    loadErrorUrl();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                // Hides the progress bar as soon as the new page becomes visible, which can happen
                // before onPageFinished.
                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    super.onPageCommitVisible(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Example: a failed load makes onReceivedError set isError and show the error
                    // view. This finish keeps the view and clears the flag. A later successful
                    // retry then finishes with isError false and hides the view.
                    if (!isError) {
                        errorView.setVisibility(View.GONE);
                    }

                    isError = false;

                    super.onPageFinished(view, url);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // The prompt is armed just before the main page loads and consumed at the next
                    // finish. It is shown only when Utils.isNotiEnabled reports false.
                    if(shouldShowNotiPopup) {
                        shouldShowNotiPopup = false;
                        if(!Utils.isNotiEnabled(getActivity())) {
                            showNotiCatch();
                        }
                    }

                }
            });

            // The qualifier defaults to "dev" when unset, so caching is also disabled when no
            // qualifier is stored.
            if (prefManager.loadStringValue("GALVENO_QUALIFIER", "dev").equals("dev")) {
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            bulkContainer = (FrameLayout) view.findViewById(R.id.start_bulk);
            bulkContainer.setVisibility(View.GONE);
            TextView bulkTextView = (TextView) view.findViewById(R.id.start_bulk_txt);
            Typeface regularTypeface = FontUtil.getFont(getContext(), "Galveno-NotoSans-Regular.otf");
            if (regularTypeface != null) {
                bulkTextView.setTypeface(regularTypeface);
            }

            // An empty stored UID means the user has not signed up. The overlay is shown over the
            // intro page, and tapping it starts sign-up.
            if (TextUtils.isEmpty(prefManager.loadStringValue("GALVENO_UID", ""))) {
                bulkContainer.setVisibility(View.VISIBLE);
                FontUtil.setAllTextView(bulkContainer);

                // The stored qualifier fills the %1$s placeholder and becomes the first label of
                // the intro page's host name.
                webview.loadUrl(String.format("https://%1$s.visual-view.example/intro/", prefManager.loadStringValue("GALVENO_QUALIFIER", "dev")));

                bulkContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signUp();
                    }
                });
            } else {
                resourceManager.sync();
                alarmManager.setAlarms();

                if (!TextUtils.isEmpty(path)) {
                    startPopup(path);
                    // opened once: a rotation rebuilds this retained fragment's view with its fields
                    path = null;
                }

                // Armed here, before loadUrl, so the first onPageFinished of the main page can
                // check notification access. The intro path never arms it.
                shouldShowNotiPopup = true;

                loadUrl();
            }

        } catch (Exception e) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Armed only just before a main-page load and cleared by the next onPageFinished.
     */
    private boolean shouldShowNotiPopup;

    /**
     * The listener runs on the sign-up thread, so the result is posted to the UI thread. If the
     * fragment has no activity by then, the result is dropped.
     */
    private void signUp() {
        signUp(uid, new OnResultListener() {
            @Override
            public void onResult(int signUpResult, String msg) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 1: server or network error
                            if (signUpResult == 1) {
                                // The error view is shown without a page failure, so mFailingUrl
                                // stays null and the retry button repeats sign-up.
                                loadErrorUrl();
                            } else {
                                // The bulk parse runs only until it completes once, tracked by a
                                // stored boolean. Both branches arm the notification prompt and
                                // then load the main page.
                                if (!prefManager.isEnabled("GALVENO_BULK_EXECUTED", false)) {
                                    // Kept in a field because permission results are forwarded to
                                    // this manager.
                                    bulkParsingManager = new BulkParsingManagerImpl(VisualActivityFragment.this);
                                    bulkParsingManager.start(new Callback<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean value) {
                                            shouldShowNotiPopup = true;
                                            prefManager.saveBoolean("GALVENO_BULK_EXECUTED", true);
                                            loadUrl();
                                        }

                                    });

                                } else {
                                    shouldShowNotiPopup = true;
                                    loadUrl();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            Utils.changeStatusColor(getActivity(), R.color.colorStatusBar);
        }
    }

    /**
     * Hides the sign-up overlay and loads the base URL that WebViewHelper builds from the
     * preferences. isPageLoaded stays false until the page reports in.
     */
    private void loadUrl() {
        bulkContainer.setVisibility(View.GONE);
        // load page now
        if (webview != null) {
            isPageLoaded = false;
            String url = WebViewHelper.getBaseUrl(prefManager);
            LogUtil.LOGI(TAG, "loadUrl"+url, ParserService.mIsDebug);
            webview.loadUrl(url);
        }
    }

    // Result codes: 0 success, 1 server or network error, 2 already joined
    private void signUp(@NonNull final String uid, @NonNull final OnResultListener onResultListener) {
        LogUtil.LOGI(TAG, "가입", ParserService.mIsDebug);
        final SignUpRequest signUpRequest = new SignUpRequest(uid);

        // A stored UID short-circuits with code 2 on the calling thread, before any metric or
        // network call.
        if (!TextUtils.isEmpty(prefManager.loadStringValue("GALVENO_UID", ""))) {
            onResultListener.onResult(2,"already joined");
            return;
        }
        AnswerManager.onKeyMetric(new LogRequest("signUp"));
        // The network call runs on a new thread. Every outcome, whether a null response, an
        // exception or success, reports through the listener on that thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    SignUpResponse response = api.signUp(signUpRequest);
                    if (response == null) {
                        onResultListener.onResult(1,"network error");
                    } else {
                        // The response is persisted through the repository before success is
                        // reported.
                        repository.saveServerInfo(response);
                        onResultListener.onResult(0, "success");
                    }
                } catch (Exception e) {
                    onResultListener.onResult(1,e.toString());
                }
            }
        }).start();
    }

    private void loadErrorUrl() {
        // Clearing the flag makes back leave the screen instead of going to the failed page.
        isPageLoaded = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

        // The error view stays until a load finishes without error; its retry button reloads
        // mFailingUrl, or repeats a failed sign-up.
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCalendar(String date, String callback) {
        uiInterface.onCalendar(date, callback);
    }

    @Override
    public void onPageLoaded() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isPageLoaded = true;
                }
            });
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        try {

            if (getActivity() != null) {
                final boolean finalEnabled = enabled;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setEnabled(finalEnabled);
                    }
                });
            }
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    @Override
    public void showDatePicker(DateRequest dateRequest){
        if (getActivity() != null) {
            DialogFragment newFragment = DatePickerFragment.newInstance(dateRequest);
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().add(newFragment, "datePicker").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showTimePicker(TimeRequest timeRequest) {
        if (getActivity() != null) {
            DialogFragment newFragment = TimePickerFragment.newInstance(timeRequest);
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().add(newFragment, "timePicker").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onFinish(String path) {
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            getActivity().setResult((TextUtils.isEmpty(path) ) || ("false".equals(path) ) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
            listener.onFragBackPressed();
        }
    }

    @Override
    public void startPopup(String path) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), VisualWebActivity.class);
            intent.putExtra("PATH", path);
            getActivity().startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void showNotiCatch() {
        if (getActivity() != null) {
            NotificationDialogFragment dialogFragment = NotificationDialogFragment.newInstance();
            dialogFragment.setCallback(this);

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // A dialog is added only when none with the same tag is already in the manager, so
                // repeated calls do not stack dialogs.
                if (!dialogFragment.isAdded() && fragmentManager.findFragmentByTag(NotificationDialogFragment.TAG) == null) {
                    fragmentManager.beginTransaction().add(dialogFragment, NotificationDialogFragment.TAG).commitAllowingStateLoss();
                }
            }

        }
    }

    @Override
    public void goNotiSettings() throws ActivityNotFoundException {
        if (getActivity() != null) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(intent, NOTIFICATION_REQUEST_CODE);
        }
    }


    @Override
    public void reload() {
        if (webview != null) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.reload();
                }
            });
        }
    }

    @Override
    public void retry() {
        // No page has failed yet: the error view came from a failed sign-up, which is repeated.
        if (mFailingUrl == null) {
            signUp();
            return;
        }
        if (webview != null) {
            // The posted runnable reads mFailingUrl when it runs, not when it is posted.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(mFailingUrl);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case NOTIFICATION_REQUEST_CODE:
                    boolean isEnabled = Utils.isNotiEnabled(getActivity());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("isNotiEnabled", isEnabled);

                        String json = jsonObject.toString();
                        if (systemInterface != null) {
                            systemInterface.onNotiCallback(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1000:
                    if (resultCode == Activity.RESULT_OK) {
                        reload();
                    }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Once the page has reported loaded, back is handed to the UI bridge's onFinish. Otherwise, or
     * on any exception, back goes straight to the host listener.
     */
    public void onBackPressed() {
        try {
            if (isPageLoaded && uiInterface != null) {
                uiInterface.onFinish();
            } else {
                this.onFragBackPressed();
            }
        } catch (Exception e) {
            this.onFragBackPressed();
        }
    }

    /**
     * Does nothing while detached, because onDetach clears the listener.
     */
    public void onFragBackPressed() {
        if (listener != null) {
            listener.onFragBackPressed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragBackListener) {
            listener = (OnFragBackListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragBackListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onOkButtonClicked() {
        try {
            goNotiSettings();
        } catch (ActivityNotFoundException e) {
            // no notification access settings screen on this device
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelButtonClicked() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        bulkParsingManager.onPermissionGranted();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        bulkParsingManager.onPermissionsDenied();
    }
}
