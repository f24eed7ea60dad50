package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone around the app under Robolectric: its SMS store and contacts, the
 * permissions a user grants, this app as the default SMS app, and the licence server stand-in.
 */
public class Phone {

    public static void setUp() throws Exception {
        LicenceServer.start();
        // Each test gets a new application, but the sandbox keeps static singletons: a new
        // LocalBroadcastManager keeps an earlier test's screens from hearing this test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /**
     * Turns the main looper until the condition holds or ten seconds pass; true if it held.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
