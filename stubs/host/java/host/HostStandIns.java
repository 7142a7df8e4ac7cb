package host;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.UiccPortInfo;
import android.telephony.UiccSlotInfo;
import android.telephony.euicc.EuiccManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEuiccManager;

/**
 * Stand-ins for the eUICC chip (Euicc) and the SM-DP+/SM-DS servers (SmdpServer), their start
 * and their joins as on a phone. start() is idempotent: the shadows call it lazily, tests and the
 * start may call it first. It starts the server on 127.0.0.1 once, and for each test (Robolectric
 * clears its telephony state between tests) reloads the eUICC and the server's store from their
 * data files, "{server}" standing for localhost:PORT, and publishes the eUICC's slot, card,
 * subscriptions and EID, and the physical SIM in slot 0 when the data file has one, to
 * Robolectric, with a validated network. reset() reloads at will. The system property
 * host.mep=true gives an eUICC with two ports and the android.hardware.telephony.euicc.mep
 * feature; else it has one port.
 */
public final class HostStandIns {
    private static final int EUICC_CARD_ID = 1;
    /** The subscription id of the physical SIM, apart from those the eUICC's profiles get. */
    private static final int SIM_SUB_ID = 100;
    private static SmdpServer server;
    private static Euicc euicc;
    private static boolean busy;
    /** The ICCID enabled on each logical slot when last published; null right after a reset. */
    private static String[] slotIccids;
    /** The application of the test that last reset the stand-ins. */
    private static Application app;

    private HostStandIns() {
    }

    public static void start() {
        // Only the main thread reloads the device for a new test: a thread left over from an earlier
        // test, perhaps holding a channel the next test's application waits for, must neither reload
        // it nor wait for that application. The main thread asks for it outside the lock, as
        // Robolectric holds a lock of its own while it makes a test's application.
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        if (!main && euicc != null) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        synchronized (HostStandIns.class) {
            if (!busy && (euicc == null || (main && !telephony(context).published()))) {
                reset();
            }
        }
    }

    /** Reloads the eUICC and the server's store from their data files. */
    public static synchronized void reset() {
        busy = true;
        try {
            app = RuntimeEnvironment.getApplication();
            if (server == null) {
                server = new SmdpServer();
            }
            server.load(Data.load("host.smdp", "smdp.json", Data.Store.class, server.address()));
            euicc = new Euicc(Data.load("host.euicc", "euicc.json", Data.Euicc.class, server.address()),
                    Boolean.getBoolean("host.mep"), HostStandIns::publish);
            TelephonyShadow.restart();
            slotIccids = null;
            publish();
            // A provisioned phone with the user's eSIM switch on.
            ContentResolver resolver = app.getContentResolver();
            Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
            Settings.Secure.putInt(resolver, "device_provisioned", 1);
            Settings.Secure.putInt(resolver, "is_enable_esim_for_user", 1);
            // Online: the active network has validated internet access.
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), new NetworkCapabilities.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED).build());
        } finally {
            busy = false;
        }
    }

    /** The server's address, as activation codes and the eUICC's addresses give it: localhost:PORT. */
    public static String serverAddress() {
        start();
        return server.address();
    }

    /** The sequence numbers of the notifications the SM-DP+ stand-in received since the last reset. */
    public static List<Integer> notificationsReceived() {
        synchronized (server) {
            return new ArrayList<>(server.notified);
        }
    }

    /** The sequence numbers of the notifications pending on the eUICC stand-in. */
    public static List<Integer> notificationsPending() {
        List<Integer> pending = new ArrayList<>();
        for (Data.Notification n : euicc.notifications(0xF0)) {
            pending.add(n.seq);
        }
        return pending;
    }

    static Euicc euicc() {
        return euicc;
    }

    private static TelephonyShadow telephony(Context context) {
        return Shadow.extract(context.getSystemService(TelephonyManager.class));
    }

    /**
     * Gives Robolectric the slots, card, SIM states, subscriptions, EID and features of the eUICC's
     * state; after a change, it broadcasts the SIM state of each logical slot that changed, half a
     * second later.
     */
    static void publish() {
        Euicc e = euicc;
        Context context = app;
        synchronized (e) {
            TelephonyManager manager = context.getSystemService(TelephonyManager.class);
            int[] before = {manager.getSimState(0), manager.getSimState(1)};
            List<UiccPortInfo> ports = new ArrayList<>();
            String[] iccids = {"", ""};
            for (int port = 0; port < e.ports; port++) {
                Data.Profile enabled = e.enabledOn(port);
                int logical = TelephonyShadow.logicalSlot(TelephonyShadow.EUICC_SLOT, port);
                ports.add(new UiccPortInfo(enabled == null ? "" : enabled.iccid, port, logical, logical >= 0));
                if (logical >= 0 && enabled != null) {
                    iccids[logical] = enabled.iccid;
                }
            }
            int simLogical = TelephonyShadow.logicalSlot(0, 0);
            Data.Profile simCard = e.data.sim;
            UiccSlotInfo sim = new UiccSlotInfo(false, simCard == null ? null : simCard.iccid, simCard == null
                    ? UiccSlotInfo.CARD_STATE_INFO_ABSENT : UiccSlotInfo.CARD_STATE_INFO_PRESENT, false, true,
                    Collections.singletonList(new UiccPortInfo(simCard == null ? "" : simCard.iccid, 0, simLogical, simLogical >= 0)));
            UiccSlotInfo card = new UiccSlotInfo(true, e.data.eid, UiccSlotInfo.CARD_STATE_INFO_PRESENT, true, false, ports);
            TelephonyShadow telephony = telephony(context);
            telephony.setUiccSlotsInfo(new UiccSlotInfo[]{sim, card});
            telephony.setUiccCardsInfo(new ArrayList<>(Collections.singletonList(new UiccCardInfo(true, EUICC_CARD_ID,
                    e.data.eid, TelephonyShadow.EUICC_SLOT, false, e.ports > 1, ports))));
            telephony.setPhoneCount(2);
            telephony.setActiveModemCount(2);
            telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
            telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
            for (UiccPortInfo port : ports) {
                if (port.getLogicalSlotIndex() >= 0) {
                    // A mapped port of the eUICC is not ready until a profile is enabled on it.
                    telephony.setSimState(port.getLogicalSlotIndex(), TelephonyManager.SIM_STATE_NOT_READY);
                }
            }
            List<SubscriptionInfo> all = new ArrayList<>();
            List<SubscriptionInfo> active = new ArrayList<>();
            if (simCard != null) {
                all.add(new SubscriptionInfo.Builder().setId(SIM_SUB_ID).setIccId(simCard.iccid).setSimSlotIndex(simLogical)
                        .setDisplayName(simCard.spn).setCarrierName(simCard.spn).setCardId(0).setCardString(simCard.iccid)
                        .setPortIndex(0).build());
                if (simLogical >= 0) {
                    active.add(all.get(0));
                    telephony.setSimState(simLogical, TelephonyManager.SIM_STATE_READY);
                }
            }
            for (Data.Profile p : e.data.profiles) {
                int logical = p.enabled ? TelephonyShadow.logicalSlot(TelephonyShadow.EUICC_SLOT, p.port) : -1;
                SubscriptionInfo.Builder info = new SubscriptionInfo.Builder().setId(p.subId).setIccId(p.iccid)
                        .setSimSlotIndex(logical).setDisplayName(p.nickname == null || p.nickname.isEmpty() ? p.spn : p.nickname)
                        .setCarrierName(p.spn).setEmbedded(true).setCardId(EUICC_CARD_ID).setCardString(e.data.eid)
                        .setPortIndex(p.enabled ? p.port : -1).setProfileClass(p.classValue());
                if (p.owner != null) {
                    info.setMcc(p.owner.substring(0, 3)).setMnc(p.owner.substring(3));
                }
                all.add(info.build());
                if (logical >= 0) {
                    active.add(all.get(all.size() - 1));
                    telephony.setSimState(logical, TelephonyManager.SIM_STATE_READY);
                }
            }
            SubscriptionShadow subscriptions = Shadow.extract(context.getSystemService(SubscriptionManager.class));
            subscriptions.setAllSubscriptionInfoList(all);
            subscriptions.setActiveSubscriptionInfoList(active);
            ShadowEuiccManager euiccManager = Shadow.extract(context.getSystemService(EuiccManager.class));
            euiccManager.setIsEnabled(true);
            euiccManager.setEid(e.data.eid);
            // The app runs as the phone's privileged LPA.
            Shadows.shadowOf(app).grantPermissions("android.permission.MODIFY_PHONE_STATE",
                    "android.permission.READ_PRIVILEGED_PHONE_STATE", "android.permission.WRITE_EMBEDDED_SUBSCRIPTIONS",
                    "android.permission.READ_PHONE_STATE");
            Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC, true);
            Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC_MEP, e.ports > 1);
            List<Intent> changes = new ArrayList<>();
            for (int slot = 0; slot < before.length; slot++) {
                int state = manager.getSimState(slot);
                if (!busy && slotIccids != null && (state != before[slot] || !iccids[slot].equals(slotIccids[slot]))) {
                    // As the phone tells of a change of a logical slot: LOADED once its SIM or profile is ready.
                    changes.add(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("slot", slot)
                            .putExtra("ss", state == TelephonyManager.SIM_STATE_READY ? "LOADED"
                                    : state == TelephonyManager.SIM_STATE_NOT_READY ? "NOT_READY" : "ABSENT"));
                }
            }
            slotIccids = iccids;
            if (!changes.isEmpty()) {
                // The SIM refreshes a while after the eUICC has answered, as on a phone.
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                    if (app == context) {
                        changes.forEach(context::sendBroadcast);
                    }
                }).start();
            }
        }
    }
}
