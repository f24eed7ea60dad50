/*
 * Checks that the package's launch intent resolves to MainActivity, and that MainActivity shows
 * the gateway panel (MainFragment in fragmentContainer, with the email field visible) beside the
 * conversation list, which is a RecyclerView.
 */
package weldator.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;
import weldator.com.advancesmsapp.controllers.activities.MainActivity;
import weldator.com.modem.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void launcherShowsGatewayPanelAndConversationList() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("weldator.com");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MainFragment);
        assertTrue(activity.findViewById(R.id.emailET).isShown());
        assertTrue(activity.findViewById(R.id.smsRecyclerView) instanceof RecyclerView);
    }
}
