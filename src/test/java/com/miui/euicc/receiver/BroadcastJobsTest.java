package com.miui.euicc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.miui.euicc.Await;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.handlers.GcfTestController;
import com.miui.euicc.services.UnlockPukService;
import com.miui.euicc.services.UnlockPukV2Service;
import com.miui.euicc.ui.main.v2.ProfileListV2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;
import broadcast.LocalBroadcast;
import host.HostStandIns;

/**
 * The broadcasts and services the system, adb or the dialer start, run against the
 * eUICC and SM-DP+ stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    private static final String WORK = "89001010000000000018";
    private static final String TRAVEL = "89001010000000000026";
    private static final String VIEW = "Euicc-TestESimControllerView";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.start();
    }

    @Test
    public void adbCommandsChangeTheEuiccInTestMode() {
        // The tester has the list open (it keeps the profiles at hand) and test mode on.
        Await.next(Await.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        Await.until(() -> ProfileList.getProfile(WORK) != null);
        EuiccPrefs.setInTestMode(true);
        adb("query_profile", WORK, null, null, "Euicc-AdbReceiver", "query profile exist:true  isEnabled:true");

        adb("disable_profile", WORK, null, null, VIEW, "onDisableProfileResult");
        assertEquals(Map.of(WORK, false, TRAVEL, false), chip());

        adb("switch_profile", TRAVEL, null, "1", VIEW, "onSwitchToProfileResult  success:true");
        assertEquals(Map.of(WORK, false, TRAVEL, true), chip());

        adb("delete_esim2", null, null, null, VIEW, "onDeleteProfileResult");
        assertEquals(Map.of(WORK, false), chip());

        adb("s2_add_active_esim2", null, "LPA:1dollar" + HostStandIns.serverAddress() + "dollarSTANDIN-0001", null,
                VIEW, "onSwitchToProfileResult  success:true");
        assertEquals(Map.of(WORK, false, "89001010000000000117", true), chip());
    }

    @Test
    public void secretCodesToggleTestAndGcfModes() {
        dial("37468378");
        assertTrue(EuiccPrefs.isInTestMode());
        dial("37468378");
        assertFalse(EuiccPrefs.isInTestMode());

        boolean gcf = GcfTestController.getInstance().isTestModeOpen();
        dial("3746423");
        assertEquals(!gcf, GcfTestController.getInstance().isTestModeOpen());
        dial("3746423");
        assertEquals(gcf, GcfTestController.getInstance().isTestModeOpen());
    }

    @Test
    public void factoryResetWipingEsimsEmptiesTheEuicc() {
        app.sendBroadcast(new Intent("android.intent.action.FACTORY_RESET")
                .putExtra("com.android.internal.intent.extra.WIPE_ESIMS", true));
        Await.until(() -> chip().isEmpty());
    }

    @Test
    public void pukLockDisablesTheProfileAndBroadcastsItsIccid() {
        List<String> unlocked = new ArrayList<>();
        LocalBroadcast.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                unlocked.add(intent.getStringExtra("Iccid") + "/" + intent.getStringExtra("iccId"));
            }
        }, new IntentFilter("com.miui.euicc.intent.action_UNLOCK_PUK"));

        app.startService(new Intent().setComponent(new ComponentName(app, UnlockPukService.class)).putExtra("PukLocked", true));
        Await.until(() -> !unlocked.isEmpty());
        assertEquals(List.of(WORK + "/null"), unlocked);
        assertFalse(chip().get(WORK));
        assertEquals(WORK, EuiccPrefs.getPukLockedProfileList());

        HostStandIns.reset();
        unlocked.clear();
        app.startService(new Intent().setComponent(new ComponentName(app, UnlockPukV2Service.class))
                .putExtra("PukLocked", true).putExtra("params_euicc_iccid", WORK));
        Await.until(() -> !unlocked.isEmpty());
        assertEquals(List.of("null/" + WORK), unlocked);
        assertFalse(chip().get(WORK));
        assertTrue(EuiccPrefs.getPukLockedProfileListV2().contains(WORK));
    }

    @Test
    public void aSimStateChangeReloadsTheOpenList() {
        System.setProperty("host.mep", "true");
        try {
            HostStandIns.reset();
            Await.launch(new Intent(app, ProfileListV2Activity.class));
            // Loaded on create, and again a second after resuming.
            Await.until(() -> logged("Euicc-ProfileListV2Activity", "GetProfileList valid length") == 2);
            // Renamed behind the list's back.
            Object[] renamed = new Object[1];
            Await.profile(TRAVEL).setNickname("Trip", new Profile.ProfileCallback() {
                @Override
                public void onFailure(Failure failure) {
                    renamed[0] = failure;
                }

                @Override
                public void onSuccess() {
                    renamed[0] = "Trip";
                }
            }, 1);
            Await.until(() -> renamed[0] != null);
            assertEquals("Trip", renamed[0]);
            assertFalse("Trip".equals(ProfileList.getProfile(TRAVEL).getNickname()));

            app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
            Await.until(() -> "Trip".equals(ProfileList.getProfile(TRAVEL).getNickname()));
        } finally {
            System.clearProperty("host.mep");
        }
    }

    /** Sends the command as adb does (am broadcast -n ... --es action ...) and waits for the result it logs. */
    private void adb(String action, String iccid, String code, String slotIndex, String tag, String result) {
        int before = logged(tag, result);
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, AdbReceiver.class))
                .putExtra("action", action).putExtra("iccid", iccid).putExtra("code", code).putExtra("slotIndex", slotIndex));
        Await.until(() -> logged(tag, result) > before);
    }

    private static int logged(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.startsWith(message) ? 1 : 0;
        }
        return count;
    }

    /** Delivers the dialer's secret code to the receiver the manifest declares for it. */
    private void dial(String code) {
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        try {
            ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The eUICC's profiles as the phone sees them: ICCID to enabled. */
    private Map<String, Boolean> chip() {
        Map<String, Boolean> profiles = new TreeMap<>();
        for (SubscriptionInfo info : app.getSystemService(SubscriptionManager.class).getAllSubscriptionInfoList()) {
            if (info.isEmbedded()) {
                profiles.put(info.getIccId(), info.getPortIndex() >= 0);
            }
        }
        return profiles;
    }
}
