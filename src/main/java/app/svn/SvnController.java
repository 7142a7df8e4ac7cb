package app.svn;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miui.euicc.core.model.VersionType;

import java.io.IOException;
import java.util.Base64;

import util.TlvNode;

/**
 * Falls back to an older eUICC specification version (SVN) when an SM-DP+ turns down the one the
 * eUICC reports. ModifyBodyInterceptor asks whether an initiateAuthentication answer is that error
 * (subject code 8.8.3, reason code 3.1), downgrades, and resends the request with the SVN in
 * EuiccInfo1 (tag 82) replaced by the app's default SVN, 2.2.2.
 */
public final class SvnController {
    private static final String TAG = "Euicc-SvnController";
    private static final int TAG_SVN = 0x82;
    private static final VersionType FALLBACK_SVN = new VersionType(2, 2, 2);
    private static SvnController instance;

    private final ObjectMapper mapper = new ObjectMapper();
    // The SVN written into EuiccInfo1; null until downgradeSvn runs.
    private VersionType svn;

    private SvnController() {
    }

    public static synchronized SvnController getInstance() {
        if (instance == null) {
            instance = new SvnController();
        }
        return instance;
    }

    /**
     * True for a failed function execution whose status code data says the SM-DP+ does not
     * support the eUICC's specification version. A body that is not JSON gives false.
     */
    public boolean isIncompatibleError(String responseBody) {
        try {
            JsonNode status = mapper.readTree(responseBody).path("header").path("functionExecutionStatus");
            JsonNode data = status.path("statusCodeData");
            return "Failed".equals(status.path("status").asText())
                    && "8.8.3".equals(data.path("subjectCode").asText())
                    && "3.1".equals(data.path("reasonCode").asText());
        } catch (IOException e) {
            Log.w(TAG, "isIncompatibleError: response is not JSON", e);
            return false;
        }
    }

    /**
     * Offers the fallback SVN from now on; the downgrade lasts for the life of the process.
     */
    public synchronized boolean downgradeSvn(Context context) {
        Log.i(TAG, "downgradeSvn: " + svn + " -> " + FALLBACK_SVN);
        svn = FALLBACK_SVN;
        return true;
    }

    /**
     * Rewrites the base64 euiccInfo1 of an initiateAuthentication request with the downgraded
     * SVN. The body comes back unchanged if nothing was downgraded or it does not parse.
     */
    public synchronized String patchEuiccInfo1(String requestBody) {
        if (svn == null) {
            return requestBody;
        }
        try {
            ObjectNode json = (ObjectNode) mapper.readTree(requestBody);
            TlvNode euiccInfo1 = new TlvNode(Base64.getDecoder().decode(json.path("euiccInfo1").asText()));
            TlvNode patched = new TlvNode(euiccInfo1.getTag(), new byte[0]);
            for (TlvNode child : euiccInfo1.getChildren()) {
                patched.addChild(child.getTag() == TAG_SVN ? VersionType.ToBerTLV(TAG_SVN, svn) : child);
            }
            json.put("euiccInfo1", Base64.getEncoder().encodeToString(patched.toBytes()));
            return mapper.writeValueAsString(json);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "patchEuiccInfo1: cannot patch the request", e);
            return requestBody;
        }
    }
}
