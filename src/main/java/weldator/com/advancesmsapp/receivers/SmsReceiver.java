/*
 * Handles each incoming-SMS broadcast. It saves every message through SendSmsUtils and, once the
 * insert reports its content Uri, posts a high-importance notification that opens the sender's
 * conversation screen when tapped. The current message and Context are passed through the
 * smsMessage and context fields, which onInsert and conversationIntent read later. The
 * notification therefore shows whatever message the field holds when onInsert runs. Every
 * notification uses id 2345, so a newer one replaces the one before.
 */
package weldator.com.advancesmsapp.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.app.NotificationCompat;

import weldator.com.R;
import weldator.com.advancesmsapp.controllers.activities.DisplayCompleteSMS_Module;
import weldator.com.advancesmsapp.modal.SmsProvider;
import weldator.com.sender.SendSmsUtils;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Set for each message in onReceive; once the loop ends it holds the last message of the
     * batch.
     */
    private SmsMessage smsMessage;
    /**
     * Kept because getSound and the callback take no Context of their own.
     */
    private Context context;
    /**
     * Only onInsert reacts here; the two status callbacks are left empty for incoming mail.
     */
    private SendSmsUtils.SMSUpdateInterface update = new SendSmsUtils.SMSUpdateInterface() {
        @Override
        public void updateUI(int adapterPos, int messageStatus) {
        }

        @Override
        public void updateDb(int status, String messageId) {
        }

        @Override
        public void onInsert(Uri uri) {
            // The Uri from SendSmsUtils is passed on so the notification can look up the message's
            // thread.
            String body = smsMessage.getMessageBody();
            String address = smsMessage.getDisplayOriginatingAddress();
            onPushNotification(context, address, body, uri);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Broadcasts with any other action are ignored.
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            // getMessagesFromIntent returns one SmsMessage per PDU, so each part of a multipart
            // SMS is saved on its own.
            SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            for (SmsMessage sms : smsMessages) {
                smsMessage = sms;
                saveSmsInInbox(context, sms);
            }
        }
    }

    private void saveSmsInInbox(Context context, SmsMessage sms) {
        Bundle bundle = new Bundle();
        bundle.putString("sender_no", sms.getDisplayOriginatingAddress());
        bundle.putString("message", sms.getDisplayMessageBody());
        bundle.putLong("date", sms.getTimestampMillis());
        // "1" matches Telephony's inbox message type.
        bundle.putString("type", "1");
        SmsProvider smsProvider = new SmsProvider(bundle.getString("sender_no"),
                bundle.getString("message"),
                "1", 0, "-1");
        // A new SendSmsUtils is made for each message, and all of them share the one update
        // callback.
        SendSmsUtils sendSmsUtils = new SendSmsUtils(context, update);
        sendSmsUtils.saveSMSToDB(smsProvider, bundle);
    }

    void onPushNotification(Context context, String address, String body, Uri uri) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        // A fixed id, so each new SMS notification overwrites the previous one instead of
        // stacking.
        int PRIMARY_NOTIFICATION_ID = 2345;
        // Channels exist only from Android O; creating one again with the same id does not reset
        // the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(getChannel());
        }
        // This id must equal PRIMARY_CHANNEL_ID in getChannel, or Android O and later will not
        // show the notification.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SMS_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_sms_notification_24dp)
                .setContentTitle(address)
                .setContentText(body)
                .setSound(getSound())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
        builder.setContentIntent(pendingIntent(context, uri));
        notificationManager.notify(PRIMARY_NOTIFICATION_ID, builder.build());
    }

    /**
     * Reads the context field, so it works only after onReceive has stored it.
     */
    private Uri getSound() {
        return RingtoneManager.getActualDefaultRingtoneUri(
                context,
                RingtoneManager.TYPE_NOTIFICATION);
    }

    private PendingIntent pendingIntent(Context context, Uri uri) {
        TaskStackBuilder stackb = TaskStackBuilder.create(context);
        // Builds the back stack from DisplayCompleteSMS_Module's declared parents, so Back leads
        // to the parent screen instead of closing the app.
        stackb.addParentStack(DisplayCompleteSMS_Module.class);
        stackb.addNextIntent(conversationIntent(context, uri));
        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the extras
        // of the earlier pending intent.
        return stackb
                .getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private NotificationChannel getChannel() {
        String PRIMARY_CHANNEL_ID = "SMS_CHANNEL_ID";
        String PRIMARY_CHANNEL = "SMS_CHANNEL";
        NotificationChannel notificationChannel = new NotificationChannel(
                PRIMARY_CHANNEL_ID, PRIMARY_CHANNEL,
                NotificationManager.IMPORTANCE_HIGH
        );
        notificationChannel
                .setDescription("SMS channel to read sms");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // Times in milliseconds, alternating off and on, beginning with a 100 ms wait.
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400,
                500, 400, 300, 200, 400});
        notificationChannel.setShowBadge(false);
        return notificationChannel;
    }

    private Intent conversationIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, DisplayCompleteSMS_Module.class);
        // The conversation screen reads the sender's number from the data Uri.
        intent.setData(Uri.fromParts("sms", smsMessage.getDisplayOriginatingAddress(), null));
        // True only when this app is the device's default SMS app.
        intent.putExtra("DEFAULT_SET_RESULT",
                Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName()));
        // Null when the Uri query finds no row; see getThreadId.
        intent.putExtra("msgThreadID", getThreadId(context, uri));

        return intent;
    }

    /**
     * Queries the inserted row and reads its thread_id column. It returns null when the cursor is
     * null or empty, and closes the cursor on every path.
     */
    private String getThreadId(Context context, Uri uri) {
        Cursor sms = context.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        if (sms == null || sms.getCount() == 0) {
            if (sms != null) sms.close();
            return null;
        }
        sms.moveToFirst();
        String threadId =
                sms.getString(sms.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID));
        sms.close();
        return threadId;
    }

}
