/*
 * Shows the about screen by inflating its fixed layout on top of the shared activity setup.
 */
package weldator.com.advancesmsapp.controllers.activities;

import android.os.Bundle;

import weldator.com.R;

public class About_Module extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about__module);
    }
}
