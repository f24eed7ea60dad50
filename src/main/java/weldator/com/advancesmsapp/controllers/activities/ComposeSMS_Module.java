/*
 * Lists the device's contacts that have phone numbers, grouped under first-letter headers, and
 * lets the user pick one by tapping a suggestion or pressing the keyboard action in an
 * autocomplete field. Picking opens the conversation screen with an sms: URI for that number.
 * onCreate's order matters: init binds the views, setAdapter reads the contacts and fills both the
 * suggestion adapter and contactsList, recyclerAdapter hands that list to the RecyclerView
 * adapter, and notifyAdapter sorts it by header and refreshes. contactsList is shared with the
 * ComposeAdapter, so it is edited in place rather than replaced.
 */
package weldator.com.advancesmsapp.controllers.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import weldator.com.R;
import weldator.com.advancesmsapp.controllers.adapters.ComposeAdapter;
import weldator.com.advancesmsapp.controllers.adapters.ContactsAdapter;
import weldator.com.advancesmsapp.modal.ComposeDto;
import weldator.com.advancesmsapp.modal.Contact;
import weldator.com.advancesmsapp.utils.CaseInsensitiveSet;

public class ComposeSMS_Module extends BaseActivity {

    private List<ComposeDto> contactsList = new ArrayList<>();
    private ComposeAdapter adapter;

    private ContactsAdapter autoFillAdapter;
    private AutoCompleteTextView autoFillTV;
    /**
     * Shared by suggestion taps, through the ContactsAdapter, and by the editor action listener,
     * so both paths close the dropdown and open the conversation.
     */
    private ContactsAdapter.OnContactSelect contactSelect = new ContactsAdapter.OnContactSelect() {
        @Override
        public void ContactClick(Contact contact) {
            autoFillTV.dismissDropDown();
            smsClick(contact.getNumber());
        }
    };

    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard action takes the first suggestion the current filter produced;
            // returning false leaves the event unconsumed so default handling still runs.
            Contact contact = autoFillAdapter.getFirstFilteredItem();
            if (contact != null) {
                contactSelect.ContactClick(contact);
            } else {
                toast("Invalid Contact");
            }
            return false;
        }
    };

    private void smsClick(String number) {
        // Cleared so that returning to this screen shows an empty search.
        autoFillTV.setText("");
        Intent i = new Intent(ComposeSMS_Module.this, DisplayCompleteSMS_Module.class);
        // The number travels as the opaque part of an sms: URI; the conversation screen splits the
        // URI string on ":" and URL-decodes the second piece.
        i.setData(Uri.fromParts("sms", number, null));
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_sms__module);
        init();
        setAdapter();
        recyclerAdapter();
        notifyAdapter();

    }

    private void setAdapter() {
        List<Contact> contactList = readAllContacts();
        // A threshold of 1 shows suggestions after the first typed character.
        autoFillTV.setThreshold(1);
        autoFillAdapter = new ContactsAdapter(this, contactList, contactSelect);
        autoFillTV.setAdapter(autoFillAdapter);

        setContactsList(contactList);
    }

    /**
     * Builds a flat list with one header row (color 0, type 1 replaced by 0) the first time a
     * header appears, followed by one contact row (random color, type 1) per contact. A contact
     * with two numbers gives two contact rows.
     */
    private void setContactsList(List<Contact> contacts) {
        contactsList.clear();

        CaseInsensitiveSet set = new CaseInsensitiveSet();
        for (Contact c : contacts) {
            // Header is the first character, e.g. "Alice" gives "A"; an empty name gets an empty
            // header.
            String header = c.getName().isEmpty() ? "" : c.getName().charAt(0) + "";
            if (!set.contains(header)) {
                set.add(header);
                contactsList.add(new ComposeDto(
                        c.getName(),
                        c.getNumber(),
                        header,
                        0,
                        0
                ));
            }

            contactsList.add(new ComposeDto(
                    c.getName(),
                    c.getNumber(),
                    header,
                    randColor(),
                    1));
        }

    }

    /**
     * A new Random per call; each contact row gets an opaque color with red, green and blue drawn
     * from 0 to 255.
     */
    private int randColor() {
        Random r = new Random();

        return Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256));
    }

    private void recyclerAdapter() {
        RecyclerView mRecyclerView = findViewById(R.id.contactsRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ComposeAdapter(this, contactsList);
        mRecyclerView.setAdapter(adapter);
    }

    private void notifyAdapter() {
        // Sorting only by header, ignoring case, relies on Collections.sort being stable so each
        // header row stays ahead of the rows added after it, e.g. [B-header, Bob, A-header, Alice,
        // Ann] becomes [A-header, Alice, Ann, B-header, Bob].
        Collections.sort(contactsList, (c1, c2) -> c1.getHeader().compareToIgnoreCase(c2.getHeader()));
        adapter.notifyDataSetChanged();
    }

    /**
     * The back icon calls the superclass back handling directly.
     */
    void init() {
        findViewById(R.id.activity_compose_sms_back_iv_id)
                .setOnClickListener(v -> super.onBackPressed());

        autoFillTV = findViewById(R.id.autoFillTV);
        autoFillTV.setOnEditorActionListener(listener);
        autoFillTV.setShowSoftInputOnFocus(true);

        CheckBox mCheckbox = findViewById(R.id.keyboardCheckBox);
        // Checked switches the field to text for typing names, unchecked to digits for numbers;
        // requesting focus again makes the keyboard follow the new type.
        mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                autoFillTV.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                autoFillTV.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            autoFillTV.requestFocus();
        });


    }

    /**
     * Queries the SMS table for rows whose address equals the number with spaces removed and
     * returns the thread_id of the first row, or null when there is none.
     */
    private String getThreadId(String number) {
        String threadId = null;
        Cursor c = getContentResolver().query(Uri.parse("content://sms"), null,
                "address=" + number.replaceAll(" ", ""), null, null);
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            threadId = c.getString(c.getColumnIndex("thread_id"));
            c.close();
        }
        return threadId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Walks every contact and, for those flagged with a phone number, queries its phone rows,
     * adding one Contact per number under the contact's display name. A null or empty contacts
     * cursor gives an empty list.
     */
    private List<Contact> readAllContacts() {
        ContentResolver cr = getContentResolver();

        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        List<Contact> contacts = new ArrayList<>();

        // A null cursor counts as zero rows, so the loop is skipped.
        if ((cursor != null ? cursor.getCount() : 0) > 0) {

            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    if (pCur != null) {
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contacts.add(new Contact(name, phoneNo));
                        }
                    } else {
                        // A null phone cursor ends the scan early, returning the contacts gathered
                        // so far.
                        cursor.close();
                        return contacts;
                    }
                    pCur.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return contacts;
    }

}
