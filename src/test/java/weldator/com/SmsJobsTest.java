package weldator.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import com.weldator.admin.TCPEmulator.activities.MyDialog;
import stubs.Phone;
import weldator.com.advancesmsapp.controllers.activities.About_Module;
import weldator.com.advancesmsapp.controllers.activities.ComposeSMS_Module;
import weldator.com.advancesmsapp.controllers.activities.DisplayCompleteSMS_Module;
import weldator.com.advancesmsapp.controllers.activities.MainActivity;
import weldator.com.advancesmsapp.controllers.adapters.ContactsAdapter;
import weldator.com.advancesmsapp.modal.Contact;

/**
 * The tall screen lets each RecyclerView lay out more rows, because
 * findViewHolderForAdapterPosition only finds rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SmsJobsTest {
    private Context app;
    /**
     * Holds the controller of the latest screen opened by conversation(); each call replaces it,
     * and the incoming-SMS test destroys the screen through it.
     */
    private ActivityController<DisplayCompleteSMS_Module> opened;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the URI the SMS store gives for the new row. type uses the Telephony.Sms message
     * types (1 inbox, 2 sent, 5 failed), and -1 is STATUS_NONE.
     */
    private Uri sms(String address, String body, long date, int type, int status) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        values.put("status", status);
        return app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
    }

    private void contact(String name, String number) {
        contact(name, number, null);
    }

    /**
     * ContactsStore turns this one insert into a contact row (name, photo in data15) and a phone
     * row (number in data1).
     */
    private void contact(String name, String number, byte[] photo) {
        ContentValues values = new ContentValues();
        values.put("data15", photo);
        values.put("display_name", name);
        values.put("data1", number);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The image can still be null right after the list shows, which is why the first test waits
     * for it.
     */
    private static Drawable avatar(MainActivity main, int position) {
        return ((ImageView) row(main, R.id.smsRecyclerView, position).findViewById(R.id.custom_sms_layout_iv_id1)).getDrawable();
    }

    /**
     * Throws ClassCastException unless the avatar view's background is a GradientDrawable.
     */
    private static int avatarColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.avatar).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Turning 100 ms of main-looper time first lets posted updates and layout run. A position that
     * is not laid out gives no view holder and fails with NullPointerException.
     */
    private static View row(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idling first lets pending adapter changes, such as filter results, land before the count is
     * taken.
     */
    private static int rows(Activity activity, int list) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Opens the screen with an sms: URI for the number, which is the same form a conversation-list
     * click sends. It then waits until the list holds exactly the expected number of messages, and
     * fails the test if that never happens.
     */
    private DisplayCompleteSMS_Module conversation(String number, int loaded) throws InterruptedException {
        Intent intent = new Intent(app, DisplayCompleteSMS_Module.class).setData(Uri.fromParts("sms", number, null));
        opened = Robolectric.buildActivity(DisplayCompleteSMS_Module.class, intent).setup();
        DisplayCompleteSMS_Module screen = opened.get();
        assertTrue(Phone.waitFor(() -> rows(screen, R.id.activity_dcsm_rv_id) == loaded));
        return screen;
    }

    /**
     * Returns type and status as strings; for a sent, completed message that is ["2", "0"].
     * moveToFirst's result is not checked, so an absent row fails on the read.
     */
    private String[] stored(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"type", "status"}, null, null, null)) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    /**
     * Three messages from two numbers become two threads, newest first. Alice's thread shows her
     * name and her latest message (date 3000) on top, and 5552222 shows its bare number.
     */
    @Test
    public void conversationListShowsNewestThreadsOpensSearchesAndReloads() throws Exception {
        contact("Alice", "5551111", app.getResources().openRawResource(R.drawable.logo).readAllBytes());
        sms("5551111", "Old one", 1000, 1, -1);
        sms("5552222", "A long message that the row shortens", 2000, 1, -1);
        sms("5551111", "Latest from Alice", 3000, 1, -1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        int list = R.id.smsRecyclerView;

        assertEquals(2, rows(main, list));
        assertEquals("Alice", text(row(main, list, 0), R.id.custom_sms_layout_sender_tv_id));
        assertEquals("Latest from Alice", text(row(main, list, 0), R.id.custom_sms_layout_body_id));
        assertEquals("5552222", text(row(main, list, 1), R.id.custom_sms_layout_sender_tv_id));
        // The body is cut to 20 characters plus "...": "A long message that " is exactly 20
        // characters.
        assertEquals("A long message that ...", text(row(main, list, 1), R.id.custom_sms_layout_body_id));
        // Avatars are set after the rows appear, so the test waits until both are present.
        assertTrue(Phone.waitFor(() -> avatar(main, 0) != null && avatar(main, 1) != null));
        // A number with no contact gets the default custom_user_2 image. Alice's stored photo
        // gives a BitmapDrawable instead.
        assertEquals(R.drawable.custom_user_2, shadowOf(avatar(main, 1)).getCreatedFromResId());
        assertTrue(avatar(main, 0) instanceof BitmapDrawable);
        assertNotEquals(R.drawable.custom_user_2, shadowOf(avatar(main, 0)).getCreatedFromResId());

        // A long click toasts the full, uncut body; a click opens that thread's conversation.
        row(main, list, 1).performLongClick();
        assertEquals("A long message that the row shortens", ShadowToast.getTextOfLatestToast());
        row(main, list, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayCompleteSMS_Module.class.getName(), opened.getComponent().getClassName());
        assertEquals("sms:5551111", opened.getDataString());

        EditText search = main.findViewById(R.id.searchET);
        // Each query leaves one thread: a lowercase name, part of a number, and an uppercase word
        // from a body.
        for (String query : new String[]{"alice", "2222", "LONG"}) {
            search.setText(query);
            assertEquals(query, 1, rows(main, list));
        }
        // Clearing the search first keeps the filter from hiding the message added next.
        search.setText("");
        sms("5553333", "New while away", 4000, 1, -1);
        // Pause and resume reload the list from the store, so the new message shows as a third
        // thread, on top.
        controller.pause().resume();
        assertEquals(3, rows(main, list));
        assertEquals("5553333", text(row(main, list, 0), R.id.custom_sms_layout_sender_tv_id));
    }

    /**
     * Four contacts, one with an empty name, give seven rows of letter headers and contacts.
     * "Alice" and "alan" share the header "A" but get different avatar colours, and bob comes
     * under "b".
     */
    @Test
    public void composeGroupsContactsAndOpensThePickedConversation() {
        contact("bob", "5553333");
        contact("Alice", "5551111");
        contact("alan", "5554444");
        contact("", "5550000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.composeBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ComposeSMS_Module compose = Robolectric.buildActivity(ComposeSMS_Module.class, intent).setup().get();

        int list = R.id.contactsRecyclerView;
        assertEquals(7, rows(compose, list));
        assertEquals("a", text(row(compose, list, 1), R.id.avatar));
        assertEquals("A", text(row(compose, list, 2), R.id.header));
        assertEquals("Alice", text(row(compose, list, 3), R.id.name));
        assertEquals("A", text(row(compose, list, 3), R.id.avatar));
        assertEquals("alan", text(row(compose, list, 4), R.id.name));
        assertNotEquals(avatarColor(row(compose, list, 3)), avatarColor(row(compose, list, 4)));
        assertEquals("b", text(row(compose, list, 5), R.id.header));
        assertEquals("5553333", text(row(compose, list, 6), R.id.number));

        AutoCompleteTextView to = compose.findViewById(R.id.autoFillTV);
        // The checkbox switches the recipient field to text input so that a name can be typed.
        compose.findViewById(R.id.keyboardCheckBox).performClick();
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, to.getInputType());
        to.setText("zzz");
        // Idling lets the field's filter results arrive before the GO action looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        to.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("Invalid Contact", ShadowToast.getTextOfLatestToast());

        // A typed name that matches a contact opens that contact's conversation by number.
        to.setText("alan");
        shadowOf(Looper.getMainLooper()).idle();
        to.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("sms:5554444", shadowOf(compose).getNextStartedActivity().getDataString());

        compose.findViewById(R.id.activity_compose_sms_back_iv_id).performClick();
        assertTrue(compose.isFinishing());
    }

    /**
     * Each case is {query, expected first item's name, expected count}. "555" matches both numbers
     * and adds a leading "Send to" entry, giving 3. "2222" gives "Send to" plus Bob, 2. "ALI"
     * matches Alice's name regardless of case, 1. An empty query lists both contacts with no "Send
     * to" entry. "nobody" leaves nothing, so the first item is null.
     */
    @Test
    public void contactsFilterOffersNumbersAndMatchesNameOrNumber() {
        List<Contact> contacts = Arrays.asList(new Contact("Alice", "5551111"), new Contact("Bob", "5552222"));
        ContactsAdapter adapter = new ContactsAdapter(app, contacts, contact -> { });
        String[][] cases = {{"555", "Send to", "3"}, {"ALI", "Alice", "1"}, {"2222", "Send to", "2"}, {"", "Alice", "2"},
                {"nobody", null, "0"}};
        for (String[] c : cases) {
            adapter.getFilter().filter(c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            Contact first = adapter.getFirstFilteredItem();
            // The query is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], first == null ? null : first.getName());
            assertEquals(c[0], Integer.parseInt(c[2]), adapter.getCount());
        }
    }

    /**
     * One message per type and status combination: sent complete shows "Sent", sent pending shows
     * an empty status, and both a sent failed and a failed-type message show "Failed". The failed
     * icon is shown only on the two failed rows.
     */
    @Test
    public void conversationShowsEachStatusAndMarksASentMessageSent() throws Exception {
        contact("Alice", "5551111");
        sms("5551111", "In", 1000, Telephony.Sms.MESSAGE_TYPE_INBOX, -1);
        sms("5551111", "Done", 2000, Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.STATUS_COMPLETE);
        sms("5551111", "Waiting", 3000, Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.STATUS_PENDING);
        sms("5551111", "Bad", 4000, Telephony.Sms.MESSAGE_TYPE_SENT, Telephony.Sms.STATUS_FAILED);
        sms("5551111", "Lost", 5000, Telephony.Sms.MESSAGE_TYPE_FAILED, Telephony.Sms.STATUS_NONE);
        DisplayCompleteSMS_Module screen = conversation("5551111", 5);
        int list = R.id.activity_dcsm_rv_id;

        assertEquals("Alice", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(5, rows(screen, list));
        // Row 0 is the inbox message.
        assertEquals("1", text(row(screen, list, 0), R.id.receivedSMSSim));
        String[] statuses = {"Sent", "", "Failed", "Failed"};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], text(row(screen, list, i + 1), R.id.sentSMSStatus));
            assertEquals(statuses[i].equals("Failed"), row(screen, list, i + 1).findViewById(R.id.failedIcon).isShown());
        }

        screen.findViewById(R.id.activity_dcsm_tb_call_iv_id).performClick();
        assertEquals("Calling Alice", ShadowToast.getTextOfLatestToast());
        assertEquals("tel:5551111", shadowOf(screen).getNextStartedActivity().getDataString());

        EditText input = screen.findViewById(R.id.activity_dcsm_et_id1);
        input.setText("Hello");
        // The counter shows the input's length, 5 for "Hello".
        assertEquals("5", ((TextView) screen.findViewById(R.id.activity_dcsm_counter_tv_id)).getText().toString());
        // Sending adds a row at once, with an empty status until the sent result comes in.
        screen.findViewById(R.id.activity_dcsm_tb_send_iv_id).performClick();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551111", sent.getDestinationAddress());
        assertEquals("Hello", sent.getText());
        assertEquals(6, rows(screen, list));
        assertEquals("", text(row(screen, list, 5), R.id.sentSMSStatus));

        // An OK result marks the row "Sent" and stores type 2 (sent) with status 0 (complete).
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        assertEquals("Sent", text(row(screen, list, 5), R.id.sentSMSStatus));
        assertEquals(Arrays.asList("2", "0"), Arrays.asList(stored(Uri.parse("content://sms/6"))));

        // With two active subscriptions (ids 1 and 2), a send shows the SIM choice instead of
        // sending, so no row is added. Picking sim2 sends through subscription 2's SmsManager, and
        // the default manager's last text stays "Hello".
        SubscriptionInfoBuilder sim = SubscriptionInfoBuilder.newBuilder();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                sim.setId(1).setSimSlotIndex(0).buildSubscriptionInfo(), sim.setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        // A new screen opened after the subscriptions are set; it loads the six stored messages.
        DisplayCompleteSMS_Module dual = conversation("5551111", 6);
        ((EditText) dual.findViewById(R.id.activity_dcsm_et_id1)).setText("Which SIM");
        dual.findViewById(R.id.activity_dcsm_tb_send_iv_id).performClick();
        assertEquals(View.VISIBLE, dual.findViewById(R.id.sim2).getVisibility());
        assertEquals(6, rows(dual, list));
        dual.findViewById(R.id.sim2).performClick();
        assertEquals("Which SIM", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getText());
        assertEquals("Hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    /**
     * With an empty input, send sets the error "Invalid" and adds no row.
     */
    @Test
    public void failedSendIsRetriedWithItsOwnRowAndEmptyTextOrNumberIsRefused() throws Exception {
        DisplayCompleteSMS_Module screen = conversation("5557777", 0);
        int list = R.id.activity_dcsm_rv_id;
        EditText input = screen.findViewById(R.id.activity_dcsm_et_id1);
        screen.findViewById(R.id.activity_dcsm_tb_send_iv_id).performClick();
        assertEquals("Invalid", input.getError().toString());
        assertEquals(0, rows(screen, list));

        input.setText("Hi");
        screen.findViewById(R.id.activity_dcsm_tb_send_iv_id).performClick();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // A generic failure marks the row "Failed" and stores type 5 (failed) with status 32
        // (pending).
        sent.getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        assertEquals("Failed", text(row(screen, list, 0), R.id.sentSMSStatus));
        assertEquals(Arrays.asList("5", "32"), Arrays.asList(stored(Uri.parse("content://sms/1"))));
        // A second message, "Later", is sent before the retry, so it takes row 1.
        input.setText("Later");
        screen.findViewById(R.id.activity_dcsm_tb_send_iv_id).performClick();

        // Tapping the failed icon resends that row's own text "Hi", not the input's, and sets its
        // stored type back to 2. The OK result then updates that same row, so the list stays at
        // two rows while "Later" is still pending.
        row(screen, list, 0).findViewById(R.id.failedIcon).performClick();
        sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("Hi", sent.getText());
        assertEquals(Arrays.asList("2", "32"), Arrays.asList(stored(Uri.parse("content://sms/1"))));
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        assertEquals("Sent", text(row(screen, list, 0), R.id.sentSMSStatus));
        assertEquals("", text(row(screen, list, 1), R.id.sentSMSStatus));
        assertEquals(2, rows(screen, list));

        // An empty number makes both call and send toast invalid_num. Resetting toasts between the
        // two checks makes the second assertion depend on the send alone.
        DisplayCompleteSMS_Module noNumber = conversation("", 0);
        noNumber.findViewById(R.id.activity_dcsm_tb_call_iv_id).performClick();
        assertEquals(app.getString(R.string.invalid_num), ShadowToast.getTextOfLatestToast());
        ((EditText) noNumber.findViewById(R.id.activity_dcsm_et_id1)).setText("Hi");
        ShadowToast.reset();
        noNumber.findViewById(R.id.activity_dcsm_tb_send_iv_id).performClick();
        assertEquals(app.getString(R.string.invalid_num), ShadowToast.getTextOfLatestToast());
    }

    private static Intent smsReceived(String from, String body) {
        // An SMS-DELIVER PDU as the radio hands it over: sender in semi-octets, UCS-2 body.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The third byte is the sender's digit count, 7 for "5551111".
        pdu.writeBytes(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // An odd number of digits is padded with F so that digits pair into bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written low digit first: "5551111F" becomes 0x55, 0x15, 0x11, 0xF1.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[]{0, 8, 0x62, 0x21, 0x71, 0x22, 0x24, 0, 0});
        // UTF-16BE gives two bytes per character, so the length byte written next is the byte
        // count, 8 for "Ping".
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /**
     * A received broadcast for the open conversation's number adds a row, stores it as type 1
     * (inbox) with status 0, and posts a notification on SMS_CHANNEL_ID. Tapping the notification
     * opens that conversation.
     */
    @Test
    public void incomingSmsIsStoredShownAndNotified() throws Exception {
        DisplayCompleteSMS_Module screen = conversation("5551111", 0);
        app.sendBroadcast(smsReceived("5551111", "Ping"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rows(screen, R.id.activity_dcsm_rv_id));
        assertEquals("Ping", text(row(screen, R.id.activity_dcsm_rv_id, 0), R.id.receivedSMSBody));
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(stored(Uri.parse("content://sms/1"))));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("SMS_CHANNEL_ID", manager.getNotificationChannel(notification.getChannelId()).getId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DisplayCompleteSMS_Module.class.getName(), tap.getComponent().getClassName());
        assertEquals("sms:5551111", tap.getDataString());

        // After a message from another number and a row stored directly for this number, the open
        // list shows two rows.
        app.sendBroadcast(smsReceived("5552222", "Other"));
        sms("5551111", "After", 9000, 1, -1);
        assertEquals(2, rows(screen, R.id.activity_dcsm_rv_id));
        // Once the screen is destroyed, later stored messages no longer change its list.
        opened.pause().stop().destroy();
        sms("5551111", "Too late", 9500, 1, -1);
        assertEquals(2, rows(screen, R.id.activity_dcsm_rv_id));
    }

    /**
     * The about button opens About_Module, whose first content child shows about_text.
     */
    @Test
    public void aboutButtonOpensAboutScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.aboutBtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        About_Module about = Robolectric.buildActivity(About_Module.class, intent).setup().get();
        assertTrue(about.findViewById(android.R.id.content).isShown());
        assertEquals(about.getString(R.string.about_text),
                ((TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }

    /**
     * MyDialog opens with an "Important Notice" alert. Its neutral button starts an ACTION_VIEW
     * for an https page and finishes the activity.
     */
    @Test
    public void myDialogShowsNoticeAndOkOpensTheWebPage() {
        MyDialog activity = Robolectric.buildActivity(MyDialog.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Important Notice", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://"));
        assertTrue(activity.isFinishing());
    }
}
