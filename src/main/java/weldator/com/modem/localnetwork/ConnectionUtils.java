/*
 * Runs a TCP server on port 11001 for desktop clients on the local network. The server thread
 * accepts clients while MainFragment.serverRunning holds, records each address and holds a Wi-Fi
 * lock. It hands each socket to doBackground, which sends the pending MainFragment.outString line
 * and reads one reply line. On the main thread the reply is dispatched on its first comma field:
 * "Connect2" verifies the client, "Connect1" and "Disconnected" update state, and anything else is
 * parsed as a JSON list of SmsData. Results reach the UI through local broadcasts and the static
 * callback, and state is shared through MainFragment statics and Preferences. Status changes go to
 * known clients as UDP datagrams on port 50008.
 */
package weldator.com.modem.localnetwork;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import weldator.com.advancesmsapp.controllers.activities.MainActivity;
import weldator.com.advancesmsapp.modal.Verification;
import weldator.com.modem.Constants;
import weldator.com.modem.database.SmsData;
import weldator.com.modem.fragments.MainFragment;
import weldator.com.modem.utils.Preferences;

public class ConnectionUtils {
    /**
     * Set true when a client passes demo verification, and cleared on "Disconnected" or after a
     * list is delivered. processFastMode accepts lists only while it is true or the device is
     * activated.
     */
    public static boolean output = false;
    private Context context;
    /**
     * Handed to MainFragment in startServer so that status changes reach serverStatusChange.
     */
    private MainFragment.StopServerListener serverListener = status -> serverStatusChange(status);
    private Preferences pref;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static and assigned from outside; the Connect2 and list handlers call it without a null
     * check.
     */
    public static Callback callback;
    private WifiManager wifiManager;
    /**
     * Stays null when the constructor finds no WifiManager.
     */
    private WifiManager.WifiLock wifiLock;

    private ServerSocket socServer;
    private Runnable server = new Runnable() {
        @Override
        public void run() {
            try {
                socServer = new ServerSocket(11001);
            } catch (IOException e) {
                e.printStackTrace();
                // Without its socket nothing is served, and the panel says so.
                sendBroadcastToFragment(null, "Offline");
                return;
            }
            try {
                // The flag is checked only between accepts. accept blocks, and Thread.interrupt
                // does not unblock it, so stopping depends on closing socServer: accept then
                // throws and the catch ends the thread.
                while (MainFragment.serverRunning) {
                    Socket client = socServer.accept();

                    InetSocketAddress inetSocketAddress = (InetSocketAddress) client.getRemoteSocketAddress();
                    // Each client's address is kept so that later status datagrams reach it.
                    MainFragment.connectIps.add(inetSocketAddress.getAddress().getHostAddress());

                    MainFragment.ipAddressHost = inetSocketAddress.getAddress().getHostAddress();


                    pref.setLastIp(MainFragment.ipAddressHost);

                    // The lock is taken on the first client and kept until the server stops.
                    if (!wifiLock.isHeld()) {
                        holdWifiLock();
                    }
                    // doBackground runs on Schedulers.single, so clients are handled one at a time
                    // in arrival order while this loop returns to accept.
                    doBackground(client);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * startServer replaces this with a new thread unless the current one is alive.
     */
    private Thread thread = new Thread(server);

    public interface Callback {
        void showDialog();

        void keyCheck();

        void invaidRegistartion();

        void demoVersion();

        void discontinueVersion();

        void oldVersionDialog();
    }

    public ConnectionUtils(Context context, Preferences pref) {
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return;
        // A high-performance lock keeps Wi-Fi at full speed while held, so clients are not slowed
        // by power saving.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
        this.pref = pref;
    }

    private void serverStatusChange(String status) {
        // Works on a copy, so sends iterate over a fixed list. Each client gets
        // "<deviceIp>,<status>".
        List<String> ss = new ArrayList<>(MainFragment.connectIps);
        if (!ss.isEmpty()) {
            for (int i = 0; i < ss.size(); i++) {
                sendMsg(ss.get(i), MainFragment.deviceIp + "," + status);
            }
        }
        // Only "Offline" shuts the server down; the datagrams above are sent asynchronously and
        // may still be in flight.
        if (status.equals("Offline")) {
            stopServerAndThread();
        }
    }

    private void stopServerAndThread() {
        // Releases the lock, marks the service stopped, then closes the socket, which unblocks the
        // pending accept.
        releaseWifiLock();
        MainFragment.serviceRunning = false;
        thread.interrupt();
        try {
            if (socServer != null) socServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void sendMsg(String ip, String outString) {
        // Fire and forget: each call gets a new thread, and nothing observes the result.
        Completable.fromAction(() ->
                sendDatagram(ip, outString))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void sendDatagram(String ip, String outString) {
        // try-with-resources closes the socket. Any failure is ignored, so an unreachable client
        // is skipped without notice.
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress myAddress = InetAddress.getByName(ip);
            int port = 50008;
            int len = outString.length();
            byte[] buff = outString.getBytes();
            DatagramPacket pack = new DatagramPacket(buff, len, myAddress, port);
            socket.send(pack);

        } catch (Exception e) {

        }
    }

    public void startServer() {
        // The default reply sent to the next client that connects.
        MainFragment.outString = "13,Online," + MainFragment.info;
        try {
            if (!thread.isAlive()) {
                // A thread runs only once, so each start gets a new one.
                thread = new Thread(server);
                thread.start();
            }
        } catch (Exception e) {}

        MainFragment.serviceRunning = true;
        // From here MainFragment can report status changes to serverStatusChange.
        MainFragment.initServerListener(serverListener);
    }

    public void stopServer() {
        stopServerAndThread();
    }


    private void holdWifiLock() {
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
        }
        // Not reference-counted, so one release frees it however many times acquire ran.
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();
    }

    /**
     * Sends first, then reads. The map step writes the current outString and resets it to the
     * default, so a special reply set by onNext goes only to the next connection. It then reads at
     * most one line: a silent client yields "". An IOException leaves null, which RxJava 2 treats
     * as an error and passes to the empty onError, so nothing is dispatched.
     */
    private void doBackground(Socket client) {
        Observable.just(client)
                .subscribeOn(Schedulers.single())
                .map(client1 -> {
                    PrintWriter out;
                    StringBuffer buffer = new StringBuffer();
                    String line = null;

                    try {
                        if (!MainFragment.serverRunning) {
                            client.close();
                            return "ERROR";
                        }
                        out = new PrintWriter(client.getOutputStream(), true);
                        StringBuilder sb = new StringBuilder();
                        sb.append(MainFragment.outString).append(System.getProperty("line.separator"));
                        out.println(sb.toString());
                        MainFragment.outString = MainFragment.outString.replaceAll("\n", "");
                        MainFragment.outString = "13,Online," + MainFragment.info;
                        InputStream input = client.getInputStream();
                        Scanner sc = new Scanner(input);

                        if (sc.hasNextLine()) {
                            buffer.append(sc.nextLine());
                        }
                        line = new String(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        client.close();
                    }
                    Log.e("SocketString", "Incoming : " + line);
                    return line;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // For example, "Connect2,a,b,..." gives data[0] = "Connect2".
                        String[] data = s.split(",");
                        Log.e("UtilsOnNext", s);
                        // A blocked device answers every later client with its activation text and
                        // ignores the message.
                        if (pref.getActivation().contains("User Blocked")) {
                            MainFragment.outString = pref.getActivation();
                            return;
                        }
                        switch (data[0]) {
                            case "Connect1":
                                // The flag is persisted; processFastMode then refuses lists until
                                // verificationDone clears it.
                                pref.setClientOlder(true);
                                MainFragment.outString = "You may be using older or discontinued desktop client, contact:support@help.example.";
                                break;
                            case "Disconnected":
                                sendBroadcastToFragment(s, "Disconnected");
                                output = false;
                                break;
                            case "Connect2":

                                try {
                                    // A message with fewer than eight fields throws here and shows
                                    // the old-version dialog. "Connected" is still broadcast
                                    // below.
                                    MainFragment.clientVerified = new Verification(data[1], data[2], data[5], data[4], data[6], data[7], Boolean.valueOf(data[3]));
                                    verificationCall(data[0]);
                                    Log.e("VerificationGson", new Gson().toJson(MainFragment.clientVerified));
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    callback.oldVersionDialog();
                                }
                                sendBroadcastToFragment(s, "Connected");
                                break;
                            default:
                                processFastMode(s);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Decides by email and key. A different email shows the dialog. Otherwise, a key that is empty
     * or "NA" marks an activated client as older (discontinued) and puts a non-activated one into
     * demo mode, while any other key goes to keyCheck. s is the first field, "Connect2", passed on
     * as device_data.
     */
    private void verificationCall(String s) {
        if (MainFragment.clientVerified != null) {
            if (MainFragment.clientVerified.getEmail().equals(pref.getEmail())) {
                if (getKey().isEmpty() || getKey().equals("NA")) {
                    if (MainFragment.clientVerified.isActivated()) {
                        pref.setClientOlder(true);
                        callback.discontinueVersion();
                    } else {
                        MainFragment.isPaid = false;
                        verificationDone(s);
                        callback.demoVersion();
                    }
                } else {
                    if (!getKey().isEmpty() && !getKey().equals("NA")) {
                        callback.keyCheck();
                    }
                }
            } else {
                callback.showDialog();
            }
        }
    }


    /**
     * Trimmed, so " NA " counts as "NA".
     */
    private String getKey() {
        return MainFragment.clientVerified.getKey().trim();
    }

    private void verificationDone(String s) {
        sendBroadcastToFragment(s, "Connected");
        output = true;
        pref.setClientOlder(false);
    }

    // Parses an incoming SMS list unless the client is flagged as older, or is neither verified
    // since its last list nor on an activated device
    private void processFastMode(String s) {
        if (pref.getClientOlder()) {
            callback.oldVersionDialog();
            return;
        }
        // output acts as a one-shot gate: sendDialog clears it, so a device that is not activated
        // takes one list per verification.
        if (!output && !pref.getActivation().equals("Activated")) return;
        try {
            Type type = new TypeToken<List<SmsData>>() {
            }.getType();
            // On malformed JSON the exception is caught and smsDataList keeps its old value. An
            // empty line parses to null, and that null is stored and broadcast.
            MainFragment.smsDataList = new Gson().fromJson(s, type);
            sendDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDialog() {
        // Cleared before DATA_SAVED goes out, so listeners see the new list as not yet handled.
        MainActivity.dataReceived = false;
        getLocalBroadcastManager().sendBroadcast(new Intent(Constants.DATA_SAVED));
        output = false;
    }

    private void sendSMS(String contactNo, String message) {
        // Local broadcast carrying contactNo and message under SEND_SMS.
        Intent intent = new Intent(Constants.SEND_SMS);
        Bundle bundle = new Bundle();
        bundle.putString("contactNo", contactNo);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    private void sendBroadcastToFragment(String data, String isConnected) {
        Intent intent = new Intent(Constants.DEVICE_INFORMATION);
        Bundle bundle = new Bundle();
        // device_data is omitted when null, as in the server's "Offline" broadcast.
        if (data != null)
            bundle.putString("device_data", data);
        bundle.putString("isConnected", isConnected);
        intent.putExtras(bundle);
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    private LocalBroadcastManager getLocalBroadcastManager() {
        // Recreated if missing, so every broadcast path has a manager.
        if (localBroadcastManager == null)
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
        return localBroadcastManager;
    }

    // Divides every character code by (length + 1)
    private String Decrypt(String data) {
        // Integer division: "ab" (length 2) turns codes 97 and 98 into 32 and 32 by dividing by 3.
        // Empty input returns "".
        String decr = "";
        if (!data.equals("")) {
            char[] Ar = data.toCharArray();
            int le = Ar.length;
            for (int i = 0; i < le; i++) {
                Ar[i] /= le + 1;
            }
            decr = new String(Ar);
        }
        return decr;
    }
}
