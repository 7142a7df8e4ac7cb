package com.miui.euicc.ui.main.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccSlotMapping;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.euicc.Await;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.ui.main.MainActivity;
import com.miui.euicc.util.CommonUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.euicc2.ProfileList;
import miuix.appcompat.app.AlertDialog;

/**
 * The list's jobs and the physical SIM's rows, slot choice and conversion on a MEP device (the v2
 * screens): the eUICC stand-in has two ports and the profiles "Work" (enabled, logical slot 1) and
 * "Stand-in Travel", and a physical SIM is in slot 0.
 * Each job runs from the launcher as the user taps through it and is read back from the phone's
 * subscriptions, which the stand-in publishes from the eUICC's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MepScreensTest {
    private static final String WORK = "89001010000000000018";
    private static final String TRAVEL = "89001010000000000026";
    private static final String SIM = "89012600000000000011";

    @BeforeClass
    public static void mep() {
        // Set before each test's Application is created, which reads the MEP feature when it starts.
        System.setProperty("host.mep", "true");
    }

    @AfterClass
    public static void sep() {
        System.clearProperty("host.mep");
    }

    /**
     * Robolectric makes an Application for each test while the app's statics live on: the one
     * LpaApplication keeps (the first it sees, as a process has one) becomes this test's, and the
     * next test's after it; the time of the last tap is cleared.
     */
    @Before
    public void freshProcess() throws Exception {
        set(LpaApplication.class, "instance", RuntimeEnvironment.getApplication());
        set(CommonUtils.class, "lastClickTime", 0L);
    }

    @After
    public void endProcess() throws Exception {
        set(LpaApplication.class, "instance", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void launcherOpensTheListWithThePhysicalSimAndTheEsims() {
        List<String> texts = new ArrayList<>();
        ProfileListV2Activity list = list();
        Await.until(() -> {
            texts.clear();
            collect(list.findViewById(R.id.container), texts);
            return texts.contains("Stand-in Travel");
        });
        assertEquals(Arrays.asList("SIM", "Stand-in SIM", "Enabled", "eSIM", "Work", "Enabled", "Stand-in Travel", "Disabled"),
                texts);
    }

    @Test
    public void aListWithNothingLeftDropsItsRowsOnResume() {
        ProfileListV2Activity list = list();
        Await.until(() -> find(list.findViewById(R.id.container), "Stand-in Travel") != null);
        // The physical SIM is taken out and the eSIMs are gone, then the list's resume rebuilds it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setAllSubscriptionInfoList(new ArrayList<>());
        ProfileList.clearProfiles();
        ((ProfileListV2Fragment) list.findFragmentByTag("FRAGMENT_NAME_PROFILE_LIST")).refreshList();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(list.findViewById(R.id.container), "Stand-in Travel"));
    }

    @Test
    public void enablingAsksForTheSlotAndReplacesTheChosenSim() {
        ProfileManageV2Activity detail = open("Stand-in Travel");
        enableInSlot0(detail);
        assertEquals(-1, Await.subscription(SIM).getSimSlotIndex());
        assertEquals(1, Await.subscription(WORK).getSimSlotIndex());
    }

    @Test
    public void disablingAfterTheConfirmation() {
        ProfileManageV2Activity detail = open("Work");
        disable(detail);
        Await.until(() -> Await.subscription(WORK).getSimSlotIndex() == -1);
        Await.until(() -> status(detail).equals("Disabled"));
    }

    @Test
    public void aProfileLeftOnAnUnmappedPortIsDisabledByForce() {
        ProfileManageV2Activity detail = open("Stand-in Travel");
        enableInSlot0(detail);
        // The user gives slot 0 back to the physical SIM in the phone's settings: the eUICC keeps
        // Travel enabled on its port 1, which the framework no longer reaches.
        RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class).setSimSlotMapping(
                Arrays.asList(new UiccSlotMapping(0, 0, 0), new UiccSlotMapping(0, 1, 1)));
        disable(detail);
        Await.until(() -> Await.subscription(TRAVEL).getPortIndex() == -1);
        Await.until(() -> status(detail).equals("Disabled"));
    }

    @Test
    public void renamingRefusesMoreThan64BytesAndWritesTheNickname() {
        ProfileManageV2Activity detail = open("Stand-in Travel");
        rename(detail, "旅行旅行旅行旅行旅行旅行旅行旅行旅行旅行旅行X");
        assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
        rename(detail, "Trip");
        Await.until(() -> "Trip".contentEquals(Await.subscription(TRAVEL).getDisplayName()));
        TextView nickname = detail.findViewById(R.id.profile_manage_v2_card_nickname);
        Await.until(() -> "Trip".contentEquals(nickname.getText()));
    }

    @Test
    public void deletingAfterTheCountdownReturnsToTheList() {
        // The phone is on Wi-Fi, so the delete policy lets it go ahead.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        ProfileManageV2Activity detail = open("Stand-in Travel");
        click(detail.findViewById(R.id.profile_manage_v2_card_delete));
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.viewconfirm_timer);
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        click(confirm);
        Await.until(() -> Await.subscription(TRAVEL) == null && detail.isFinishing());
        ProfileListV2Activity list = Await.next(detail);
        List<String> texts = new ArrayList<>();
        Await.until(() -> {
            texts.clear();
            collect(list.findViewById(R.id.container), texts);
            return texts.contains("Work");
        });
        assertFalse(texts.contains("Stand-in Travel"));
    }

    @Test
    public void thePhysicalSimOffersTheConversionToAnEsim() {
        ProfileManageV2Activity detail = open("Stand-in SIM");
        click(detail.findViewById(R.id.profile_manage_v2_card_convert));
        Intent convert = shadowOf(detail).getNextStartedActivity();
        assertEquals("android.telephony.euicc.action.CONVERT_TO_EMBEDDED_SUBSCRIPTION", convert.getAction());
        assertEquals(Await.subscription(SIM).getSubscriptionId(), convert.getIntExtra("subId", -1));
    }

    /** Turns the profile on and picks slot 0, where the physical SIM is, when asked. */
    private static void enableInSlot0(ProfileManageV2Activity detail) {
        click(detail.findViewById(R.id.profile_manage_v2_switch_layout));
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button2));
        Await.until(() -> Await.subscription(TRAVEL).getSimSlotIndex() == 0);
        Await.until(() -> status(detail).equals("Enabled"));
    }

    /** Turns the profile off and confirms. */
    private static void disable(ProfileManageV2Activity detail) {
        ShadowDialog.reset();
        click(detail.findViewById(R.id.profile_manage_v2_switch_layout));
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void rename(ProfileManageV2Activity detail, String name) {
        ShadowDialog.reset();
        click(detail.findViewById(R.id.profile_manage_v2_card));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(miuix.flexible.R.id.input)).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Await.until(() -> !dialog.isShowing());
    }

    private static String status(ProfileManageV2Activity detail) {
        return ((TextView) detail.findViewById(R.id.profile_manage_v2_card_status)).getText().toString();
    }

    private static ProfileListV2Activity list() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Await.next(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
    }

    /** Opens the detail screen from the list's row of that name. */
    private static ProfileManageV2Activity open(String name) {
        ProfileListV2Activity list = list();
        View[] row = new View[1];
        Await.until(() -> (row[0] = find(list.findViewById(R.id.container), name)) != null);
        while (!row[0].hasOnClickListeners()) {
            row[0] = (View) row[0].getParent();
        }
        click(row[0]);
        return Await.next(list);
    }

    /** A user's tap on a shown, enabled view, a second after the last one (the screens drop double taps). */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
