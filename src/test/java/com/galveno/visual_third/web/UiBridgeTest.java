/*
 * Drives the visualUI bridge object under Robolectric the way page script would, passing it JSON
 * strings. It then acts on what each call produces: dialogs, picker fragments, toasts, started
 * intents, WebView calls and the children of the web container. It checks the answer recorded for
 * the named callbackJS, which the test expects in JSON form: empty for a confirm button, a quoted
 * string for a date or time, and the whole object for a selected item. The main looper is idled
 * after calls that post UI work, so the dialog or view exists before it is looked up. Each test
 * ends with a request that is expected to fail with an error for that method.
 */
package com.galveno.visual_third.web;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galveno.visual_third.R;
import com.galveno.visual_third.ui.VisualWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** visualUI as the page calls it: dialogs, pickers, toasts and navigation. */
@RunWith(RobolectricTestRunner.class)
public class UiBridgeTest extends BridgeTestBase {

    /**
     * Depth-first search that returns the first ListView met in child order, or null when the tree
     * holds none, so the test does not depend on how deep the select box nests its list inside the
     * dialog's decor view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    /**
     * The picker comes as a DialogFragment, which the fragment manager adds only once the main
     * looper runs; without the idle, findFragmentByTag gives null and getDialog throws a
     * NullPointerException.
     */
    private Dialog pickerDialog(String tag) {
        shadowOf(getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void dialogsPickersAndToastsAnswerThePage() throws Exception {
        VisualInterface.UI ui = bridge("visualUI");
        // The test expects the second of the two buttons, "yes", to be the positive one, and
        // clicking it to answer that callback with no argument.
        ui.openConfirmBox("{\"message\":\"삭제할까요?\",\"data\":[{\"buttonText\":\"취소\",\"callbackJS\":\"no\"},"
                + "{\"buttonText\":\"삭제\",\"callbackJS\":\"yes\"}]}");
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", answer("yes"));

        // Clicking row 1, the second entry, should answer "selected" with that entry's whole
        // object rather than only its value, and should close the bottom dialog.
        ui.openSelectBox("{\"data\":[{\"text\":\"최신순\",\"value\":\"new\"},{\"text\":\"금액순\",\"value\":\"amount\"}],"
                + "\"dataCallbackJS\":\"selected\"}");
        shadowOf(getMainLooper()).idle();
        Dialog bottom = ShadowDialog.getLatestDialog();
        ListView list = findList(bottom.getWindow().getDecorView());
        // performItemClick takes a row view, a position and an id; the row view is built from the
        // adapter for position 1, and both position and id are 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("{\"text\":\"금액순\",\"value\":\"amount\"}", answer("selected"));
        assertFalse(bottom.isShowing());

        // Confirming a picker without changing it is expected to return the request's value
        // unchanged as a JSON string, so 20240105 comes back as "20240105" and 0930 as "0930".
        ui.showDatePicker("{\"date\":\"20240105\",\"callbackJS\":\"date\"}");
        ((DatePickerDialog) pickerDialog("datePicker")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("\"20240105\"", answer("date"));
        ui.showTimePicker("{\"time\":\"0930\",\"callbackJS\":\"time\"}");
        ((TimePickerDialog) pickerDialog("timePicker")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("\"0930\"", answer("time"));

        ui.showToast("저장했어요");
        assertEquals("저장했어요", ShadowToast.getTextOfLatestToast());
        // The snack bar message is read from the latest toast, so the test expects showSnackBar to
        // surface its text that way.
        ui.showSnackBar("삭제했어요");
        assertEquals("삭제했어요", ShadowToast.getTextOfLatestToast());

        // A confirm box with a single button is expected to be rejected and reported as an
        // openConfirmBox error.
        ui.openConfirmBox("{\"message\":\"삭제할까요?\",\"data\":[{\"buttonText\":\"확인\",\"callbackJS\":\"yes\"}]}");
        assertError("openConfirmBox");
    }

    @Test
    public void navigationAndAdCard() throws Exception {
        VisualInterface.UI ui = bridge("visualUI");
        // An external view should start ACTION_VIEW on the URL itself.
        ui.openNewView("{\"viewType\":\"external\",\"url\":\"https://example.com/event\"}");
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.com/event", external.getDataString());
        // An internal view should start VisualWebActivity for a result, with the relative path in
        // ARG_PATH.
        ui.openNewView("{\"viewType\":\"internal\",\"url\":\"detail?id=1\"}");
        assertEquals("detail?id=1", shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(VisualWebActivity.ARG_PATH));
        // For viewType google the url is a package name, which is expected back as a market
        // details link.
        ui.openNewView("{\"viewType\":\"google\",\"url\":\"com.example.bank\"}");
        assertEquals("market://details?id=com.example.bank", shadowOf(activity).getNextStartedActivity().getDataString());

        // Reload counts are compared with the count before the call, so reloads made earlier do
        // not affect the check.
        int reloads = shadowOf(webView).getReloadInvocations();
        ui.reload();
        shadowOf(getMainLooper()).idle();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        // A load failure with error code -2 is reported to the WebView client first; retry is then
        // expected to load the failing URL again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://failing.example/");
        ui.retry();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://failing.example/", shadowOf(webView).getLastLoadedUrl());

        // the SDK's own ad card (the stand-in server serves one whose condition holds)
        ViewGroup container = activity.findViewById(R.id.web_container);
        // The ad card should add exactly one child to web_container and hideAd should remove it;
        // the idle after hideAd lets any posted removal run before the count is taken.
        int views = container.getChildCount();
        ui.showAd("adShown");
        assertEquals("true", answer("adShown"));
        assertEquals(views + 1, container.getChildCount());
        ui.hideAd();
        shadowOf(getMainLooper()).idle();
        assertEquals(views, container.getChildCount());

        // finish should set RESULT_OK, with the given path in the "path" extra, and finish the
        // activity.
        ui.finish("home");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("home", shadowOf(activity).getResultIntent().getStringExtra("path"));

        // A view request without a url is expected to be rejected as an openNewView error.
        ui.openNewView("{\"viewType\":\"external\"}");
        assertError("openNewView");
    }
}
