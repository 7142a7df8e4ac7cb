package com.miui.euicc.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.euicc.Await;
import com.miui.euicc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list's transfer button, shown when the app is entered automatically, starts the
 * system's transfer from an old phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Test
    public void transferButtonStartsTheSystemTransfer() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ProfileListActivity list = Await.next(Await.launch(launch.putExtra("isAutoEnter", true)));
        while (shadowOf(list).getNextStartedActivity() != null) {
            // the list's earlier requests
        }
        assertTrue(list.findViewById(R.id.main_settings_layout).isShown());
        list.findViewById(R.id.main_settings_layout).performClick();
        assertEquals("android.service.euicc.action.TRANSFER_EMBEDDED_SUBSCRIPTIONS", shadowOf(list).getNextStartedActivity().getAction());
    }
}
