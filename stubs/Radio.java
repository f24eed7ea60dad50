package stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's radio, for the start example: prints each SMS that the app hands to
 * SmsManager and reports it sent.
 */
@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String center, String text, PendingIntent sent,
                                   PendingIntent delivered) {
        System.out.println("SMS to " + destination + ": " + text);
        try {
            sent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
