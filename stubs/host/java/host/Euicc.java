package host;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the eUICC chip: its state (EID, profiles, default SM-DP+ and root SM-DS
 * addresses, pending notifications, rules authorisation table), read from stubs/host/euicc.json,
 * and the ES10a/b/c commands of SGP.22 answered from that state. Enabling, disabling, deleting
 * and installing a profile leave the notifications SGP.22 makes. It checks nothing
 * cryptographic. TelephonyShadow (logical channels) and EuiccCardManagerShadow join it to Android.
 */
final class Euicc {
    static final String ISDR_AID = "A0000005591010FFFFFFFF8900000100";
    private static final int MEMORY = 1 << 20;
    private static final int PROFILE_SIZE = 1 << 16;

    final Data.Euicc data;
    final int ports;
    private final Runnable changed;
    private final String manufacturedSmdp;
    private final byte[] ciKeyId = Pki.keyId(Pki.certificate("ci.pem"));
    private final byte[] certificate = Pki.certificate("euicc.pem");
    private final byte[] eumCertificate = Pki.certificate("eum.pem");
    private final PrivateKey key = Pki.key("euicc.key");
    private final SecureRandom random = new SecureRandom();
    private int nextSeq = 1;
    private int nextAid;
    private int nextSubId = 1;
    private byte[] challenge;
    private Session session;
    private ByteArrayOutputStream bpp;
    private int bppLength;

    /** The download session between AuthenticateServer and the end of the package. */
    private static final class Session {
        final byte[] transactionId;
        final String address;
        final byte[] oid;
        boolean prepared;

        Session(byte[] transactionId, String address, byte[] oid) {
            this.transactionId = transactionId;
            this.address = address;
            this.oid = oid;
        }
    }

    Euicc(Data.Euicc data, boolean mep, Runnable changed) {
        this.data = data;
        this.ports = mep ? 2 : 1;
        this.changed = changed;
        this.manufacturedSmdp = data.defaultSmdp;
        for (Data.Profile p : data.profiles) {
            added(p);
            if (p.enabled && (p.port >= ports || enabledOn(p.port) != p)) {
                p.enabled = false;
            }
        }
        for (Data.Notification n : data.notifications) {
            nextSeq = Math.max(nextSeq, n.seq + 1);
        }
    }

    private void added(Data.Profile p) {
        p.aid = ISDR_AID.substring(0, 28) + String.format("%02X", 0x10 + nextAid++) + "00";
        p.subId = nextSubId++;
    }

    /** Answers one ES10 command: the data of its STORE DATA blocks put together. */
    synchronized byte[] command(byte[] command) {
        int first = command[0] & 0xFF;
        if (bpp != null && ((first >= 0xA0 && first <= 0xA3) || (first >= 0x86 && first <= 0x88))) {
            return loadSegment(command);
        }
        bpp = null;
        if (Tlv.head(command, 0)[0] == 0xBF36) {
            return loadBoundProfilePackage(command);
        }
        Tlv c = Tlv.parse(command);
        switch (c.tag) {
            case 0xBF20:
                return info1();
            case 0xBF22:
                return info2();
            case 0xBF2E:
                return Tlv.of(0xBF2E, Tlv.of(0x80, challenge()));
            case 0xBF3E:
                return Tlv.of(0xBF3E, Tlv.of(0x5A, Tlv.unhex(data.eid)));
            case 0xBF2D:
                return profilesInfo(c);
            case 0xBF31:
                return result(0xBF31, enable(target(c), 0));
            case 0xBF32:
                return result(0xBF32, disable(target(c)));
            case 0xBF33:
                return result(0xBF33, delete(target(c)));
            case 0xBF29:
                return result(0xBF29, setNickname(target(c), c.child(0x90).text()));
            case 0xBF3C:
                return Tlv.of(0xBF3C, empty(data.defaultSmdp) ? null : Tlv.of(0x80, data.defaultSmdp), Tlv.of(0x81, data.rootSmds));
            case 0xBF3F:
                return result(0xBF3F, setDefaultSmdp(c.child(0x80).text()));
            case 0xBF34:
                return result(0xBF34, reset(c.child(0x82).bits()));
            case 0xBF28:
                return listNotifications(c.child(0x81) == null ? 0xF0 : c.child(0x81).bits());
            case 0xBF2B:
                return retrieveNotifications(c.child(0xA0));
            case 0xBF30:
                return result(0xBF30, removeNotification(c.child(0x80).number()));
            case 0xBF43:
                return rat();
            case 0xBF38:
                return authenticateServer(c.children());
            case 0xBF21:
                return prepareDownload(c.children());
            case 0xBF41:
                return cancelSession(c.child(0x80).value, c.child(0x81).number());
            default:
                throw new UnsupportedOperationException("no ES10 command " + Integer.toHexString(c.tag));
        }
    }

    private static byte[] result(int tag, int result) {
        return Tlv.of(tag, Tlv.number(0x80, result));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    synchronized byte[] challenge() {
        challenge = new byte[16];
        random.nextBytes(challenge);
        return challenge.clone();
    }

    synchronized byte[] info1() {
        return Tlv.of(0xBF20, Tlv.of(0x82, version(data.svn)), Tlv.of(0xA9, Tlv.of(0x04, ciKeyId)),
                Tlv.of(0xAA, Tlv.of(0x04, ciKeyId)));
    }

    synchronized byte[] info2() {
        int count = data.profiles.size();
        byte[] resources = Tlv.cat(Tlv.number(0x81, count), Tlv.number(0x82, MEMORY - count * PROFILE_SIZE),
                Tlv.number(0x83, 0x8000));
        return Tlv.of(0xBF22, Tlv.of(0x81, version("2.3.1")), Tlv.of(0x82, version(data.svn)),
                Tlv.of(0x83, version(data.firmware)), Tlv.of(0x84, resources), Tlv.bits(0x85, 0x68),
                Tlv.of(0x86, version("9.2.0")), Tlv.of(0x87, version("2.3.0")), Tlv.bits(0x88, 0x80),
                Tlv.of(0xA9, Tlv.of(0x04, ciKeyId)), Tlv.of(0xAA, Tlv.of(0x04, ciKeyId)),
                Tlv.of(0x04, version("2.3.0")), Tlv.of(0x0C, "STAND-IN"));
    }

    static byte[] version(String dotted) {
        String[] parts = dotted.split("\\.");
        return new byte[]{(byte) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]), (byte) Integer.parseInt(parts[2])};
    }

    synchronized Data.Profile profile(String iccid) {
        for (Data.Profile p : data.profiles) {
            if (p.iccid.equals(iccid)) {
                return p;
            }
        }
        return null;
    }

    synchronized Data.Profile enabledOn(int port) {
        for (Data.Profile p : data.profiles) {
            if (p.enabled && p.port == port) {
                return p;
            }
        }
        return null;
    }

    /** The profile an ES10 command names by ICCID (5A) or ISD-P AID (4F). */
    private Data.Profile target(Tlv command) {
        Tlv iccid = command.find(0x5A);
        if (iccid != null) {
            return profile(Tlv.iccid(iccid.value));
        }
        String aid = Tlv.hex(command.find(0x4F).value);
        for (Data.Profile p : data.profiles) {
            if (p.aid.equals(aid)) {
                return p;
            }
        }
        return null;
    }

    private byte[] profilesInfo(Tlv request) {
        Tlv criteria = request.child(0xA0);
        Tlv tagList = request.child(0x5C);
        Set<Integer> tags = new HashSet<>();
        byte[] list = tagList == null ? new byte[0] : tagList.value;
        for (int i = 0; i < list.length; ) {
            int tag = list[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    b = list[i++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            tags.add(tag);
        }
        List<byte[]> infos = new ArrayList<>();
        for (Data.Profile p : data.profiles) {
            Tlv by = criteria == null ? null : criteria.children().get(0);
            if (by == null || (by.tag == 0x5A && p.iccid.equals(Tlv.iccid(by.value)))
                    || (by.tag == 0x4F && p.aid.equals(Tlv.hex(by.value)))
                    || (by.tag == 0x95 && p.classValue() == by.value[0])) {
                infos.add(profileInfo(p, tags));
            }
        }
        return Tlv.of(0xBF2D, Tlv.of(0xA0, infos.toArray(new byte[0][])));
    }

    /** The ProfileInfo (E3) of a profile; an empty tag list asks for every field. */
    private byte[] profileInfo(Data.Profile p, Set<Integer> tags) {
        byte[][] fields = {Tlv.of(0x5A, Tlv.iccid(p.iccid)), Tlv.of(0x4F, Tlv.unhex(p.aid)),
                Tlv.of(0x9F70, new byte[]{(byte) (p.enabled ? 1 : 0)}), empty(p.nickname) ? null : Tlv.of(0x90, p.nickname),
                Tlv.of(0x91, p.spn), Tlv.of(0x92, p.name), Tlv.of(0x95, new byte[]{(byte) p.classValue()}),
                p.notifyTlv(), p.ownerTlv(), p.rules() == 0 ? null : Tlv.bits(0x99, p.rules())};
        List<byte[]> chosen = new ArrayList<>();
        for (byte[] field : fields) {
            if (field != null && (tags.isEmpty() || tags.contains(Tlv.head(field, 0)[0]))) {
                chosen.add(field);
            }
        }
        return Tlv.of(0xE3, chosen.toArray(new byte[0][]));
    }

    /** ES10c EnableProfile on a port; the profile enabled there before is disabled. */
    synchronized int enable(Data.Profile p, int port) {
        if (p == null) {
            return 1;
        }
        if (p.enabled) {
            return 2;
        }
        if (port < 0 || port >= ports) {
            return 127;
        }
        Data.Profile current = enabledOn(port);
        if (current != null && (current.rules() & 0x40) != 0) {
            return 3;
        }
        if (current != null) {
            current.enabled = false;
            notify(current, "disable");
        }
        p.enabled = true;
        p.port = port;
        notify(p, "enable");
        changed.run();
        HostStandIns.refresh(port);
        return 0;
    }

    synchronized int disable(Data.Profile p) {
        if (p == null) {
            return 1;
        }
        if (!p.enabled) {
            return 2;
        }
        if ((p.rules() & 0x40) != 0) {
            return 3;
        }
        p.enabled = false;
        notify(p, "disable");
        changed.run();
        HostStandIns.refresh(p.port);
        return 0;
    }

    synchronized int delete(Data.Profile p) {
        if (p == null) {
            return 1;
        }
        if (p.enabled) {
            return 2;
        }
        if ((p.rules() & 0x20) != 0) {
            return 3;
        }
        data.profiles.remove(p);
        notify(p, "delete");
        changed.run();
        return 0;
    }

    synchronized int setNickname(Data.Profile p, String nickname) {
        if (p == null) {
            return 1;
        }
        p.nickname = nickname;
        changed.run();
        return 0;
    }

    synchronized int setDefaultSmdp(String address) {
        data.defaultSmdp = address;
        return 0;
    }

    /**
     * ES10c eUICCMemoryReset. Bits: 0x80 operational profiles, 0x40 and 0x10 test profiles, 0x08
     * provisioning profiles, 0x20 the default SM-DP+ address. No notifications are made.
     */
    synchronized int reset(int options) {
        boolean done = false;
        for (Data.Profile p : new ArrayList<>(data.profiles)) {
            int type = p.classValue();
            if ((type == 2 && (options & 0x80) != 0) || (type == 0 && (options & 0x50) != 0)
                    || (type == 1 && (options & 0x08) != 0)) {
                data.profiles.remove(p);
                done = true;
            }
        }
        if ((options & 0x20) != 0) {
            data.defaultSmdp = manufacturedSmdp;
            done = true;
        }
        changed.run();
        return done ? 0 : 1;
    }

    private void notify(Data.Profile p, String event) {
        for (Data.Notify n : p.notify) {
            if (n.events.contains(event)) {
                add(event, n.address, p.iccid);
            }
        }
    }

    private Data.Notification add(String event, String address, String iccid) {
        Data.Notification n = new Data.Notification();
        n.seq = nextSeq++;
        n.event = event;
        n.address = address;
        n.iccid = iccid;
        data.notifications.add(n);
        return n;
    }

    /** The NotificationMetadata (BF2F) of a pending notification. */
    private static byte[] metadata(Data.Notification n) {
        return Tlv.of(0xBF2F, Tlv.number(0x80, n.seq), Tlv.bits(0x81, 0x80 >> Data.EVENTS.indexOf(n.event)),
                Tlv.of(0x0C, n.address), n.iccid == null ? null : Tlv.of(0x5A, Tlv.iccid(n.iccid)));
    }

    /** The signed notification: a ProfileInstallationResult, or an OtherSignedNotification. */
    synchronized byte[] pending(Data.Notification n) {
        if (n.data == null) {
            byte[] metadata = metadata(n);
            n.data = Tlv.of(0x30, metadata, Tlv.of(0x5F37, Pki.sign(key, metadata)), certificate, eumCertificate);
        }
        return n.data;
    }

    /** The pending notifications whose event is among the given bits (0x80 install ... 0x10 delete). */
    synchronized List<Data.Notification> notifications(int events) {
        List<Data.Notification> list = new ArrayList<>();
        for (Data.Notification n : data.notifications) {
            if ((events & (0x80 >> Data.EVENTS.indexOf(n.event))) != 0) {
                list.add(n);
            }
        }
        return list;
    }

    synchronized Data.Notification notification(int seq) {
        for (Data.Notification n : data.notifications) {
            if (n.seq == seq) {
                return n;
            }
        }
        return null;
    }

    private byte[] listNotifications(int events) {
        List<byte[]> list = new ArrayList<>();
        for (Data.Notification n : notifications(events)) {
            list.add(metadata(n));
        }
        return Tlv.of(0xBF28, Tlv.of(0xA0, list.toArray(new byte[0][])));
    }

    private byte[] retrieveNotifications(Tlv criteria) {
        List<Data.Notification> found = notifications(0xF0);
        Tlv by = criteria == null ? null : criteria.children().get(0);
        if (by != null && by.tag == 0x80) {
            Data.Notification n = notification(by.number());
            if (n == null) {
                return Tlv.of(0xBF2B, Tlv.number(0x81, 1));
            }
            found = Arrays.asList(n);
        } else if (by != null) {
            found = notifications(by.bits());
        }
        List<byte[]> list = new ArrayList<>();
        for (Data.Notification n : found) {
            list.add(pending(n));
        }
        return Tlv.of(0xBF2B, Tlv.of(0xA0, list.toArray(new byte[0][])));
    }

    synchronized int removeNotification(int seq) {
        return data.notifications.remove(notification(seq)) ? 0 : 1;
    }

    private byte[] rat() {
        List<byte[]> rules = new ArrayList<>();
        for (Data.Rule r : data.rat) {
            List<byte[]> operators = new ArrayList<>();
            for (String operator : r.operators) {
                operators.add(Tlv.of(0x30, Tlv.of(0x80, Tlv.plmn(operator))));
            }
            rules.add(Tlv.of(0x30, Tlv.bits(0x80, Data.mask(r.ppr, Data.RULES)),
                    Tlv.of(0xA1, operators.toArray(new byte[0][])), Tlv.bits(0x82, r.consent ? 0x80 : 0)));
        }
        return Tlv.of(0xBF43, Tlv.of(0xA0, rules.toArray(new byte[0][])));
    }

    /** ES10b AuthenticateServer from the parts of its request, in their SGP.22 order. */
    private byte[] authenticateServer(List<Tlv> parts) {
        Tlv ciKey = null;
        Tlv serverCertificate = null;
        Tlv context = null;
        for (Tlv part : parts.subList(2, parts.size())) {
            if (part.tag == 0x04) {
                ciKey = part;
            } else if (part.tag == 0x30 && serverCertificate == null) {
                serverCertificate = part;
            } else if (part.tag == 0xA0) {
                context = part;
            }
        }
        return authenticateServer(parts.get(0), ciKey, serverCertificate, context);
    }

    synchronized byte[] authenticateServer(Tlv signed1, Tlv ciKey, Tlv serverCertificate, Tlv context) {
        byte[] transactionId = signed1.child(0x80).value;
        byte[] oid = Pki.registeredId(serverCertificate.encoded);
        int error = oid == null ? 5 : ciKey != null && !Arrays.equals(ciKey.value, ciKeyId) ? 7
                : !Arrays.equals(signed1.child(0x81).value, challenge) ? 6 : 0;
        challenge = null;
        if (error != 0) {
            return Tlv.of(0xBF38, Tlv.of(0xA1, Tlv.of(0x80, transactionId), Tlv.number(0x02, error)));
        }
        session = new Session(transactionId, signed1.child(0x83).text(), oid);
        bpp = null;
        byte[] signed = Tlv.of(0x30, Tlv.of(0x80, transactionId), signed1.child(0x83).encoded,
                signed1.child(0x84).encoded, info2(), context.encoded);
        return Tlv.of(0xBF38, Tlv.of(0xA0, signed, Tlv.of(0x5F37, Pki.sign(key, signed)), certificate, eumCertificate));
    }

    private byte[] prepareDownload(List<Tlv> parts) {
        Tlv hash = parts.get(2).tag == 0x04 ? parts.get(2) : null;
        return prepareDownload(parts.get(0), parts.get(1), hash);
    }

    synchronized byte[] prepareDownload(Tlv signed2, Tlv signature2, Tlv hashCc) {
        byte[] transactionId = signed2.child(0x80).value;
        int error = session == null ? 4 : !Arrays.equals(transactionId, session.transactionId) ? 5 : 0;
        if (error != 0) {
            return Tlv.of(0xBF21, Tlv.of(0xA1, Tlv.of(0x80, transactionId), Tlv.number(0x02, error)));
        }
        session.prepared = true;
        byte[] signed = Tlv.of(0x30, Tlv.of(0x80, transactionId), Tlv.of(0x5F49, Pki.oneTimeKey()),
                hashCc == null ? null : hashCc.encoded);
        return Tlv.of(0xBF21, Tlv.of(0xA0, signed, Tlv.of(0x5F37, Pki.sign(key, signed, signature2.encoded))));
    }

    /**
     * ES10b LoadBoundProfilePackage: the whole package, or its first segment (the BF36 header and
     * BF23), after which the other segments come as further commands. A profile whose ICCID is
     * installed already, or with PPR1 while an operational profile is installed, is refused.
     */
    synchronized byte[] loadBoundProfilePackage(byte[] first) {
        int[] head = Tlv.head(first, 0);
        byte[] rest = Arrays.copyOfRange(first, head[2], first.length);
        Tlv secureChannel = Tlv.parse(rest);
        int error = secureChannel.tag != 0xBF23 ? 1 : session == null || !session.prepared
                || !Arrays.equals(secureChannel.child(0x80).value, session.transactionId) ? 3
                : secureChannel.child(0x82).number() != 1 ? 5 : 0;
        if (error != 0) {
            return installationResult(null, Tlv.of(0xA1, Tlv.number(0x80, 0), Tlv.number(0x81, error)));
        }
        bppLength = head[1];
        bpp = new ByteArrayOutputStream();
        return loadSegment(rest);
    }

    private byte[] loadSegment(byte[] segment) {
        bpp.write(segment, 0, segment.length);
        if (bpp.size() < bppLength) {
            return new byte[0];
        }
        List<Tlv> parts = Tlv.list(bpp.toByteArray());
        bpp = null;
        ByteArrayOutputStream metadata = new ByteArrayOutputStream();
        for (Tlv part : parts) {
            for (Tlv block : part.tag == 0xA1 ? part.children() : new ArrayList<Tlv>()) {
                metadata.write(block.value, 0, block.value.length - 8);
            }
        }
        Data.Profile p;
        try {
            p = Data.Profile.fromMetadata(Tlv.parse(metadata.toByteArray()));
        } catch (RuntimeException e) {
            return installationResult(null, Tlv.of(0xA1, Tlv.number(0x80, 2), Tlv.number(0x81, 1)));
        }
        if (profile(p.iccid) != null) {
            return installationResult(p.iccid, Tlv.of(0xA1, Tlv.number(0x80, 2), Tlv.number(0x81, 9)));
        }
        for (Data.Profile installed : data.profiles) {
            if ((p.rules() & 0x40) != 0 && installed.classValue() == 2) {
                return installationResult(p.iccid, Tlv.of(0xA1, Tlv.number(0x80, 2), Tlv.number(0x81, 15)));
            }
        }
        added(p);
        data.profiles.add(p);
        changed.run();
        return installationResult(p.iccid, Tlv.of(0xA0, Tlv.of(0x4F, Tlv.unhex(p.aid)), Tlv.of(0x04, new byte[0])));
    }

    /** The ProfileInstallationResult (BF37), kept as a pending notification; the session ends. */
    private byte[] installationResult(String iccid, byte[] finalResult) {
        Session s = session != null ? session : new Session(new byte[0], "", new byte[0]);
        Data.Notification n = add("install", s.address, iccid);
        if (session == null) {
            data.notifications.remove(n);
        }
        byte[] result = Tlv.of(0xBF27, Tlv.of(0x80, s.transactionId), metadata(n), Tlv.of(0x06, s.oid), Tlv.of(0xA2, finalResult));
        n.data = Tlv.of(0xBF37, result, Tlv.of(0x5F37, Pki.sign(key, result)));
        session = null;
        bpp = null;
        return n.data;
    }

    synchronized byte[] cancelSession(byte[] transactionId, int reason) {
        if (session == null || !Arrays.equals(transactionId, session.transactionId)) {
            return Tlv.of(0xBF41, Tlv.number(0x81, 5));
        }
        byte[] signed = Tlv.of(0x30, Tlv.of(0x80, transactionId), Tlv.of(0x06, session.oid), Tlv.number(0x81, reason));
        session = null;
        bpp = null;
        return Tlv.of(0xBF41, Tlv.of(0xA0, signed, Tlv.of(0x5F37, Pki.sign(key, signed))));
    }
}
