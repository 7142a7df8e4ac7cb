package com.miui.euicc.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.miui.euicc.Await;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import host.HostStandIns;

/**
 * The eUICC's pending notifications reach the SM-DP+ and leave the eUICC, on boot, by the
 * alarm set while offline, and after a profile operation.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSendingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostStandIns.start();
        // A freshly started process: no send under way, no alarm.
        SendNotificationOperation.getInstance().sending = false;
        SendNotificationOperation.getInstance().unregisterAlarm();
    }

    @Test
    public void bootWhileOfflineSetsTheAlarmThatSendsThePendingNotification() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(List.of(1), HostStandIns.notificationsPending());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        alarms.fireAlarm(alarm);
        Await.until(() -> HostStandIns.notificationsPending().isEmpty());
        assertEquals(List.of(1), HostStandIns.notificationsReceived());
    }

    @Test
    public void aProfileOperationIsAnsweredOnceItsNotificationIsSent() {
        AndroidProfile work = null;
        for (Profile p : Await.profiles()) {
            if (p.isEnabled()) {
                work = (AndroidProfile) p;
            }
        }
        List<Object> answer = new ArrayList<>();
        work.enableWithSlot(false, 0, new Profile.ProfileCallback() {
            @Override
            public void onSuccess() {
                answer.add(HostStandIns.notificationsReceived());
            }

            @Override
            public void onFailure(Failure failure) {
                answer.add(failure);
            }
        });
        Await.until(() -> !answer.isEmpty());
        // The pending notification and the disable's own.
        assertEquals(List.of(List.of(1, 2)), answer);
        assertTrue(HostStandIns.notificationsPending().isEmpty());
    }
}
