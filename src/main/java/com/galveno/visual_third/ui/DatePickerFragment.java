/*
 * Opens a date picker preset from a DateRequest and hands the chosen day, together with the
 * request's callback string, to the host activity. The request travels in the fragment arguments,
 * so it is still there after the fragment is recreated and when onDateSet reads it again.
 */
package com.galveno.visual_third.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galveno.visual_third.model.js.DateRequest;

import java.util.Calendar;
import java.util.Locale;

/** The page's date picker; the picked day ("yyyyMMdd") goes to the host activity's Callback. */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String ARG_REQUEST = "request";

    public static DialogFragment newInstance(DateRequest request) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    private DateRequest getRequest() {
        return (DateRequest) requireArguments().getSerializable(ARG_REQUEST);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String date = getRequest().getDate();
        // Only the first eight characters are read, as year, month and day. An empty or shorter
        // string keeps today's date, and non-digits in those positions make parseInt throw.
        if (!TextUtils.isEmpty(date) && date.length() >= 8) {
            // Calendar months start at zero, so a month part of "03" becomes 2.
            calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                    Integer.parseInt(date.substring(6, 8)));
        }
        return new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The host activity must implement Callback. The picker's zero-based month is shifted back and
     * every part is zero-padded, so month index 0 and day 5 end the string in "0105"; Locale.US
     * keeps the digits ASCII.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        ((Callback) getActivity()).onCalendar(
                String.format(Locale.US, "%04d%02d%02d", year, month + 1, dayOfMonth), getRequest().getCallbackJS());
    }

    public interface Callback {
        void onCalendar(String date, String callback);
    }
}
