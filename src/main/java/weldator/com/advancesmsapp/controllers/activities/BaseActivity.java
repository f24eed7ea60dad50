/*
 * Gives every screen common plumbing: creation picks up the application-wide SMS sender and opens
 * a preferences store, and short helpers cover toasts, an indefinite snackbar, an unshown alert
 * dialog, permission checks and requests, and swapping fragments in one container. Subclasses must
 * call super.onCreate before touching sendUtil or prefs, since both are set there. The API client
 * is a static field, so it is set once when the class loads and shared by every subclass.
 */
package weldator.com.advancesmsapp.controllers.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import weldator.com.ApplicationClass;
import weldator.com.R;
import weldator.com.advancesmsapp.controllers.fragments.BaseFragment;
import weldator.com.modem.network.Api;
import weldator.com.modem.network.ApiLists;
import weldator.com.modem.utils.Preferences;
import weldator.com.sender.SendSmsUtils;

public abstract class BaseActivity extends AppCompatActivity {

    public static ApiLists api = Api.getApiService();
    public SendSmsUtils sendUtil;
    protected Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendUtil = ApplicationClass.sendUtil;
        prefs = new Preferences(this);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void snackBar(String msg) {
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed or replaced.
        Snackbar.make(this.getWindow().getDecorView(), msg, Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * The dialog is created but not shown; callers must call show() themselves.
     */
    protected AlertDialog alertDialog(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    protected boolean checkPermissions(String[] permission) {
        for (String per : permission) {
            int result = ActivityCompat.checkSelfPermission(this, per);
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    protected void requestPermission(String[] permissions, int reqCode) {
        ActivityCompat.requestPermissions(this, permissions, reqCode);
    }

    public void replaceFragment(BaseFragment frag, boolean addToStack) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frag);
        if (addToStack)
            transaction.addToBackStack(null);

        // Allowing state loss lets the swap go through even after the activity saved its state, at
        // the cost that the change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    protected BaseFragment getCurrentFragment() {
        // Null when the container is empty; the cast throws if it holds a fragment that is not a
        // BaseFragment.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
