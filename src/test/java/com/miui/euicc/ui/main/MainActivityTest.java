package com.miui.euicc.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.euicc.Await;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.widget.SimView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.HostStandIns;
import miuix.appcompat.app.AlertDialog;
import miuix.slidingwidget.widget.SlidingSwitch;

/**
 * The profile list and detail screens of a single-port device, started from the launcher against
 * the eUICC stand-in: open, enable, disable, rename, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String WORK = "89001010000000000018";
    private static final String TRAVEL = "89001010000000000026";

    @Test
    public void launcherShowsTheProfilesOfTheEuicc() {
        ProfileListActivity list = openList();
        assertEquals(List.of("Work", "Enabled", "Stand-in Travel", "Disabled"), texts(list.findViewById(R.id.esim_list_layout)));
    }

    @Test
    public void withNoProfilesTheEmptyViewShows() {
        System.setProperty("host.euicc", "src/test/resources/euicc-empty.json");
        try {
            HostStandIns.reset();
            ProfileListActivity list = Await.next(Robolectric.buildActivity(MainActivity.class, launcher()).setup().get());
            Await.until(() -> list.findViewById(R.id.content_layout) != null
                    && list.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
            assertNull(list.findViewById(R.id.esim_list_layout));
        } finally {
            System.clearProperty("host.euicc");
        }
    }

    @Test
    public void enableFromTheDetailSwitchesTheEuiccToTheProfile() {
        ProfileManageActivity detail = openDetail(TRAVEL);
        assertEquals("Disabled", status(detail));
        detail.findViewById(R.id.switch_row).performClick();
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> "Enabled".equals(status(detail)));
        assertTrue(Await.profile(TRAVEL).isEnabled());
        assertFalse(Await.profile(WORK).isEnabled());
    }

    @Test
    public void disableFromTheDetailDisablesTheProfile() {
        ProfileManageActivity detail = openDetail(WORK);
        assertEquals("Enabled", status(detail));
        detail.findViewById(R.id.switch_row).performClick();
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> "Disabled".equals(status(detail)));
        assertFalse(Await.profile(WORK).isEnabled());
        assertFalse(((SlidingSwitch) detail.findViewById(R.id.profile_switch)).isChecked());
    }

    @Test
    public void renameSetsTheNicknameAndRefusesOneOverSixtyFourBytes() {
        ProfileManageActivity detail = openDetail(TRAVEL);
        // 22 characters, 66 bytes in UTF-8.
        rename(detail, "€€€€€€€€€€€€€€€€€€€€€€");
        assertEquals(detail.getString(R.string.nick_name_too_long), ShadowToast.getTextOfLatestToast());
        assertNull(Await.profile(TRAVEL).getNickname());
        rename(detail, "Trip");
        settle(() -> "Trip".equals(((TextView) detail.findViewById(R.id.profile_nickname)).getText().toString()));
        assertEquals("Trip", Await.profile(TRAVEL).getNickname());
    }

    @Test
    public void deleteAfterTheCountdownDisablesAndDeletesTheProfile() {
        online(true);
        ProfileManageActivity detail = openDetail(WORK);
        detail.findViewById(R.id.delete_profile).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
        assertFalse(confirm.isEnabled());
        settle(confirm::isEnabled);
        confirm.performClick();
        settle(detail::isFinishing);
        assertNull(Await.profile(WORK));
        ProfileListActivity list = Await.next(detail);
        Await.until(() -> texts(list.findViewById(R.id.esim_list_layout)).equals(List.of("Stand-in Travel", "Disabled")));
    }

    @Test
    public void deleteOfflineShowsThePolicyAndKeepsTheProfile() {
        online(false);
        ProfileManageActivity detail = openDetail(TRAVEL);
        detail.findViewById(R.id.delete_profile).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(detail.getString(R.string.must_connect_network_msim, 1)));
        assertTrue(Await.profile(TRAVEL) != null);
    }

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** A device on Wi-Fi with validated internet access, or with no network. */
    private static void online(boolean wifi) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (wifi) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private static void rename(ProfileManageActivity detail, String name) {
        detail.findViewById(R.id.nickname_row).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText(name);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ProfileListActivity openList() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LpaApplication);
        ProfileListActivity list = Await.next(Robolectric.buildActivity(MainActivity.class, launcher()).setup().get());
        Await.until(() -> texts(list.findViewById(R.id.esim_list_layout)).contains("Stand-in Travel"));
        return list;
    }

    /** Opens the list and taps the profile's row. */
    private static ProfileManageActivity openDetail(String iccid) {
        ProfileListActivity list = openList();
        // The device has been up a while: a tap in its first 800 ms counts as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SimView row = list.findViewById(R.id.esim_list_layout).findViewWithTag(iccid);
        row.findViewById(R.id.card_view).performClick();
        return Await.next(list);
    }

    private static String status(ProfileManageActivity detail) {
        return ((TextView) detail.findViewById(R.id.profile_switch_label)).getText().toString();
    }

    private static View button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((AlertDialog) dialog).getButton(which);
    }

    /** Runs the app, its delayed work included, until the condition holds. */
    private static void settle(Await.Condition condition) {
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.met();
        });
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
