/*
 * Keeps the gateway's settings as key-value pairs in the app-private SharedPreferences file
 * "modem". Each setter saves with apply, which writes in the background, and every Preferences
 * instance opens the same file, so one instance sees another's writes.
 */
package weldator.com.modem.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gateway's saved settings.
 */
public class Preferences {
    private SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences("modem", Context.MODE_PRIVATE);
    }

    public void setLastIp(String ip) {
        prefs.edit().putString("lastIp", ip).apply();
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public String getEmail() {
        // Empty until an email is saved when the switch is turned on.
        return prefs.getString("email", "");
    }

    /**
     * The licence server's last answer; empty before the first one.
     */
    public void setActivation(String activation) {
        prefs.edit().putString("activation", activation).apply();
    }

    public String getActivation() {
        return prefs.getString("activation", "");
    }

    public void setClientOlder(boolean older) {
        prefs.edit().putBoolean("clientOlder", older).apply();
    }

    public boolean getClientOlder() {
        // false until a setter records otherwise.
        return prefs.getBoolean("clientOlder", false);
    }
}
