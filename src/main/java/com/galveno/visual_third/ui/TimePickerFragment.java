/*
 * Opens a 24-hour time picker preset from a TimeRequest and hands the chosen time, together with
 * the request's callback string, to the host activity. The request sits in the fragment arguments,
 * so onTimeSet can still read its callback after the fragment is recreated.
 */
package com.galveno.visual_third.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galveno.visual_third.model.js.TimeRequest;

import java.util.Calendar;
import java.util.Locale;

/** The page's time picker; the picked time ("HHmm") goes to the host activity's Callback. */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String ARG_REQUEST = "request";

    public static DialogFragment newInstance(TimeRequest request) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    private TimeRequest getRequest() {
        return (TimeRequest) requireArguments().getSerializable(ARG_REQUEST);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // The current time is the default, and it is kept when the request's time is empty or
        // shorter than four characters.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String time = getRequest().getTime();
        if (!TextUtils.isEmpty(time) && time.length() >= 4) {
            // The first two characters are the hour and the next two the minute, so "0930" gives 9
            // and 30; non-digits make parseInt throw.
            hour = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(2, 4));
        }
        return new TimePickerDialog(requireActivity(), this, hour, minute, true);
    }

    /**
     * The host activity must implement Callback. The time is passed in Callback's parameter named
     * date, padded to four digits, so 9 and 5 give "0905".
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((Callback) getActivity()).onCalendar(
                String.format(Locale.US, "%02d%02d", hourOfDay, minute), getRequest().getCallbackJS());
    }

    public interface Callback {
        void onCalendar(String date, String callback);
    }
}
