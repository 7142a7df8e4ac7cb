package host;

import android.service.carrier.CarrierIdentifier;
import android.service.euicc.EuiccProfileInfo;
import android.telephony.euicc.EuiccCardManager;
import android.telephony.euicc.EuiccCardManager.ResultCallback;
import android.telephony.euicc.EuiccNotification;
import android.telephony.euicc.EuiccRulesAuthTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the eUICC chip, its join to EuiccCardManager (a Robolectric shadow): the calls of
 * Android's eUICC card framework, the path the app takes in MEP mode, answered from the same
 * Euicc as the logical channels. The card id is the EID; ES10 error codes come back as result
 * codes, as Android's own framework gives them.
 */
@Implements(EuiccCardManager.class)
public class EuiccCardManagerShadow {
    /** The device's TAC, sent in the DeviceInfo of AuthenticateServer. */
    private static final byte[] TAC = {0x35, 0x00, 0x00, 0x00};

    private static Euicc card(String cardId) {
        HostStandIns.start();
        Euicc euicc = HostStandIns.euicc();
        return euicc.data.eid.equals(cardId) ? euicc : null;
    }

    private static <T> void reply(Executor executor, ResultCallback<T> callback, int code, T result) {
        executor.execute(() -> callback.onComplete(code, code == EuiccCardManager.RESULT_OK ? result : null));
    }

    private static <T> boolean missing(Euicc euicc, Executor executor, ResultCallback<T> callback) {
        if (euicc == null) {
            reply(executor, callback, EuiccCardManager.RESULT_EUICC_NOT_FOUND, null);
        }
        return euicc == null;
    }

    /** PPR1 is DO_NOT_DISABLE, PPR2 DO_NOT_DELETE, PPR3 DELETE_AFTER_DISABLING. */
    private static EuiccProfileInfo info(Data.Profile p) {
        if (p == null) {
            return null;
        }
        int rules = p.rules();
        EuiccProfileInfo.Builder builder = new EuiccProfileInfo.Builder(p.iccid).setNickname(p.nickname)
                .setServiceProviderName(p.spn).setProfileName(p.name).setProfileClass(p.classValue())
                .setState(p.enabled ? EuiccProfileInfo.PROFILE_STATE_ENABLED : EuiccProfileInfo.PROFILE_STATE_DISABLED)
                .setPolicyRules(((rules & 0x40) != 0 ? 1 : 0) | ((rules & 0x20) != 0 ? 2 : 0) | ((rules & 0x10) != 0 ? 4 : 0));
        if (p.owner != null) {
            builder.setCarrierIdentifier(new CarrierIdentifier(Tlv.plmn(p.owner), null, null));
        }
        return builder.build();
    }

    /** The result code of an answer holding an error in one of its children, or 0. */
    private static int error(byte[] answer, int errorTag) {
        Tlv error = Tlv.parse(answer).find(errorTag);
        return Tlv.parse(answer).child(0xA0) == null && error != null ? error.number() : 0;
    }

    @Implementation
    protected void requestAllProfiles(String cardId, Executor executor, ResultCallback<EuiccProfileInfo[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            List<EuiccProfileInfo> infos = new ArrayList<>();
            synchronized (euicc) {
                for (Data.Profile p : euicc.data.profiles) {
                    infos.add(info(p));
                }
            }
            reply(executor, callback, 0, infos.toArray(new EuiccProfileInfo[0]));
        }
    }

    @Implementation
    protected void requestProfile(String cardId, String iccid, Executor executor, ResultCallback<EuiccProfileInfo> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, info(euicc.profile(iccid)));
        }
    }

    @Implementation
    protected void requestEnabledProfileForPort(String cardId, int portIndex, Executor executor, ResultCallback<EuiccProfileInfo> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, info(euicc.enabledOn(portIndex)));
        }
    }

    /**
     * The framework finds the profile's port by its ICCID among the ports mapped to a logical slot:
     * a profile enabled on an unmapped port is not found.
     */
    @Implementation
    protected void disableProfile(String cardId, String iccid, boolean refresh, Executor executor, ResultCallback<Void> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            Data.Profile p = euicc.profile(iccid);
            reply(executor, callback, p != null && p.enabled && TelephonyShadow.logicalSlot(TelephonyShadow.EUICC_SLOT, p.port) < 0
                    ? EuiccCardManager.RESULT_EUICC_NOT_FOUND : euicc.disable(p), null);
        }
    }

    @Implementation
    protected void switchToProfile(String cardId, String iccid, boolean refresh, Executor executor, ResultCallback<EuiccProfileInfo> callback) {
        switchToProfile(cardId, iccid, 0, refresh, executor, callback);
    }

    /** A null ICCID disables the profile enabled on the port. */
    @Implementation
    protected void switchToProfile(String cardId, String iccid, int portIndex, boolean refresh, Executor executor, ResultCallback<EuiccProfileInfo> callback) {
        Euicc euicc = card(cardId);
        if (missing(euicc, executor, callback)) {
            return;
        }
        if (iccid == null) {
            Data.Profile current = euicc.enabledOn(portIndex);
            reply(executor, callback, current == null ? 0 : euicc.disable(current), null);
        } else if (euicc.profile(iccid) == null) {
            reply(executor, callback, EuiccCardManager.RESULT_PROFILE_DOES_NOT_EXIST, null);
        } else {
            Data.Profile p = euicc.profile(iccid);
            reply(executor, callback, euicc.enable(p, portIndex), info(p));
        }
    }

    @Implementation
    protected void setNickname(String cardId, String iccid, String nickname, Executor executor, ResultCallback<Void> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, euicc.setNickname(euicc.profile(iccid), nickname), null);
        }
    }

    @Implementation
    protected void deleteProfile(String cardId, String iccid, Executor executor, ResultCallback<Void> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, euicc.delete(euicc.profile(iccid)), null);
        }
    }

    /** Options 1, 2 and 4 are SGP.22's deleteOperationalProfiles, deleteFieldLoadedTestProfiles, resetDefaultSmdpAddress. */
    @Implementation
    protected void resetMemory(String cardId, int options, Executor executor, ResultCallback<Void> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, euicc.reset((options & 1) << 7 | (options & 2) << 5 | (options & 4) << 3), null);
        }
    }

    @Implementation
    protected void requestDefaultSmdpAddress(String cardId, Executor executor, ResultCallback<String> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            String address = euicc.data.defaultSmdp;
            reply(executor, callback, 0, address == null ? "" : address);
        }
    }

    @Implementation
    protected void requestSmdsAddress(String cardId, Executor executor, ResultCallback<String> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, euicc.data.rootSmds);
        }
    }

    @Implementation
    protected void setDefaultSmdpAddress(String cardId, String defaultSmdpAddress, Executor executor, ResultCallback<Void> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, euicc.setDefaultSmdp(defaultSmdpAddress), null);
        }
    }

    /** The app's own mapping: PPR1 is policy 1, PPR2 and PPR3 are policy 4. */
    @Implementation
    protected void requestRulesAuthTable(String cardId, Executor executor, ResultCallback<EuiccRulesAuthTable> callback) {
        Euicc euicc = card(cardId);
        if (missing(euicc, executor, callback)) {
            return;
        }
        EuiccRulesAuthTable.Builder table = new EuiccRulesAuthTable.Builder(euicc.data.rat.size());
        for (Data.Rule r : euicc.data.rat) {
            int ppr = Data.mask(r.ppr, Data.RULES);
            List<CarrierIdentifier> carriers = new ArrayList<>();
            for (String operator : r.operators) {
                carriers.add(new CarrierIdentifier(Tlv.plmn(operator), null, null));
            }
            table.add(((ppr & 0x40) != 0 ? 1 : 0) | ((ppr & 0x30) != 0 ? 4 : 0), carriers,
                    r.consent ? EuiccRulesAuthTable.POLICY_RULE_FLAG_CONSENT_REQUIRED : 0);
        }
        reply(executor, callback, 0, table.build());
    }

    @Implementation
    protected void requestEuiccChallenge(String cardId, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, euicc.challenge());
        }
    }

    @Implementation
    protected void requestEuiccInfo1(String cardId, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, euicc.info1());
        }
    }

    @Implementation
    protected void requestEuiccInfo2(String cardId, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, euicc.info2());
        }
    }

    /** The framework adds ctxParams1: the matching ID and this device's DeviceInfo. */
    @Implementation
    protected void authenticateServer(String cardId, String matchingId, byte[] serverSigned1, byte[] serverSignature1,
            byte[] euiccCiPkIdToBeUsed, byte[] serverCertificate, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (missing(euicc, executor, callback)) {
            return;
        }
        byte[] context = Tlv.of(0xA0, matchingId == null || matchingId.isEmpty() ? null : Tlv.of(0x80, matchingId),
                Tlv.of(0xA1, Tlv.of(0x80, TAC), Tlv.of(0xA1)));
        byte[] answer = euicc.authenticateServer(Tlv.parse(serverSigned1),
                euiccCiPkIdToBeUsed == null ? null : Tlv.parse(euiccCiPkIdToBeUsed), Tlv.parse(serverCertificate), Tlv.parse(context));
        reply(executor, callback, error(answer, 0x02), answer);
    }

    @Implementation
    protected void prepareDownload(String cardId, byte[] hashCc, byte[] smdpSigned2, byte[] smdpSignature2,
            byte[] smdpCertificate, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (missing(euicc, executor, callback)) {
            return;
        }
        byte[] answer = euicc.prepareDownload(Tlv.parse(smdpSigned2), Tlv.parse(smdpSignature2),
                hashCc == null ? null : Tlv.parse(Tlv.of(0x04, hashCc)));
        reply(executor, callback, error(answer, 0x02), answer);
    }

    @Implementation
    protected void loadBoundProfilePackage(String cardId, byte[] boundProfilePackage, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            byte[] answer = euicc.loadBoundProfilePackage(boundProfilePackage);
            Tlv failure = Tlv.parse(answer).find(0xA2).child(0xA1);
            reply(executor, callback, failure == null ? 0 : failure.child(0x81).number(), answer);
        }
    }

    @Implementation
    protected void cancelSession(String cardId, byte[] transactionId, int reason, Executor executor, ResultCallback<byte[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            byte[] answer = euicc.cancelSession(transactionId, reason);
            reply(executor, callback, error(answer, 0x81), answer);
        }
    }

    /** Android's event bits (1 install, 2 enable, 4 disable, 8 delete) as SGP.22's (0x80 ... 0x10). */
    private static int events(int events) {
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            bits |= (events & (1 << i)) != 0 ? 0x80 >> i : 0;
        }
        return bits;
    }

    private static EuiccNotification notification(Euicc euicc, Data.Notification n, boolean withData) {
        return new EuiccNotification(n.seq, n.address, 1 << Data.EVENTS.indexOf(n.event), withData ? euicc.pending(n) : null);
    }

    private static EuiccNotification[] notifications(Euicc euicc, int events, boolean withData) {
        List<EuiccNotification> list = new ArrayList<>();
        for (Data.Notification n : euicc.notifications(events(events))) {
            list.add(notification(euicc, n, withData));
        }
        return list.toArray(new EuiccNotification[0]);
    }

    @Implementation
    protected void listNotifications(String cardId, int events, Executor executor, ResultCallback<EuiccNotification[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, notifications(euicc, events, false));
        }
    }

    @Implementation
    protected void retrieveNotificationList(String cardId, int events, Executor executor, ResultCallback<EuiccNotification[]> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, 0, notifications(euicc, events, true));
        }
    }

    /** An unknown sequence number gives SGP.22's noResultAvailable (1). */
    @Implementation
    protected void retrieveNotification(String cardId, int seqNumber, Executor executor, ResultCallback<EuiccNotification> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            Data.Notification n = euicc.notification(seqNumber);
            reply(executor, callback, n == null ? 1 : 0, n == null ? null : notification(euicc, n, true));
        }
    }

    @Implementation
    protected void removeNotificationFromList(String cardId, int seqNumber, Executor executor, ResultCallback<Void> callback) {
        Euicc euicc = card(cardId);
        if (!missing(euicc, executor, callback)) {
            reply(executor, callback, euicc.removeNotification(seqNumber), null);
        }
    }
}
