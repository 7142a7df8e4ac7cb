package exchange;

import com.miui.euicc.core.internal.protocol.phase.models.AuthClientRequest;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientResponse;

import euicc.job.HttpJob;
import http.HttpService;

/**
 * ES9+ AuthenticateClient at an SM-DP+, or ES11 at an SM-DS: sends the eUICC's signed answer and
 * returns the profile metadata or the SM-DS event list.
 */
public class AuthenticateClientExchange extends HttpJob {
    private final boolean smds;

    public AuthenticateClientExchange(HttpService httpService, AuthClientRequest request, ProgressCallback progressCallback, boolean smds) {
        super(httpService, request.toJsonString(), true, progressCallback);
        this.smds = smds;
    }

    @Override
    protected int getFailureSource() {
        return 2900;
    }

    @Override
    protected String getRequestPath() {
        return smds ? "/gsma/rsp2/es11/authenticateClient" : "/gsma/rsp2/es9plus/authenticateClient";
    }

    @Override
    protected Class getResponseType() {
        return AuthClientResponse.class;
    }
}
