/*
 * Runs the gateway end to end under Robolectric with the Phone and DesktopClient stubs. setUp
 * builds MainActivity, types the email and turns the switch on; each test then sends lines over
 * TCP to the local server and checks the status line it gets back, the dialogs, the stored prefs
 * and the stored SMS rows. Server work runs on other threads, so conditions are polled with
 * Phone.waitFor rather than checked once. tearDown turns the gateway off if it is still on before
 * the activity is destroyed.
 */
package weldator.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import stubs.DesktopClient;
import stubs.Phone;
import weldator.com.advancesmsapp.controllers.activities.MainActivity;
import weldator.com.modem.fragments.MainFragment;
import weldator.com.modem.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((EditText) main.findViewById(R.id.emailET)).setText("me@example.com");
        // A click toggles the Switch and fires its listener, which starts the server.
        main.findViewById(R.id.serverSwitch).performClick();
    }

    @After
    public void tearDown() {
        // Only while running, because a click would otherwise turn the gateway back on.
        if (MainFragment.serverRunning) main.findViewById(R.id.serverSwitch).performClick();
        controller.pause().stop().destroy();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.statusTV)).getText().toString();
    }

    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "" while no dialog exists, so a waitFor comparison just fails until one appears.
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * One desktop client: waits for the server to listen, returns the status line it was sent.
     */
    private String send(String line) throws Exception {
        // Up to 51 attempts 100 ms apart, about 5 s, while the server thread opens its socket; the
        // 51st refusal is rethrown.
        for (int i = 0; ; i++) {
            try {
                return DesktopClient.exchange("127.0.0.1", line);
            } catch (ConnectException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static boolean listening() {
        // A connection succeeds only while something listens on port 11001.
        try (Socket socket = new Socket("127.0.0.1", 11001)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int sentStored() {
        // Type 2 rows are the sent box.
        try (Cursor c = main.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "type = 2", null, null)) {
            return c.getCount();
        }
    }

    private static String udp(DatagramSocket socket, String ending) throws Exception {
        // Datagrams longer than 200 bytes are cut off.
        DatagramPacket packet = new DatagramPacket(new byte[200], 200);
        String text;
        // Skips other packets, such as an earlier ",Online" while waiting for ",Offline", and
        // throws once the socket timeout passes.
        do {
            socket.receive(packet);
            text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        } while (!text.endsWith(ending));
        return text;
    }

    @Test
    public void gatewayServesClientsTellsThemItWentOfflineAndServesAgain() throws Exception {
        // Bound on loopback port 50008 to catch the gateway's on and off datagrams; the 10 s
        // timeout makes udp throw instead of hanging.
        try (DatagramSocket udp = new DatagramSocket(50008, InetAddress.getLoopbackAddress())) {
            udp.setSoTimeout(10000);
            assertEquals("Online", status());
            // A Connect2 line with key NA and false is answered with the status line and leads to
            // the demo version dialog.
            assertEquals("13,Online," + MainFragment.info, send("Connect2,me@example.com,NA,false,LT1069,h,m,p"));
            assertTrue(Phone.waitFor(() -> dialog().equals(main.getString(R.string.demo_version))));
            assertEquals("Connected", status());

            main.findViewById(R.id.serverSwitch).performClick();
            // Turning off sends deviceIp with ",Offline", then the port stops accepting
            // connections.
            assertEquals(MainFragment.deviceIp + ",Offline", udp(udp, ",Offline"));
            assertTrue(Phone.waitFor(() -> !listening()));
            Thread.sleep(200); // the stopped server thread ends

            main.findViewById(R.id.serverSwitch).performClick();
            assertEquals(MainFragment.deviceIp + ",Online", udp(udp, ",Online"));
            // After the restart the server answers again and "Disconnected" becomes the status
            // text.
            assertEquals("13,Online," + MainFragment.info, send("Disconnected"));
            assertTrue(Phone.waitFor(() -> status().equals("Disconnected")));
        }
    }

    @Test
    public void eachConnect2OutcomeShowsItsMessage() throws Exception {
        // Another email gives a mismatch, an empty key with true a discontinued version, KEY-1 an
        // invalid registration and a two-field Connect2 the old version dialog.
        Object[][] cases = {
                {"Connect2,other@example.com,NA,false,LT1069,h,m,p", R.string.email_mismatch},
                {"Connect2,me@example.com,,true,LT1069,h,m,p", R.string.discontinued},
                {"Connect2,me@example.com,KEY-1,false,LT1069,h,m,p", R.string.invalid_registration},
                {"Connect2,me@example.com", R.string.old_version}};
        for (Object[] c : cases) {
            send((String) c[0]);
            assertTrue((String) c[0], Phone.waitFor(() -> dialog().equals(main.getString((Integer) c[1]))));
        }
        Preferences prefs = new Preferences(main);
        // The rejected key leaves its answer stored, and the short Connect2 leaves clientOlder
        // true.
        assertEquals("Invalid key", prefs.getActivation());
        assertTrue(prefs.getClientOlder());
    }

    @Test
    public void olderClientAndBlockedActivationChangeTheNextStatusLine() throws Exception {
        // Connect1 sets outString to the old version text, which becomes the reply to the next
        // line.
        send("Connect1");
        assertTrue(Phone.waitFor(() -> MainFragment.outString.equals(main.getString(R.string.old_version))));
        assertEquals(main.getString(R.string.old_version), send("Disconnected"));
        assertTrue(Phone.waitFor(() -> status().equals("Disconnected")));

        // A stored activation text becomes outString after the next Connect2 and is then the
        // reply.
        new Preferences(main).setActivation("User Blocked by the licence server");
        send("Connect2,me@example.com,NA,false,LT1069,h,m,p");
        assertTrue(Phone.waitFor(() -> MainFragment.outString.equals("User Blocked by the licence server")));
        assertEquals("User Blocked by the licence server", send("Connect1"));
    }

    @Test
    public void smsListFromDesktopIsSentStoredAndListed() throws Exception {
        send("Connect2,me@example.com,NA,false,LT1069,h,m,p");
        assertTrue(Phone.waitFor(() -> dialog().equals(main.getString(R.string.demo_version))));
        // Both messages are sent in order, so "Again" is the last; pause and resume reloads the
        // list, and two numbers give two rows.
        send("[{\"number\":\"5551234\",\"message\":\"Hello\"},{\"number\":\"5559999\",\"message\":\"Again\"}]");
        assertTrue(Phone.waitFor(() -> sentStored() == 2));
        assertEquals("Again", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        controller.pause().resume();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.smsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void smsListIsIgnoredUnverifiedOrMalformedAndRefusedForAnOlderClient() throws Exception {
        // A list before verification, a malformed list and a list after Connect1 all store
        // nothing; the last shows the old version dialog.
        send("[{\"number\":\"5551234\",\"message\":\"Unverified\"}]");
        send("Connect2,me@example.com,NA,false,LT1069,h,m,p");
        assertTrue(Phone.waitFor(() -> dialog().equals(main.getString(R.string.demo_version))));
        send("[{\"number\":");
        send("Connect1");
        assertTrue(Phone.waitFor(() -> MainFragment.outString.equals(main.getString(R.string.old_version))));
        send("[{\"number\":\"5551234\",\"message\":\"Hello\"}]");
        assertTrue(Phone.waitFor(() -> dialog().equals(main.getString(R.string.old_version))));
        assertEquals(0, sentStored());
    }
}
