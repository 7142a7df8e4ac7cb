package host;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-ins for the eUICC chip and the SM-DP+/SM-DS servers: the model of their data
 * files (stubs/host/euicc.json, stubs/host/smdp.json; a system property names another file), read
 * with gson, where "{server}" stands for the local server's address. A profile is written here as
 * the SGP.22 profile metadata (StoreMetadataRequest) and read back from it.
 */
final class Data {
    static final List<String> EVENTS = Arrays.asList("install", "enable", "disable", "delete");
    static final List<String> RULES = Arrays.asList("PPR0", "PPR1", "PPR2", "PPR3");
    static final List<String> CLASSES = Arrays.asList("test", "provisioning", "operational");

    /** The eUICC: stubs/host/euicc.json. */
    static final class Euicc {
        String eid;
        String svn;
        String firmware;
        String defaultSmdp;
        String rootSmds;
        /** The physical SIM in slot 0 (ICCID and spn), or none. */
        Profile sim;
        List<Profile> profiles = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
        List<Rule> rat = new ArrayList<>();
    }

    /** The profiles the SM-DP+ can hand out: stubs/host/smdp.json. */
    static final class Store {
        List<Profile> profiles = new ArrayList<>();
    }

    static final class Profile {
        String iccid;
        String spn;
        String name;
        String nickname;
        @SerializedName("class")
        String profileClass;
        boolean enabled;
        int port;
        List<String> ppr = new ArrayList<>();
        String owner;
        List<Notify> notify = new ArrayList<>();
        String matchingId;
        String confirmationCode;
        boolean defaultSmdp;
        boolean smds;
        transient String aid;
        transient int subId;
        transient boolean downloaded;

        int classValue() {
            return profileClass == null ? 2 : CLASSES.indexOf(profileClass);
        }

        /** The PPR bits: PPR1 0x40, PPR2 0x20, PPR3 0x10. */
        int rules() {
            return mask(ppr, RULES);
        }

        byte[] ownerTlv() {
            return owner == null ? null : Tlv.of(0xB7, Tlv.of(0x80, Tlv.plmn(owner)));
        }

        byte[] notifyTlv() {
            if (notify.isEmpty()) {
                return null;
            }
            List<byte[]> entries = new ArrayList<>();
            for (Notify n : notify) {
                entries.add(Tlv.of(0x30, Tlv.bits(0x80, mask(n.events, EVENTS)), Tlv.of(0x81, n.address)));
            }
            return Tlv.of(0xB6, entries.toArray(new byte[0][]));
        }

        /** The SGP.22 StoreMetadataRequest (BF25) of this profile. */
        byte[] metadata() {
            return Tlv.of(0xBF25, Tlv.of(0x5A, Tlv.iccid(iccid)), Tlv.of(0x91, spn), Tlv.of(0x92, name),
                    Tlv.of(0x95, new byte[]{(byte) classValue()}), notifyTlv(), ownerTlv(),
                    rules() == 0 ? null : Tlv.bits(0x99, rules()));
        }

        static Profile fromMetadata(Tlv metadata) {
            Profile p = new Profile();
            p.iccid = Tlv.iccid(metadata.child(0x5A).value);
            p.spn = metadata.child(0x91).text();
            p.name = metadata.child(0x92).text();
            Tlv type = metadata.child(0x95);
            p.profileClass = CLASSES.get(type == null ? 2 : type.value[0]);
            Tlv rules = metadata.child(0x99);
            p.ppr = names(rules == null ? 0 : rules.bits(), RULES);
            Tlv owner = metadata.child(0xB7);
            if (owner != null) {
                String h = Tlv.hex(owner.child(0x80).value);
                p.owner = "" + h.charAt(1) + h.charAt(0) + h.charAt(3) + h.charAt(5) + h.charAt(4)
                        + (h.charAt(2) == 'F' ? "" : h.charAt(2));
            }
            Tlv notify = metadata.child(0xB6);
            for (Tlv entry : notify == null ? new ArrayList<Tlv>() : notify.children()) {
                Notify n = new Notify();
                n.events = names(entry.child(0x80).bits(), EVENTS);
                n.address = entry.child(0x81).text();
                p.notify.add(n);
            }
            return p;
        }
    }

    /** Where a profile's notifications for some events go. */
    static final class Notify {
        List<String> events = new ArrayList<>();
        String address;
    }

    /** A pending notification of the eUICC; data is the signed notification once it is made. */
    static final class Notification {
        int seq;
        String event;
        String address;
        String iccid;
        transient byte[] data;
    }

    /** One profile policy authorisation rule of the eUICC's rules authorisation table. */
    static final class Rule {
        List<String> ppr = new ArrayList<>();
        List<String> operators = new ArrayList<>();
        boolean consent;
    }

    /** Bits of a named-bit BIT STRING byte: the first name is 0x80. */
    static int mask(List<String> names, List<String> table) {
        int mask = 0;
        for (String name : names) {
            mask |= 0x80 >> table.indexOf(name);
        }
        return mask;
    }

    static List<String> names(int mask, List<String> table) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
            if ((mask & (0x80 >> i)) != 0) {
                names.add(table.get(i));
            }
        }
        return names;
    }

    static <T> T load(String property, String file, Class<T> type, String server) {
        try {
            String path = System.getProperty(property, "stubs/host/" + file);
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Gson().fromJson(text.replace("{server}", server), type);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file missing", e);
        }
    }
}
