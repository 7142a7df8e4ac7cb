package exchange;

import com.miui.euicc.core.internal.protocol.phase.models.InitiateAuthRequest;
import com.miui.euicc.core.internal.protocol.phase.models.InitiateAuthResponse;

import euicc.job.HttpJob;
import http.HttpService;

/**
 * ES9+ InitiateAuthentication at an SM-DP+, or ES11 at an SM-DS: sends the eUICC challenge
 * and EuiccInfo1 and returns the server's signed challenge and certificate.
 */
public class InitiateAuthExchange extends HttpJob {
    private final boolean smds;

    public InitiateAuthExchange(HttpService httpService, InitiateAuthRequest request, ProgressCallback progressCallback, boolean smds) {
        super(httpService, request.toJsonString(), true, progressCallback);
        this.smds = smds;
    }

    @Override
    protected int getFailureSource() {
        return 2300;
    }

    @Override
    protected String getRequestPath() {
        return smds ? "/gsma/rsp2/es11/initiateAuthentication" : "/gsma/rsp2/es9plus/initiateAuthentication";
    }

    @Override
    protected Class getResponseType() {
        return InitiateAuthResponse.class;
    }
}
