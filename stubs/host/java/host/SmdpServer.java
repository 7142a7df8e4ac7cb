package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SM-DP+ and SM-DS servers: a local HTTP server on 127.0.0.1 (port chosen at
 * start) that answers in SGP.22's JSON as SM-DP+ on ES9+ (/gsma/rsp2/es9plus/initiateAuthentication,
 * authenticateClient, getBoundProfilePackage, handleNotification, cancelSession) and as SM-DS on
 * ES11 (/gsma/rsp2/es11/initiateAuthentication, authenticateClient: the event list). Each answer is
 * computed from the request and the store of downloadable profiles (stubs/host/smdp.json): a
 * wrong matching ID or confirmation code gets SGP.22's error status; the notifications received
 * are recorded by sequence number. Signatures are real ECDSA with the key of smdp.pem; nothing the
 * eUICC signed is checked.
 */
final class SmdpServer {
    private static final String PATH = "/gsma/rsp2/";
    private final HttpServer http;
    private final byte[] certificate = Pki.certificate("smdp.pem");
    private final PrivateKey key = Pki.key("smdp.key");
    private final byte[] ciKeyId = Pki.keyId(Pki.certificate("ci.pem"));
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private List<Data.Profile> store = new ArrayList<>();
    /** The sequence numbers of the notifications handleNotification received, in order. */
    final List<Integer> notified = new ArrayList<>();

    /** An RSP session: which server answers it, the challenge it sent, the profile it hands out. */
    private static final class Session {
        final boolean smds;
        final byte[] serverChallenge;
        Data.Profile profile;

        Session(boolean smds, byte[] serverChallenge) {
            this.smds = smds;
            this.serverChallenge = serverChallenge;
        }
    }

    SmdpServer() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the SM-DP+ stand-in cannot listen", e);
        }
        http.createContext(PATH, this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SM-DP+ stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    String address() {
        return "localhost:" + http.getAddress().getPort();
    }

    /** A new store of downloadable profiles; open sessions end. */
    synchronized void load(Data.Store data) {
        store = data.profiles;
        sessions.clear();
        notified.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body = new byte[0];
        try {
            JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()), request);
            }
            if (answer == null) {
                status = 204;
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (UnsupportedOperationException e) {
            status = 404;
        } catch (RuntimeException e) {
            status = 400;
        }
        exchange.getResponseHeaders().add("X-Admin-Protocol", "gsma/rsp/v2.5.0");
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String function, JsonObject request) {
        switch (function) {
            case "es9plus/initiateAuthentication":
                return initiateAuthentication(request, false);
            case "es11/initiateAuthentication":
                return initiateAuthentication(request, true);
            case "es9plus/authenticateClient":
                return authenticateClient(request, false);
            case "es11/authenticateClient":
                return authenticateClient(request, true);
            case "es9plus/getBoundProfilePackage":
                return getBoundProfilePackage(request);
            case "es9plus/handleNotification":
                handleNotification(request);
                return null;
            case "es9plus/cancelSession":
                return cancelSession(request);
            default:
                throw new UnsupportedOperationException(function);
        }
    }

    private static JsonObject status(String status, String subject, String reason, String message) {
        JsonObject execution = new JsonObject();
        execution.addProperty("status", status);
        if (subject != null) {
            JsonObject data = new JsonObject();
            data.addProperty("subjectCode", subject);
            data.addProperty("reasonCode", reason);
            data.addProperty("message", message);
            execution.add("statusCodeData", data);
        }
        JsonObject header = new JsonObject();
        header.add("functionExecutionStatus", execution);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        return answer;
    }

    private static JsonObject success(String transactionId) {
        JsonObject answer = status("Executed-Success", null, null, null);
        if (transactionId != null) {
            answer.addProperty("transactionId", transactionId);
        }
        return answer;
    }

    private static JsonObject failed(String subject, String reason, String message) {
        return status("Failed", subject, reason, message);
    }

    private static byte[] bytes(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : Base64.getMimeDecoder().decode(e.getAsString());
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void put(JsonObject o, String name, byte[] value) {
        o.addProperty(name, Base64.getEncoder().encodeToString(value));
    }

    private boolean lists(Tlv keyIds) {
        for (Tlv id : keyIds == null ? new ArrayList<Tlv>() : keyIds.children()) {
            if (Arrays.equals(id.value, ciKeyId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject initiateAuthentication(JsonObject request, boolean smds) {
        byte[] challenge = bytes(request, "euiccChallenge");
        Tlv info1 = Tlv.parse(bytes(request, "euiccInfo1"));
        if (!address().equalsIgnoreCase(text(request, "smdpAddress"))) {
            return failed("8.8.1", "3.8", "Invalid SM-DP+ address");
        }
        if (!lists(info1.child(0xA9))) {
            return failed("8.8.4", "3.7", "No certificate signed by a CI the eUICC can verify");
        }
        if (!lists(info1.child(0xAA))) {
            return failed("8.8.2", "3.1", "None of the eUICC's CI keys is supported");
        }
        byte[] transactionId = new byte[16];
        byte[] serverChallenge = new byte[16];
        random.nextBytes(transactionId);
        random.nextBytes(serverChallenge);
        byte[] signed1 = Tlv.of(0x30, Tlv.of(0x80, transactionId), Tlv.of(0x81, challenge), Tlv.of(0x83, address()),
                Tlv.of(0x84, serverChallenge));
        sessions.put(Tlv.hex(transactionId), new Session(smds, serverChallenge));
        JsonObject answer = success(Tlv.hex(transactionId));
        put(answer, "serverSigned1", signed1);
        put(answer, "serverSignature1", Tlv.of(0x5F37, Pki.sign(key, signed1)));
        put(answer, "euiccCiPKIdToBeUsed", Tlv.of(0x04, ciKeyId));
        put(answer, "serverCertificate", certificate);
        return answer;
    }

    /** The order a matching ID names; without one, the order waiting at the default SM-DP+. */
    private Data.Profile order(String matchingId) {
        for (Data.Profile p : store) {
            if (!p.downloaded && (matchingId.isEmpty() ? p.defaultSmdp : matchingId.equals(p.matchingId))) {
                return p;
            }
        }
        return null;
    }

    private JsonObject authenticateClient(JsonObject request, boolean smds) {
        String transactionId = text(request, "transactionId");
        Session session = sessions.get(transactionId);
        if (session == null || session.smds != smds) {
            return failed("8.10.1", "3.9", "Unknown transaction ID");
        }
        Tlv ok = Tlv.parse(bytes(request, "authenticateServerResponse")).child(0xA0);
        Tlv signed1 = ok == null ? null : ok.children().get(0);
        if (signed1 == null || !Tlv.hex(signed1.child(0x80).value).equals(transactionId)
                || !Arrays.equals(signed1.child(0x84).value, session.serverChallenge)) {
            sessions.remove(transactionId);
            return failed("8.1", "6.1", "eUICC verification failed");
        }
        Tlv matching = signed1.child(0xA0).child(0x80);
        String matchingId = matching == null ? "" : matching.text();
        if (smds) {
            sessions.remove(transactionId);
            JsonArray events = new JsonArray();
            for (Data.Profile p : store) {
                if (p.smds && !p.downloaded && (matchingId.isEmpty() || matchingId.equals(p.matchingId))) {
                    JsonObject event = new JsonObject();
                    event.addProperty("eventId", p.matchingId);
                    event.addProperty("rspServerAddress", address());
                    events.add(event);
                }
            }
            JsonObject answer = success(transactionId);
            answer.add("eventEntries", events);
            return answer;
        }
        session.profile = order(matchingId);
        if (session.profile == null) {
            sessions.remove(transactionId);
            return failed("8.2.6", "3.8", "Matching ID refused");
        }
        boolean confirm = session.profile.confirmationCode != null && !session.profile.confirmationCode.isEmpty();
        byte[] signed2 = Tlv.of(0x30, Tlv.of(0x80, Tlv.unhex(transactionId)), Tlv.of(0x01, new byte[]{(byte) (confirm ? 0xFF : 0)}));
        JsonObject answer = success(transactionId);
        put(answer, "profileMetadata", session.profile.metadata());
        put(answer, "smdpSigned2", signed2);
        put(answer, "smdpSignature2", Tlv.of(0x5F37, Pki.sign(key, signed2, ok.child(0x5F37).encoded)));
        put(answer, "smdpCertificate", certificate);
        return answer;
    }

    private static byte[] sha256(byte[]... data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(Tlv.cat(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject getBoundProfilePackage(JsonObject request) {
        String transactionId = text(request, "transactionId");
        Session session = sessions.get(transactionId);
        if (session == null || session.profile == null) {
            return failed("8.10.1", "3.9", "Unknown transaction ID");
        }
        Tlv ok = Tlv.parse(bytes(request, "prepareDownloadResponse")).child(0xA0);
        if (ok == null) {
            sessions.remove(transactionId);
            return failed("8.1", "6.1", "eUICC verification failed");
        }
        Tlv signed2 = ok.child(0x30);
        if (!Tlv.hex(signed2.child(0x80).value).equals(transactionId)) {
            return failed("8.10.1", "3.9", "Unknown transaction ID");
        }
        String code = session.profile.confirmationCode;
        if (code != null && !code.isEmpty()) {
            Tlv hash = signed2.child(0x04);
            if (hash == null) {
                return failed("8.2.7", "2.2", "Confirmation code missing");
            }
            byte[] expected = sha256(sha256(code.getBytes(StandardCharsets.UTF_8)), Tlv.unhex(transactionId));
            if (!Arrays.equals(hash.value, expected)) {
                return failed("8.2.7", "3.8", "Confirmation code refused");
            }
        }
        session.profile.downloaded = true;
        JsonObject answer = success(transactionId);
        put(answer, "boundProfilePackage", boundProfilePackage(Tlv.unhex(transactionId), session.profile, ok.child(0x5F37)));
        return answer;
    }

    /**
     * The bound profile package: BF23 (InitialiseSecureChannel), A0 {87 ConfigureISDP}, A1 {88
     * the metadata in blocks}, A3 {86 the profile elements in blocks}; each block ends with an
     * 8-byte MAC. Nothing is enciphered.
     */
    private byte[] boundProfilePackage(byte[] transactionId, Data.Profile p, Tlv euiccSignature2) {
        byte[] template = Tlv.of(0xA6, Tlv.of(0x80, new byte[]{(byte) 0x88}), Tlv.of(0x81, new byte[]{0x10}),
                Tlv.of(0x84, Pki.registeredId(certificate)));
        byte[] signed = Tlv.cat(Tlv.number(0x82, 1), Tlv.of(0x80, transactionId), template, Tlv.of(0x5F49, Pki.oneTimeKey()));
        byte[] secureChannel = Tlv.of(0xBF23, signed, Tlv.of(0x5F37, Pki.sign(key, signed, euiccSignature2.encoded)));
        byte[] header = Tlv.of(0xA0, Tlv.of(0x80, new byte[]{2}), Tlv.of(0x81, new byte[]{3}), Tlv.of(0x82, p.name),
                Tlv.of(0x83, Tlv.iccid(p.iccid)));
        return Tlv.of(0xBF36, secureChannel, Tlv.of(0xA0, blocks(0x87, transactionId, Tlv.of(0xBF24))),
                Tlv.of(0xA1, blocks(0x88, transactionId, p.metadata())), Tlv.of(0xA3, blocks(0x86, transactionId, header)));
    }

    private static byte[] blocks(int tag, byte[] transactionId, byte[] data) {
        byte[] out = new byte[0];
        for (int i = 0; i < data.length; i += 1012) {
            byte[] block = Arrays.copyOfRange(data, i, Math.min(data.length, i + 1012));
            out = Tlv.cat(out, Tlv.of(tag, block, Arrays.copyOf(sha256(transactionId, block), 8)));
        }
        return out;
    }

    /**
     * Records the notification's sequence number; a ProfileInstallationResult ends its session, a
     * failed one gives the order back.
     */
    private void handleNotification(JsonObject request) {
        Tlv notification = Tlv.parse(bytes(request, "pendingNotification"));
        notified.add((notification.tag == 0xBF37 ? notification.child(0xBF27) : notification).child(0xBF2F).child(0x80).number());
        if (notification.tag == 0xBF37) {
            Tlv result = notification.child(0xBF27);
            Session session = sessions.remove(Tlv.hex(result.child(0x80).value));
            if (session != null && session.profile != null && result.child(0xA2).child(0xA0) == null) {
                session.profile.downloaded = false;
            }
        }
    }

    private JsonObject cancelSession(JsonObject request) {
        String transactionId = text(request, "transactionId");
        Session session = sessions.get(transactionId);
        Tlv ok = Tlv.parse(bytes(request, "cancelSessionResponse")).child(0xA0);
        if (session == null || ok == null || !Tlv.hex(ok.child(0x30).child(0x80).value).equals(transactionId)) {
            return failed("8.10.1", "3.9", "Unknown transaction ID");
        }
        sessions.remove(transactionId);
        if (session.profile != null) {
            session.profile.downloaded = false;
        }
        return success(null);
    }
}
