/*
 * Shows a notice dialog as soon as this activity is created. Its single OK button opens a web page
 * through a view intent, then closes both the activity and the dialog.
 */
package com.weldator.admin.TCPEmulator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weldator.admin.TCPEmulator.R;

public class MyDialog extends Activity {

	@Override

	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();

		alertDialog.setTitle("Important Notice");

		alertDialog.setMessage("As per google new policy, this version don't have SMS sending feature.Please click 'Ok' to get Native SMS App from our website to send SMS.");

		alertDialog.setIcon(R.drawable.ic_shortcut_network_check);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW with a web Uri lets the system choose a handling app; if
						// none exists, startActivity throws ActivityNotFoundException.
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.vendor.example/android-tcp-emulator-server.html"));
						startActivity(i);
						// Finishing here keeps the user from returning to this empty activity once
						// the dialog is gone.
						finish();
						dialog.dismiss();
					}
				});

		alertDialog.show();

	}

}
