package weldator.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Phone;
import stubs.Radio;
import weldator.com.advancesmsapp.controllers.activities.MainActivity;

/**
 * The README's start example: the host's part under Robolectric. Arguments: the registered email
 * and how many seconds to run. Launches MainActivity as the launcher, types the email into the
 * gateway panel, switches the gateway on and keeps the main looper turning; prints the gateway's
 * status and each message dialog as they change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.class)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("start.email", args[0]);
        System.setProperty("start.seconds", args[1]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailET)).setText(System.getProperty("start.email"));
        activity.findViewById(R.id.serverSwitch).performClick();
        TextView status = activity.findViewById(R.id.statusTV);
        System.out.println("Gateway " + status.getText() + " on port 11001 for " + System.getProperty("start.seconds") + " s");

        String shown = status.getText().toString();
        Dialog dialog = null;
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.seconds")) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!status.getText().toString().equals(shown)) {
                shown = status.getText().toString();
                System.out.println("Status: " + shown);
            }
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
            Thread.sleep(50);
        }
        activity.findViewById(R.id.serverSwitch).performClick();
    }
}
