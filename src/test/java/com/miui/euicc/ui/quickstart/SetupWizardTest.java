package com.miui.euicc.ui.quickstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.miui.euicc.Await;
import com.miui.euicc.R;
import com.miui.euicc.ui.EsimUnavailableActivity;
import com.miui.euicc.ui.main.MainActivity;
import com.miui.euicc.ui.main.ProfileListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.HostStandIns;

/**
 * The setup wizard's entry into the app, its eSIM pages, and the eSIM-unavailable screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    private static final String PROVISION = "android.service.euicc.action.PROVISION_EMBEDDED_SUBSCRIPTION";

    @Test
    public void setupWizardStartGoesOnToItsNextPage() {
        Intent start = resolve(new Intent(PROVISION).putExtra("isSetupFlow", true).putExtra("scriptUri", "wizard:script")
                .putExtra("actionId", "esim"));
        MainActivity main = Await.launch(start);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("wizard:script", next.getStringExtra("scriptUri"));
        assertEquals("esim", next.getStringExtra("actionId"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void provisioningWithEsimOffTurnsItOnAndOpensTheList() {
        setEsimOn(false);
        MainActivity main = Await.launch(resolve(new Intent(PROVISION).putExtra("inProvision", true)));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SetupOpenESimActivity open = Await.launch(request);
        Await.until(open::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        assertEquals(1, esimSetting());
        shadowOf(main).receiveResult(request, shadowOf(open).getResultCode(), null);
        assertEquals(ProfileListActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void setupConfigPageTurnsEsimOnThroughItsPageOrGoesOn() {
        setEsimOn(false);
        Intent source = new Intent(PROVISION).putExtra("scriptUri", "wizard:script");
        SetupConfigActivity page = Await.launch(new Intent(RuntimeEnvironment.getApplication(), SetupConfigActivity.class)
                .putExtra("source_intent", source));
        page.findViewById(R.id.setup_open_esim).performClick();
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SetupOpenESimActivity.class.getName(), request.getComponent().getClassName());
        SetupOpenESimActivity open = Await.launch(request);
        Await.until(open::isFinishing);
        assertEquals(1, esimSetting());
        shadowOf(page).receiveResult(request, shadowOf(open).getResultCode(), null);
        assertEquals(ProfileListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Once eSIM is on, the button opens the list at once.
        page.findViewById(R.id.setup_open_esim).performClick();
        assertEquals(ProfileListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.setup_next).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals("wizard:script", next.getStringExtra("scriptUri"));
        page.findViewById(R.id.setup_cancel).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withEsimOffTheUnavailableScreenOpensMobileSettingsAndLeavesOnceItIsOn() {
        setEsimOn(false);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity list = Await.next(Await.launch(launch));
        assertTrue(list.isFinishing());
        Intent unavailable = shadowOf(list).getNextStartedActivity();
        assertEquals(EsimUnavailableActivity.class.getName(), unavailable.getComponent().getClassName());
        ActivityController<EsimUnavailableActivity> controller = Robolectric.buildActivity(EsimUnavailableActivity.class, unavailable).setup();
        EsimUnavailableActivity screen = controller.get();
        assertEquals(screen.getString(R.string.esim_unavailable_other_os), ((TextView) screen.findViewById(R.id.message)).getText().toString());
        screen.findViewById(R.id.confirm).performClick();
        assertEquals(new ComponentName("com.android.phone", "com.android.phone.settings.MobileNetworkSettings"),
                shadowOf(screen).getNextStartedActivity().getComponent());
        setEsimOn(true);
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void setEsimOn(boolean on) {
        HostStandIns.start();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "is_enable_esim_for_user", on ? 1 : 0);
    }

    private static int esimSetting() {
        return Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "is_enable_esim_for_user", -1);
    }

    private static Intent resolve(Intent intent) {
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(info.packageName, info.name);
    }
}
