/*
 * Shows the gateway panel and turns the switch into server start and status reports. Each
 * onCreateView reads the Wi-Fi address and device name, fills the email from prefs, builds one
 * ConnectionUtils and registers two local receivers: DEVICE_INFORMATION sets the status text,
 * DATA_SAVED sends every queued SMS through the shared sender. Turning the switch on saves the
 * typed email before startServer, so the prefs given to ConnectionUtils hold it when the server
 * starts. onDestroyView unregisters both receivers, pairing with each onCreateView.
 */
package weldator.com.modem.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weldator.com.ApplicationClass;
import weldator.com.R;
import weldator.com.advancesmsapp.controllers.activities.MainActivity;
import weldator.com.advancesmsapp.controllers.fragments.BaseFragment;
import weldator.com.advancesmsapp.modal.SmsProvider;
import weldator.com.advancesmsapp.modal.Verification;
import weldator.com.modem.Constants;
import weldator.com.modem.database.SmsData;
import weldator.com.modem.localnetwork.ConnectionUtils;
import weldator.com.modem.utils.Preferences;

/**
 * The gateway panel: the phone's Wi-Fi address, the registered email and the switch that starts
 * and stops the TCP server. Its static fields are the state that ConnectionUtils shares.
 */
public class MainFragment extends BaseFragment {

    /**
     * serverRunning follows the switch and is put back into it on each onCreateView, so a
     * recreated view shows the current state.
     */
    public static boolean serverRunning, serviceRunning, isPaid;
    /**
     * Every client address that has connected; each is told when the gateway goes on or off.
     */
    public static Set<String> connectIps = Collections.synchronizedSet(new HashSet<>());
    /**
     * deviceIp is the dotted Wi-Fi address and info the maker and model, both refreshed in each
     * onCreateView.
     */
    public static String ipAddressHost, deviceIp, outString, info;
    public static Verification clientVerified;
    /**
     * dataReceiver sends whatever list this field holds when its broadcast arrives.
     */
    public static List<SmsData> smsDataList = new ArrayList<>();
    /**
     * Must be set through initServerListener before the switch first changes, because the switch
     * listener calls it without a check.
     */
    private static StopServerListener serverListener;

    private TextView statusTV;
    private LocalBroadcastManager broadcastManager;

    public interface StopServerListener {
        void onStatusChange(String status);
    }

    public static void initServerListener(StopServerListener listener) {
        serverListener = listener;
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts the status text in the "isConnected" extra, such as "Connected" or
            // "Disconnected".
            statusTV.setText(intent.getStringExtra("isConnected"));
        }
    };

    /**
     * Sends each SMS of the list that the desktop client handed over.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type "2" is the sent box and id "-1" makes sendSingle store a new pending row before
            // sending.
            for (SmsData sms : smsDataList) {
                ApplicationClass.sendUtil.sendSingle(SmsManager.getDefault(), new SmsProvider(sms.getNumber(),
                        sms.getMessage(), "2", Telephony.Sms.STATUS_PENDING, "-1"));
            }
            MainActivity.dataReceived = true;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        Preferences prefs = new Preferences(requireContext());
        WifiManager wifi = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        deviceIp = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
        info = Build.MANUFACTURER + " " + Build.MODEL;
        ((TextView) view.findViewById(R.id.ipTV)).setText(deviceIp);
        statusTV = view.findViewById(R.id.statusTV);
        EditText email = view.findViewById(R.id.emailET);
        email.setText(prefs.getEmail());

        ConnectionUtils connection = new ConnectionUtils(requireContext(), prefs);
        Switch serverSwitch = view.findViewById(R.id.serverSwitch);
        serverSwitch.setChecked(serverRunning);
        serverSwitch.setOnCheckedChangeListener((button, on) -> {
            // Turning off only clears serverRunning and reports Offline; this listener makes no
            // other stop call.
            serverRunning = on;
            if (on) {
                prefs.setEmail(email.getText().toString().trim());
                connection.startServer();
            }
            serverListener.onStatusChange(on ? "Online" : "Offline");
            statusTV.setText(on ? "Online" : "Offline");
        });

        // Local broadcasts stay inside the app's process.
        broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        broadcastManager.registerReceiver(deviceReceiver, new IntentFilter(Constants.DEVICE_INFORMATION));
        broadcastManager.registerReceiver(dataReceiver, new IntentFilter(Constants.DATA_SAVED));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(deviceReceiver);
        broadcastManager.unregisterReceiver(dataReceiver);
    }
}
