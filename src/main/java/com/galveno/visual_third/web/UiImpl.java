/*
 * Carries out the page's visualUI calls on the host screen: dialogs, pickers, toasts, navigation,
 * ads and refresh state. Requests arrive as JSON strings, which Utils.fromJson parses and
 * checkParams checks before anything is shown. Any exception in that phase goes to onError under
 * the method's name. Work that touches views is posted with runOnUiThread, because
 * JavaScript-interface calls arrive off the UI thread. Answers go back through callback to a page
 * function named in the request; the select box keeps its name in selectBoxCallback until
 * BottomDialog reports a pick through onItemSelected.
 */
package com.galveno.visual_third.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galveno.visual_third.ActivityCallback;
import com.galveno.visual_third.Callback;
import com.galveno.visual_third.exception.ParameterException;
import com.galveno.visual_third.manager.AdManager;
import com.galveno.visual_third.model.js.ConfirmBoxRequest;
import com.galveno.visual_third.model.js.DateRequest;
import com.galveno.visual_third.model.js.NewViewRequest;
import com.galveno.visual_third.model.js.PageInfoRequest;
import com.galveno.visual_third.model.js.SelectBoxInfo;
import com.galveno.visual_third.model.js.SelectBoxRequest;
import com.galveno.visual_third.model.js.TimeRequest;
import com.galveno.visual_third.ui.BottomDialog;
import com.galveno.visual_third.ui.DatePickerFragment;
import com.galveno.visual_third.ui.TimePickerFragment;
import com.galveno.visual_third.ui.VisualWebActivity;
import com.galveno.visual_third.util.GoOpenMarketUtil;
import com.galveno.visual_third.util.Utils;
import com.galveno.visual_third.util.Validator;

/** visualUI: dialogs, pickers, toasts, navigation and the ad card. */
public class UiImpl extends BaseImpl implements VisualInterface.UI, BottomDialog.OnBottomListener {

    /**
     * Fixed page function that onFinish calls, with no argument.
     */
    private static final String FINISH_CALLBACK = "onFinish";
    private final BottomDialog bottomDialog;
    private final AdManager adManager;
    /**
     * Page function for the open select box. A second openSelectBox call replaces it, even before
     * the first pick arrives.
     */
    private String selectBoxCallback;

    public UiImpl(ActivityCallback cb, WebView webView, VisualInterface.Error errorInterface,
                  BottomDialog bottomDialog, AdManager adManager) {
        super(cb, webView, errorInterface);
        this.bottomDialog = bottomDialog;
        // Registers this object so the bottom dialog's picks arrive in onItemSelected.
        this.bottomDialog.setBottomListener(this);
        this.adManager = adManager;
    }

    @JavascriptInterface
    @Override
    public void onClick() {
        // Plays the click sound from the UI thread, because the page's call arrives on another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.playSoundEffect(SoundEffectConstants.CLICK);
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setStatusBarColor(final String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cb.setStatusBarColor(color);
            }
        });
    }

    /** Shows the SDK's own ad card and answers the page with whether one was shown. */
    @JavascriptInterface
    @Override
    public void showAd(final String callbackFuncName) {
        try {
            // An invalid callback name reaches onError before any ad loading starts.
            Validator.isStr(callbackFuncName, 100);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loader's result decides both steps. A non-null view is added to the
                    // screen and the page gets true; null adds nothing and the page gets false.
                    adManager.loadAd(cb.getActivity(), new Callback<View>() {
                        @Override
                        public void onDataLoaded(View view) {
                            if (view != null) {
                                cb.addAd(view);
                            }
                            callback(callbackFuncName, view != null);
                        }
                    });
                }
            });
        } catch (Exception e) {
            onError("showAd", e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void hideAd() {
        cb.hideAd();
    }

    @JavascriptInterface
    @Override
    public void openConfirmBox(String params) {
        String funcName = "openConfirmBox";
        try {
            // Parsing and checks run on the calling thread, so bad JSON reaches onError here.
            // Exceptions inside the posted Runnable fall outside this try.
            final ConfirmBoxRequest confirmBoxRequest = Utils.fromJson(params, ConfirmBoxRequest.class);
            confirmBoxRequest.checkParams();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cb.getActivity());
                    builder.setMessage(confirmBoxRequest.getMessage());
                    // Entry 0 of data becomes the negative button and entry 1 the positive button.
                    // Each click calls that entry's callbackJS with no argument.
                    builder.setNegativeButton(confirmBoxRequest.getData().get(0).getButtonText(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    callback(confirmBoxRequest.getData().get(0).getCallbackJS(), null);
                                }
                            });
                    builder.setPositiveButton(confirmBoxRequest.getData().get(1).getButtonText(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    callback(confirmBoxRequest.getData().get(1).getCallbackJS(), null);
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void openSelectBox(String params) {
        String funcName = "openSelectBox";
        try {
            final SelectBoxRequest selectBoxRequest = Utils.fromJson(params, SelectBoxRequest.class);
            selectBoxRequest.checkParams();
            // Stored before the dialog is posted, so the name is already in place when a pick
            // arrives.
            selectBoxCallback = selectBoxRequest.getDataCallbackJS();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomDialog.showBottomDialog(selectBoxRequest);
                }
            });
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @Override
    public void onItemSelected(SelectBoxInfo selectBoxInfo) {
        // Dismisses the dialog first, then passes the whole picked item to the stored function.
        bottomDialog.dismiss();
        callback(selectBoxCallback, selectBoxInfo);
    }

    @JavascriptInterface
    @Override
    public void openNewView(String params) {
        String funcName = "openNewView";
        try {
            final NewViewRequest newViewInfo = Utils.fromJson(params, NewViewRequest.class);
            newViewInfo.checkParams();
            Activity activity = cb.getActivity();
            // viewType chooses the target. "external" sends an ACTION_VIEW intent to another app,
            // "internal" opens a new VisualWebActivity on the URL, and "google" opens the store
            // through GoOpenMarketUtil. Any other value does nothing and reports no error.
            if ("external".equals(newViewInfo.getViewType())) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(newViewInfo.getUrl()));
                // If no app can handle the URL, this throws, and the general catch below reports
                // the error to the page.
                activity.startActivity(i);
            } else if ("internal".equals(newViewInfo.getViewType())) {
                VisualWebActivity.startActivity(activity, newViewInfo.getUrl());
            } else if ("google".equals(newViewInfo.getViewType())) {
                GoOpenMarketUtil.openOnGooglePlayMarket(activity, newViewInfo.getUrl());
            }
        } catch (ParameterException e) {
            onError(funcName, e.toString());
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void finish(String path) {
        String funcName = "finish";
        try {
            Activity activity = cb.getActivity();
            // A non-empty path goes back to the caller as the "path" extra on the activity's own
            // intent, with RESULT_OK. A null or empty path finishes without setting any result.
            if (!TextUtils.isEmpty(path)) {
                Intent intent = activity.getIntent();
                intent.putExtra("path", path);
                activity.setResult(Activity.RESULT_OK, intent);
            }
            activity.finish();
        } catch (Exception e) {
            onError(funcName, e.toString());
        }
    }

    /** The material library's resources do not compile with Debian's aapt v1, so there is no Snackbar: the text shows as a short toast. */
    @JavascriptInterface
    @Override
    public void showSnackBar(String msg) {
        showToast(msg);
    }

    @JavascriptInterface
    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(cb.getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The page's PageInfoRequest: the screen counts it as loaded and sets pull-to-refresh. */
    @JavascriptInterface
    @Override
    public void onPageLoaded(String params) {
        try {
            PageInfoRequest page = Utils.fromJson(params, PageInfoRequest.class);
            page.checkParams();
            // Marks the page as loaded before applying its refresh flag. If the checks fail,
            // neither step happens.
            cb.onPageLoaded();
            cb.setRefreshEnabled(page.shouldRefresh());
        } catch (Exception e) {
            onError("onPageLoaded", e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void onScrollChanged(int pos) {
        cb.onScrollChanged(pos);
    }

    @JavascriptInterface
    @Override
    public void onFinish() {
        callback(FINISH_CALLBACK, null);
    }

    @JavascriptInterface
    @Override
    public void showDatePicker(String params) {
        try {
            DateRequest dateRequest = Utils.fromJson(params, DateRequest.class);
            dateRequest.checkParams();
            // The request is parsed and the fragment created on the calling thread;
            // showDialogFragment adds the fragment on the UI thread.
            showDialogFragment(DatePickerFragment.newInstance(dateRequest), "datePicker");
        } catch (Exception e) {
            onError("showDatePicker", e.toString());
        }
    }

    @JavascriptInterface
    @Override
    public void showTimePicker(String params) {
        try {
            TimeRequest timeRequest = Utils.fromJson(params, TimeRequest.class);
            timeRequest.checkParams();
            showDialogFragment(TimePickerFragment.newInstance(timeRequest), "timePicker");
        } catch (Exception e) {
            onError("showTimePicker", e.toString());
        }
    }

    private void showDialogFragment(final DialogFragment fragment, final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = cb.getActivity();
                // commitAllowingStateLoss avoids the exception a plain commit throws once the
                // activity has saved its state. The tag names the fragment in the manager.
                activity.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void reload() {
        cb.reload();
    }

    @JavascriptInterface
    @Override
    public void retry() {
        cb.retry();
    }

    /** The picked date ("yyyyMMdd") or time ("HHmm") for the page function named by the request. */
    @Override
    public void onCalendar(String date, String callback) {
        // Passes the picked value as the argument to the page function named by callback.
        callback(callback, date);
    }
}
