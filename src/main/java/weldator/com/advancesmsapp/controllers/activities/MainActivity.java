/*
 * Lists the phone's SMS conversations under the gateway panel and answers the gateway's status
 * events with dialogs. onCreate hands the callback to ConnectionUtils, places MainFragment, wires
 * the list adapter and the search box, and asks for any missing permission. Each onResume with all
 * permissions granted reloads the list from the SMS store, then reapplies the current search text,
 * so the adapter always shows the fresh rows narrowed by what is typed. The callback turns each
 * status event into a dialog, and keyCheck first asks the licence server and stores its answer in
 * prefs.
 */
package weldator.com.advancesmsapp.controllers.activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;
import weldator.com.R;
import weldator.com.advancesmsapp.controllers.adapters.SMS_Display_Adapter;
import weldator.com.advancesmsapp.modal.Conversation_Item;
import weldator.com.advancesmsapp.others.Constant;
import weldator.com.modem.fragments.MainFragment;
import weldator.com.modem.localnetwork.ConnectionUtils;

/**
 * Launcher: the gateway panel above the conversation list, with compose and about buttons.
 */
public class MainActivity extends BaseActivity implements SMS_Display_Adapter.SmsClickCallBack {

    /**
     * Set false when a list from the desktop client is handed on, true once it has been sent.
     */
    public static boolean dataReceived;

    /**
     * The list loads only when all four are granted, both here and in onResume.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS};

    /**
     * The full list from the last load; the adapter is built on this same list object, and search
     * later hands it a filtered copy.
     */
    private List<Conversation_Item> conversations = new ArrayList<>();
    private SMS_Display_Adapter adapter;
    private EditText searchET;

    /**
     * Each method but keyCheck shows one string resource in a dialog.
     */
    private ConnectionUtils.Callback callback = new ConnectionUtils.Callback() {
        @Override
        public void showDialog() {
            showMessage(R.string.email_mismatch);
        }

        /**
         * Asks the licence server about the client's key and keeps its answer; anything but
         * "Activated" is an invalid registration.
         */
        @Override
        public void keyCheck() {
            // The request runs asynchronously, and runOnUiThread puts each dialog on the UI
            // thread.
            api.keyCheck(MainFragment.clientVerified).enqueue(new retrofit2.Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A missing body becomes "", which is stored and then fails the "Activated"
                    // test, so it counts as an invalid registration.
                    String status = response.body() == null ? "" : response.body().get("status").getAsString();
                    // Stored before the check, so prefs hold every answer, rejections included.
                    prefs.setActivation(status);
                    if (!status.equals("Activated")) runOnUiThread(() -> invaidRegistartion());
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A network failure stores nothing, so the activation keeps its last value.
                    runOnUiThread(() -> invaidRegistartion());
                }
            });
        }

        @Override
        public void invaidRegistartion() {
            showMessage(R.string.invalid_registration);
        }

        @Override
        public void demoVersion() {
            showMessage(R.string.demo_version);
        }

        @Override
        public void discontinueVersion() {
            showMessage(R.string.discontinued);
        }

        @Override
        public void oldVersionDialog() {
            showMessage(R.string.old_version);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The field is static, so each newly created MainActivity replaces it and the latest one
        // receives the events.
        ConnectionUtils.callback = callback;
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second panel.
        if (savedInstanceState == null) replaceFragment(new MainFragment(), false);

        RecyclerView recyclerView = findViewById(R.id.smsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SMS_Display_Adapter(this, this, conversations);
        recyclerView.setAdapter(adapter);

        searchET = findViewById(R.id.searchET);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the full list again, not the rows already shown.
                search(s.toString());
            }
        });
        findViewById(R.id.composeBtn).setOnClickListener(v -> startActivity(new Intent(this, ComposeSMS_Module.class)));
        findViewById(R.id.aboutBtn).setOnClickListener(v -> startActivity(new Intent(this, About_Module.class)));
        // Request code 100; after the permission dialog closes the activity resumes, and onResume
        // loads the list once all are granted.
        if (!checkPermissions(PERMISSIONS)) requestPermission(PERMISSIONS, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to this screen, so messages sent elsewhere show
        // up.
        if (checkPermissions(PERMISSIONS)) loadConversations();
    }

    /**
     * Keeps the newest message of each thread, newest thread first.
     */
    private void loadConversations() {
        // Cleared first, so a reload does not duplicate rows.
        conversations.clear();
        Set<String> threads = new HashSet<>();
        // Newest first, so the first row met for each thread is its newest message.
        Cursor c = getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date DESC");
        if (c != null) {
            while (c.moveToNext()) {
                // add is false for a thread already seen; rows of thread 7, then 3, then 7 again
                // keep only the first two.
                if (!threads.add(c.getString(c.getColumnIndex(Telephony.Sms.THREAD_ID)))) continue;
                String number = c.getString(c.getColumnIndex(Telephony.Sms.ADDRESS));
                conversations.add(new Conversation_Item(Constant.fetchContactName(this, number), number,
                        c.getString(c.getColumnIndex(Telephony.Sms.BODY)),
                        Constant.convertTodate(c.getLong(c.getColumnIndex(Telephony.Sms.DATE)), 0), contactPhoto(number)));
            }
            c.close();
        }
        // With empty text every row matches, because contains("") is true.
        search(searchET.getText().toString());
    }

    /**
     * The photo of the contact with this number, or null for an unknown number or no photo.
     */
    private Bitmap contactPhoto(String number) {
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = getContentResolver().query(lookup, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            if (c == null || !c.moveToFirst()) return null;
            // Column 0 is the _ID asked for in the projection, the contact's id.
            InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)));
            return photo == null ? null : BitmapFactory.decodeStream(photo);
        }
    }

    /**
     * Shows the rows whose name, number or body contains the text, ignoring case.
     */
    private void search(String text) {
        // For "  Ann", the query becomes "ann" and matches the name "Anna"; the number is compared
        // without lowering case.
        String query = text.toLowerCase().trim();
        List<Conversation_Item> found = new ArrayList<>();
        for (Conversation_Item item : conversations) {
            // A number with no contact has a null name, so only its number and body are tested.
            if ((item.getName() != null && item.getName().toLowerCase().contains(query))
                    || item.getNumber().contains(query) || item.getBody().toLowerCase().contains(query)) {
                found.add(item);
            }
        }
        // conversations itself is left whole, so clearing the search shows every row again.
        adapter.searchList(found);
    }

    private void showMessage(int message) {
        alertDialog(getString(message)).show();
    }

    @Override
    public void onItemClick(Conversation_Item conversationItem) {
        Intent i = new Intent(this, DisplayCompleteSMS_Module.class);
        // The number goes to the conversation screen as the intent's data, an sms: URI.
        i.setData(Uri.fromParts("sms", conversationItem.getNumber(), null));
        startActivity(i);
    }

    @Override
    public void onItemLongClick(Conversation_Item conversationItem) {
        toast(conversationItem.getBody());
    }
}
