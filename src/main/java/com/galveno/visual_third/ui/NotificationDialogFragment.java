/*
 * Shows a dialog built from a custom layout that asks the user to allow notification access. It
 * offers OK and Cancel buttons and reports the choice to an optional Callback. The host creates it
 * with newInstance, sets a Callback, then adds it through a FragmentManager. onCreateDialog
 * inflates the layout, applies fonts, fills the content with coloured HTML and wires both buttons.
 * Each button dismisses the dialog before it notifies the callback.
 */
package com.galveno.visual_third.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galveno.visual_third.R;
import com.galveno.visual_third.util.FontUtil;

public class NotificationDialogFragment extends DialogFragment {
    
    public static final String TAG = NotificationDialogFragment.class.getSimpleName();

    /**
     * Set only through setCallback and not kept in the arguments, so a dialog the framework
     * recreates has a null callback, and its buttons then only dismiss.
     */
    Callback callback;

    /**
     * Package-private, so only classes in this package, such as VisualActivityFragment, can
     * implement it.
     */
    interface Callback {
        void onOkButtonClicked();
        void onCancelButtonClicked();
    }

    public static NotificationDialogFragment newInstance() {
        return new NotificationDialogFragment();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Inflated without a parent because the AlertDialog supplies the container once
            // builder.setView is called.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_notification, null);
            FontUtil.setAllTextView(view);
            
            /* Set Typeface */
            Typeface titleTypeface = FontUtil.getFont(getActivity(), "Galveno-NotoSansKR-Medium-Hestia.otf");
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setTypeface(titleTypeface);

            TextView content = (TextView) view.findViewById(R.id.content);

            // Three coloured font spans are joined by runs of spaces. HTML rendering collapses
            // each run to a single space, so visible line breaks come only from the br tags.
            String htmlStr = "<font color=\"#606060\">결제 관련 문자와 앱 알림 연동을 위해<br>휴대전화의</font>" +
                    "                        " +
                    "<font color=\"#ff8a00\">'설정 > 잠금화면 및 보안 ><br> 기타 보안 설정 > 알림 접근 허용'</font>" +
                    "                        " + 
                    "<font color=\"#606060\">에서<br>예시앱을 허용해주세요.</font>";

            // The flags overload of Html.fromHtml exists from API 24, where the single-argument
            // form is deprecated. FROM_HTML_MODE_COMPACT separates block elements with a single
            // newline.
            if (Build.VERSION.SDK_INT >= 24) {
                content.setText(Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_COMPACT)); // for 24 api and more
            } else {
                content.setText(Html.fromHtml(htmlStr));// or for older api
            }

            Button okButton = (Button) view.findViewById(R.id.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so it is gone when the
                    // callback opens another screen. dismissAllowingStateLoss does not throw if
                    // the host state was already saved.
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onOkButtonClicked();
                    }
                }
            });

            Button cancelButton = (Button) view.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onCancelButtonClicked();
                    }
                }
            });

            builder.setView(view);
            
            // Create the AlertDialog object and return it
            final Dialog dialog = builder.create();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside dismisses the dialog without calling either callback method.
            dialog.setCanceledOnTouchOutside(true);

            if (dialog.getWindow() != null) {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            
            return dialog;
        } catch (Exception e) {
            // On any failure during setup the error is logged, the fragment is dismissed and null
            // is returned instead of a dialog.
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
        
        return null;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
    }
}
