/*
 * Shows one SMS conversation and sends messages into it. The number arrives in the starting
 * intent's data URI: initToolbar decodes it, resolves a display name and looks up the thread id,
 * which getConversation uses to load the thread oldest first on a new thread while rows are
 * appended on the main thread. Later messages arrive through a content observer on the SMS
 * provider, registered in onResume and removed in onDestroy, and through the sender's onInsert
 * callback; both feed getNewSms. updateDb marks a listed row as sent or failed. onCreate builds
 * the recycler and adapter before backGroundTask starts emitting, and init sets subsManager before
 * setSimInfo reads it.
 */
package weldator.com.advancesmsapp.controllers.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import weldator.com.R;
import weldator.com.advancesmsapp.controllers.adapters.ConversationAdapter;
import weldator.com.advancesmsapp.modal.ContactConversation;
import weldator.com.advancesmsapp.modal.SmsProvider;
import weldator.com.advancesmsapp.others.Constant;
import weldator.com.sender.SendSmsUtils;

public class DisplayCompleteSMS_Module extends BaseActivity {

    /**
     * threadId is "" when the number has no stored message yet and stays null if initToolbar
     * failed.
     */
    private String contactNumber, contactName, threadId;
    private TextView msg_counter_tv;
    private EditText editText;
    private ImageView send_btn, call_btn;
    /**
     * Starts as an empty list; setSimInfo replaces it with the active subscriptions, or leaves it
     * when that read throws a SecurityException.
     */
    private List<SubscriptionInfo> simInfo = new ArrayList<>();
    private SubscriptionManager subsManager;

    private RecyclerView recyclerView;
    private List<ContactConversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;

    /**
     * SIM choice buttons, shown only when a new message needs a subscription picked.
     */
    private LinearLayout sim1, sim2;

    /**
     * With a null handler, onChange runs on the thread that delivers the notification, not the UI
     * thread. getNewSms changes the list on the UI thread.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            // Notifications whose URI contains "raw" are skipped.
            if (uri.toString().contains("raw")) return;
            getNewSms(uri);

        }
    };

    /**
     * Registered with the shared sender in onCreate, so send results for this screen's messages
     * come back here.
     */
    private SendSmsUtils.SMSUpdateInterface smsCallBack = new SendSmsUtils.SMSUpdateInterface() {
        @Override
        public void updateUI(int code, int position) {
        }

        @Override
        public void updateDb(int status, String id) {

            // The result is written to the row of the message that was sent.
            ContactConversation c = findRow(id);
            if (c == null) return;

            // RESULT_OK labels the row "Sent" and any other code "Failed"; for sent rows the sim
            // field carries this status text.
            if (status == Activity.RESULT_OK) {
                c.setSim("Sent");
            } else {
                c.setSim("Failed");
            }
            notifyAdapter();
        }

        @Override
        public void onInsert(Uri uri) {
            // The sender reports the URI of a stored message; it takes the observer's path, so
            // findRow keeps a message seen from both sources from being listed twice.
            getNewSms(uri);
        }
    };

    /**
     * Runs on the subscribing thread and emits one item per row of the thread in ascending date
     * order, then completes. A null cursor returns without completing, so the final refresh never
     * runs.
     */
    private void getConversation(ObservableEmitter<ContactConversation> emitter) {

        Cursor c = getContentResolver().query(Uri.parse("content://sms"), null, "thread_id=" + threadId, null, "date ASC");
        if (c == null) return;

        if (c.moveToFirst()) {
            do {
                emitter.onNext(getConversationObj(c));
            } while (c.moveToNext());
        }

        c.close();

        emitter.onComplete();

    }

    /**
     * Maps the cursor's current row to a list item. For received messages the sim field holds a
     * SIM number; for sent ones it holds a status label. Message types not matched below get no
     * view type or label here.
     */
    private ContactConversation getConversationObj(Cursor c) {
        final long time = c.getLong(c.getColumnIndex("date"));
        ContactConversation d = new ContactConversation(
                c.getString(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("body")),
                time,
                Constant.convertTodate(time, 1));

        int msgType = c.getInt(c.getColumnIndex("type"));
        switch (msgType) {
            case Telephony.Sms.MESSAGE_TYPE_INBOX:
                d.setViewType(ConversationAdapter.RECEIVED_VIEW);
                // Any exception while reading or parsing sim_id, such as a null or non-numeric
                // value, falls back to "1".
                try {
                    d.setSim("" + simSlot(c.getString(c.getColumnIndex("sim_id"))));
                } catch (Exception e) {
                    d.setSim("1");
                }
                break;
            case Telephony.Sms.MESSAGE_TYPE_SENT:
                d.setViewType(ConversationAdapter.SENT_VIEW);
                int status = c.getInt(c.getColumnIndex("status"));
                switch (status) {
                    // A sent message that is pending or has no delivery status shows no label; a
                    // status outside these four cases leaves the label unset.
                    case Telephony.Sms.STATUS_NONE:
                    case Telephony.Sms.STATUS_PENDING:
                        d.setSim("");
                        break;
                    case Telephony.Sms.STATUS_COMPLETE:
                        d.setSim("Sent");
                        break;
                    case Telephony.Sms.STATUS_FAILED:
                        d.setSim("Failed");
                        break;
                }
                break;
            case Telephony.Sms.MESSAGE_TYPE_FAILED:
                d.setViewType(ConversationAdapter.SENT_VIEW);
                d.setSim("Failed");
                break;
        }

        return d;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_complete_sms__module);
        // Called after super.onCreate, which is where sendUtil is assigned.
        sendUtil.setUpdater(smsCallBack);
        initToolbar();
        initRecycler();
        init();
        initListeners();
        backGroundTask();
        setSimInfo();
    }

    /**
     * Returns the matching subscription id itself, e.g. sim_id "3" with an active subscription 3
     * gives 3; no match or a null list gives 1.
     */
    private int simSlot(String id) {
        if (simInfo == null) return 1;

        for (SubscriptionInfo info : simInfo) {
            if (Integer.parseInt(id) == info.getSubscriptionId()) {
                return info.getSubscriptionId();
            }
        }

        return 1;
    }

    /**
     * A parameterized exact-match query on the address, so a number stored with different
     * formatting does not match; returns the first row's thread_id, or "" when there is no row or
     * no cursor.
     */
    private String getThreadId(String addr) {
        final String[] projection = new String[]{"thread_id"};
        final Cursor cursor = getContentResolver()
                .query(Telephony.Sms.CONTENT_URI, projection, Telephony.Sms.ADDRESS + " = ?",
                        new String[]{addr},
                        null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return "";
        }
        cursor.moveToFirst();
        final String id = cursor.getString(0);
        cursor.close();
        return id;
    }

    private void backGroundTask() {
        // subscribeOn runs the query on a new thread and observeOn delivers items and completion
        // on the main thread, where conversationList is changed.
        Observable<ContactConversation> obs = Observable.create(emitter -> getConversation(emitter));
        obs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<ContactConversation>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ContactConversation s) {
                        conversationList.add(s);
                        // Each row is announced as it arrives; onComplete then scrolls to the end
                        // and refreshes everything.
                        adapter.notifyItemInserted(conversationList.size() - 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        notifyAdapter();
                    }
                });
    }

    private void notifyAdapter() {
        // Posting to the UI thread lets callbacks from other threads call this.
        runOnUiThread(() -> {
            recyclerView.scrollToPosition(conversationList.size() - 1);
            adapter.notifyDataSetChanged();
        });
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.activity_dcsm_rv_id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Stacking from the end keeps the newest messages at the bottom and anchors short
        // conversations there.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(this, conversationList, smsClick);
        recyclerView.setAdapter(adapter);

    }

    private ConversationAdapter.SmsClick smsClick = new ConversationAdapter.SmsClick() {
        @Override
        public void onSmsClick(int position) {

        }

        @Override
        public void onRetry(int position) {
            // A retry passes the row's own id, which skips the SIM chooser in sendSMS and sends
            // through the default SmsManager; the "Sending" label holds until updateDb reports the
            // result.
            ContactConversation c = conversationList.get(position);
            c.setSim("Sending");
            sendSMS(c.getBody(), -1, c.getId());
            adapter.notifyItemChanged(position);
            DisplayCompleteSMS_Module.this.toast("Sending");
        }


    };

    private void initListeners() {

        // -1 and "-1" mark a new message, letting sendSMS decide whether a SIM must be chosen; the
        // SIM buttons pass the first or second active subscription.
        send_btn.setOnClickListener(v -> sendSMS(editText.getText().toString(), -1, "-1"));
        call_btn.setOnClickListener(v -> callContact());
        sim1.setOnClickListener((v -> sendSMS(editText.getText().toString(),
                simInfo.get(0).getSubscriptionId(), "-1")));
        sim2.setOnClickListener((v -> sendSMS(editText.getText().toString(),
                simInfo.get(1).getSubscriptionId(), "-1")));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the character count, e.g. "hello" shows "5".
                msg_counter_tv.setText(charCount(s.toString()));

                // count is the number of characters this edit inserted, so any deletion, or the
                // clearing after a send, hides the SIM buttons.
                if (count == 0) {
                    sim1.setVisibility(View.GONE);
                    sim2.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A new message with simId -1 and more than one active subscription waits for a SIM button.
     * Otherwise it goes through that subscription's SmsManager, or the default one for -1, and the
     * input is cleared, retries included.
     */
    private void sendSMS(String msgBody, int simId, String id) {
        if (!validate(msgBody)) return;
        if (contactNumber == null) {
            toast(getString(R.string.invalid_num));
            return;
        }

        // When READ_PHONE_STATE is missing, simCount returns -1 after requesting it, so the
        // message goes out through the default SmsManager instead of showing the chooser.
        if (simId == -1 && id.equals("-1") && subsManager != null && simCount() > 1) {
            sim1.setVisibility(View.VISIBLE);
            sim2.setVisibility(View.VISIBLE);
            return;
        }

        sendUtil.sendSingle(simId == -1 ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(simId),
                new SmsProvider(contactNumber, msgBody, "2", Telephony.Sms.STATUS_PENDING, id));
        editText.setText("");
    }

    /**
     * Reads the newest row behind the notified URI and, on the UI thread, appends it if it is in
     * this conversation's thread and not listed yet, so repeated notifications for one message,
     * such as its status updates, add it once. If the URI names the whole table, the newest
     * message from any conversation is the one read.
     */
    private void getNewSms(Uri uri) {
        final Cursor sms = getContentResolver()
                .query(uri, null, null, null, "date DESC");
        if (sms == null) return;
        if (sms.getCount() == 0) {
            sms.close();
            return;
        }

        sms.moveToFirst();
        ContactConversation c = getConversationObj(sms);
        // A screen opened before its number had a message takes the thread of the first one.
        if (TextUtils.isEmpty(threadId) && contactNumber != null) threadId = getThreadId(contactNumber);
        // If the lookup still yields "" because no message is stored for the number, no thread
        // matches and the row is dropped.
        boolean ownThread = TextUtils.equals(threadId, sms.getString(sms.getColumnIndex("thread_id")));
        sms.close();
        if (!ownThread) return;
        // The duplicate check and the append both run on the UI thread, the same thread where the
        // initial load appends rows.
        runOnUiThread(() -> {
            if (findRow(c.getId()) == null) {
                conversationList.add(c);
                notifyAdapter();
            }
        });
    }

    private void initToolbar() {
        try {
            // Expects data such as "sms:%2B15550100"; the part after ":" is URL-decoded as UTF-8,
            // giving "+15550100". A failure before the assignments, such as missing data, leaves
            // contactNumber null, which sendSMS then rejects.
            final String data = getIntent().getData().toString();
            final String[] tel = data.split(":");
            final String number = URLDecoder.decode(tel[1], StandardCharsets.UTF_8.displayName());
            final String name = Constant.fetchContactName(this, number);
            contactNumber = number;
            contactName = name;

            TextView contactTitle = findViewById(R.id.toolbar_title);
            if (contactName != null && !contactName.isEmpty()) {
                contactTitle.setText(contactName);
            } else {
                contactTitle.setText(contactNumber);
            }
            threadId = getThreadId(contactNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listed row of this message id, or null.
     */
    private ContactConversation findRow(String id) {
        // Linear scan by id; row ids come from the provider's _id column.
        for (ContactConversation row : conversationList) {
            if (row.getId().equals(id)) return row;
        }
        return null;
    }

    private void newSmsObserver() {
        // Unregistering first keeps repeated onResume calls from registering the observer twice;
        // with descendants enabled, changes to child URIs of the SMS table also reach onChange.
        getContentResolver().unregisterContentObserver(contentObserver);
        getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, contentObserver);
    }

    private int simCount() {
        // With READ_PHONE_STATE granted, returns the number of active subscriptions; otherwise it
        // requests the permission and returns -1.
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (checkPermissions(new String[]{permission})) {
            return subsManager.getActiveSubscriptionInfoCount();
        } else {
            requestPermission(new String[]{permission}, 450);
            return -1;
        }
    }

    private boolean validate(String s) {
        // A null or empty body marks the field with an error and focuses it.
        if (TextUtils.isEmpty(s)) {
            editText.setError("Invalid");
            editText.requestFocus();
            return false;
        }
        return true;
    }

    private void callContact(){
        String[] permissions = {Manifest.permission.CALL_PHONE};
        // The call starts only when CALL_PHONE is granted and the number matches Patterns.PHONE;
        // otherwise a rationale toast or a request with code 1002 follows.
        if (checkPermissions(permissions)){
            if (isValidMobile(contactNumber)) {
                toast(getString(R.string.calling) + callingName());
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactNumber));
                    startActivity(i);
                }
            } else {
                toast(getString(R.string.invalid_num));
            }
        }else{
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                toast("Permission required to make calls");
            }else {
                requestPermission(permissions, 1002);
            }
        }
    }

    private String callingName() {
        // A null name falls back to the number.
        if (contactName != null) {
            return contactName;
        }
        return contactNumber;
    }

    private String charCount(String s) {
        return String.valueOf(s.length());
    }

    private void init() {
        send_btn = findViewById(R.id.activity_dcsm_tb_send_iv_id);
        editText = findViewById(R.id.activity_dcsm_et_id1);
        msg_counter_tv = findViewById(R.id.activity_dcsm_counter_tv_id);
        TextView contactTitle = findViewById(R.id.toolbar_title);
        call_btn = findViewById(R.id.activity_dcsm_tb_call_iv_id);
        sim1 = findViewById(R.id.sim1);
        sim2 = findViewById(R.id.sim2);
        // subsManager is assigned here and is needed later by setSimInfo, sendSMS and simCount.
        subsManager = SubscriptionManager.from(this);
        if (contactName != null) {
            contactTitle.setText(contactName);
        } else {
            contactTitle.setText(contactNumber);
        }
    }

    private void setSimInfo() {
        try {
            simInfo = subsManager.getActiveSubscriptionInfoList();
        } catch (SecurityException ignore) {
        }
    }

    private boolean isValidMobile(String phoneNo) {
        // Null is rejected before matching.
        return phoneNo != null && Patterns.PHONE.matcher(phoneNo).matches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        newSmsObserver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {

        // Hides a pending SIM chooser so it is not left open when the screen returns.
        if (sim1.getVisibility() == View.VISIBLE && sim2.getVisibility() == View.VISIBLE) {
            sim1.setVisibility(View.GONE);
            sim2.setVisibility(View.GONE);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here stops provider changes from reaching this screen after it is
        // destroyed.
        getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1002 comes from callContact; a grant only shows a toast, so the user taps again to
        // call, while a denial or an empty result makes the call button unclickable for this
        // activity.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toast("permission granted");
            } else {
                call_btn.setClickable(false);
            }
        }
    }
}
