package host;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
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
 * subscriptions and EID to Robolectric. reset() reloads at will. The system property
 * host.mep=true gives an eUICC with two ports and the android.hardware.telephony.euicc.mep
 * feature; else it has one port.
 */
public final class HostStandIns {
    private static final int EUICC_CARD_ID = 1;
    private static SmdpServer server;
    private static Euicc euicc;
    private static boolean busy;

    private HostStandIns() {
    }

    public static void start() {
        // Asked for outside the lock: Robolectric holds a lock of its own while it makes a test's
        // application, whose start calls in here, and the app's threads left from the test before
        // may call in too.
        Context context = RuntimeEnvironment.getApplication();
        synchronized (HostStandIns.class) {
            if (!busy && (euicc == null || !telephony(context).published())) {
                reset();
            }
        }
    }

    /** Reloads the eUICC and the server's store from their data files. */
    public static synchronized void reset() {
        busy = true;
        try {
            if (server == null) {
                server = new SmdpServer();
            }
            server.load(Data.load("host.smdp", "smdp.json", Data.Store.class, server.address()));
            euicc = new Euicc(Data.load("host.euicc", "euicc.json", Data.Euicc.class, server.address()),
                    Boolean.getBoolean("host.mep"), HostStandIns::publish);
            TelephonyShadow.restart();
            publish();
            // A provisioned phone with the user's eSIM switch on.
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);
            Settings.Secure.putInt(resolver, "device_provisioned", 1);
            Settings.Secure.putInt(resolver, "is_enable_esim_for_user", 1);
        } finally {
            busy = false;
        }
    }

    /** The server's address, as activation codes and the eUICC's addresses give it: localhost:PORT. */
    public static String serverAddress() {
        start();
        return server.address();
    }

    static Euicc euicc() {
        return euicc;
    }

    private static TelephonyShadow telephony(Context context) {
        return Shadow.extract(context.getSystemService(TelephonyManager.class));
    }

    /**
     * The device's SIM refresh after a profile on a port is enabled or disabled: the SIM state of
     * its logical slot, LOADED with a profile enabled there, else NOT_READY. As on a phone, the
     * modem, a processor of its own, reports it a moment (300 ms) after the eUICC has answered.
     */
    static void refresh(int port) {
        Intent intent = new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", euicc.enabledOn(port) != null ? "LOADED" : "NOT_READY")
                .putExtra("slot", TelephonyShadow.logicalSlot(TelephonyShadow.EUICC_SLOT, port));
        Context app = RuntimeEnvironment.getApplication();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            // Not into a later test's device.
            main.post(() -> {
                if (app == RuntimeEnvironment.getApplication()) {
                    app.sendBroadcast(intent);
                }
            });
        }).start();
    }

    /** Gives Robolectric the slots, card, SIM states, subscriptions, EID and features of the eUICC's state. */
    static void publish() {
        Euicc e = euicc;
        Context context = RuntimeEnvironment.getApplication();
        synchronized (e) {
            List<UiccPortInfo> ports = new ArrayList<>();
            for (int port = 0; port < e.ports; port++) {
                Data.Profile enabled = e.enabledOn(port);
                int logical = TelephonyShadow.logicalSlot(TelephonyShadow.EUICC_SLOT, port);
                ports.add(new UiccPortInfo(enabled == null ? "" : enabled.iccid, port, logical, logical >= 0));
            }
            int simLogical = TelephonyShadow.logicalSlot(0, 0);
            UiccSlotInfo sim = new UiccSlotInfo(false, null, UiccSlotInfo.CARD_STATE_INFO_ABSENT, false, true,
                    Collections.singletonList(new UiccPortInfo("", 0, simLogical, simLogical >= 0)));
            UiccSlotInfo card = new UiccSlotInfo(true, e.data.eid, UiccSlotInfo.CARD_STATE_INFO_PRESENT, true, false, ports);
            TelephonyShadow telephony = telephony(context);
            telephony.setUiccSlotsInfo(new UiccSlotInfo[]{sim, card});
            telephony.setUiccCardsInfo(new ArrayList<>(Collections.singletonList(new UiccCardInfo(true, EUICC_CARD_ID,
                    e.data.eid, TelephonyShadow.EUICC_SLOT, false, e.ports > 1, ports))));
            telephony.setPhoneCount(2);
            telephony.setActiveModemCount(2);
            telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
            telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
            List<SubscriptionInfo> all = new ArrayList<>();
            List<SubscriptionInfo> active = new ArrayList<>();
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
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MODIFY_PHONE_STATE",
                    "android.permission.READ_PRIVILEGED_PHONE_STATE", "android.permission.WRITE_EMBEDDED_SUBSCRIPTIONS",
                    "android.permission.READ_PHONE_STATE");
            Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC, true);
            Shadows.shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_EUICC_MEP, e.ports > 1);
        }
    }
}
