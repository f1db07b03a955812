/*
 * Shows a caller-supplied list of options as a full-width list pinned to the bottom of the window
 * and reports the tapped option to an OnBottomListener. Each showBottomDialog call rebuilds the
 * dialog's content from that request's data.
 */
package com.galveno.visual_third.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.galveno.visual_third.model.js.SelectBoxInfo;
import com.galveno.visual_third.model.js.SelectBoxRequest;

import java.util.ArrayList;

/** The page's select box: its options as a list at the bottom of the screen. */
public class BottomDialog extends AppCompatDialog {

    private OnBottomListener listener;

    public BottomDialog(Activity activity) {
        super(activity);
    }

    public void setBottomListener(OnBottomListener listener) {
        this.listener = listener;
    }

    public void showBottomDialog(final SelectBoxRequest request) {
        // Labels are built in the same order as request.getData(), so a tapped row's position
        // indexes straight back into that list.
        ArrayList<String> texts = new ArrayList<>();
        for (SelectBoxInfo info : request.getData()) {
            texts.add(info.getText());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setBottomListener has to be called before a row is tapped, because the listener
                // is used here without a null check.
                listener.onItemSelected(request.getData().get(position));
            }
        });
        setContentView(listView);
        // The window is adjusted after setContentView and before show, so the dialog opens at full
        // width and only as tall as the list.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    public interface OnBottomListener {
        void onItemSelected(SelectBoxInfo selectBoxInfo);
    }
}
