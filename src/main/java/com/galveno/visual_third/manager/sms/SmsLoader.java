package com.galveno.visual_third.manager.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galveno.visual_third.parser.catcher.rcs.RcsParser;
import com.galveno.visual_third.util.Utils;

import java.util.ArrayList;

import galveno.parser.constants.Constants;
import galveno.parser.model.SMS;

/**
 * Reads the inbox SMS and the RCS messages as parser SMS, the way BulkLoader does, for the
 * migration's re-parse and the RCS catcher.
 */
public class SmsLoader {
    private static final String TAG = SmsLoader.class.getSimpleName();
    public static final Uri RCS_URI = Uri.parse("content://im/rcs_read_im");

    private final Context mContext;

    public SmsLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Every inbox SMS and RCS message, each list oldest first; a store that fails adds nothing. */
    public ArrayList<SMS> loadSms() {
        ArrayList<SMS> results = new ArrayList<>();
        load(RCS_URI, true, null, null, "date asc", results);
        load(Uri.parse("content://sms/inbox"), false, null, null, "date asc", results);
        return results;
    }

    /** The RCS messages whose row id is above afterId, in row order. */
    public ArrayList<SMS> loadRcs(int afterId) {
        ArrayList<SMS> results = new ArrayList<>();
        load(RCS_URI, true, "_id > ?", new String[]{String.valueOf(afterId)}, "_id asc", results);
        return results;
    }

    private void load(Uri uri, boolean isRcs, String selection, String[] args, String order, ArrayList<SMS> results) {
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, null, selection, args, order);
            if (c != null && c.moveToFirst()) {
                for (; !c.isAfterLast(); c.moveToNext()) {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    String address = c.getString(c.getColumnIndex("address"));
                    long date = c.getLong(c.getColumnIndex("date"));
                    String body = c.getString(c.getColumnIndex("body"));
                    if (isRcs) body = RcsParser.getDisplayText(body);
                    if (TextUtils.isEmpty(body)) continue;
                    results.add(new SMS(id, body, address, address, Utils.getConvertedDate(date), Constants.SMSType.SMS.ordinal()));
                }
            }
        } catch (Exception e) {
            Utils.LOG(TAG, "load " + uri + ": " + e);
        } finally {
            if (c != null) c.close();
        }
    }
}
