package weldator.com.sender;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;

import weldator.com.advancesmsapp.modal.SmsProvider;
import weldator.com.modem.Constants;

/**
 * Sends SMS and keeps the SMS store in step: a new message is stored before it is sent, and the
 * sent result marks its row complete or failed.
 */
public class SendSmsUtils {

    public interface SMSUpdateInterface {
        void updateUI(int code, int position);

        void updateDb(int status, String id);

        void onInsert(Uri uri);
    }

    private Context context;
    private SMSUpdateInterface updater;
    private boolean sentRegistered;

    private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            ContentValues values = new ContentValues();
            if (getResultCode() == Activity.RESULT_OK) {
                values.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_COMPLETE);
            } else {
                values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_FAILED);
            }
            Uri uri = Uri.parse(intent.getStringExtra("uri"));
            context.getContentResolver().update(uri, values, null, null);
            if (updater != null) updater.updateDb(getResultCode(), uri.getLastPathSegment());
        }
    };

    public SendSmsUtils(Context context, SMSUpdateInterface updater) {
        this.context = context;
        this.updater = updater;
    }

    public void setUpdater(SMSUpdateInterface updater) {
        this.updater = updater;
    }

    /**
     * Stores a new message (id "-1") in the sent box, or marks the stored one pending again on a
     * retry, then hands it to the manager.
     */
    public void sendSingle(SmsManager manager, SmsProvider sms) {
        if (!sentRegistered) {
            context.registerReceiver(sentReceiver, new IntentFilter(Constants.SMS_SENT));
            sentRegistered = true;
        }
        Uri uri;
        if (sms.getId().equals("-1")) {
            uri = insert(sms, System.currentTimeMillis());
        } else {
            uri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, sms.getId());
            context.getContentResolver().update(uri, typeAndStatus(sms), null, null);
        }
        // One request code per row, so each message's PendingIntent keeps its own row.
        int request = (int) ContentUris.parseId(uri);
        PendingIntent sent = PendingIntent.getBroadcast(context, request,
                new Intent(Constants.SMS_SENT).putExtra("uri", uri.toString()), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent delivered = PendingIntent.getBroadcast(context, request,
                new Intent(Constants.SMS_DELIVERED), PendingIntent.FLAG_UPDATE_CURRENT);
        manager.sendTextMessage(sms.getAddress(), null, sms.getBody(), sent, delivered);
    }

    /**
     * Stores a received message with the date that the bundle carries.
     */
    public void saveSMSToDB(SmsProvider sms, Bundle bundle) {
        insert(sms, bundle.getLong("date"));
    }

    private Uri insert(SmsProvider sms, long date) {
        ContentValues values = typeAndStatus(sms);
        values.put(Telephony.Sms.ADDRESS, sms.getAddress());
        values.put(Telephony.Sms.BODY, sms.getBody());
        values.put(Telephony.Sms.DATE, date);
        Uri uri = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        if (updater != null) updater.onInsert(uri);
        return uri;
    }

    private ContentValues typeAndStatus(SmsProvider sms) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.TYPE, sms.getType());
        values.put(Telephony.Sms.STATUS, sms.getStatus());
        return values;
    }
}
