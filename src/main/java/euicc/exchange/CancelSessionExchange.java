package euicc.exchange;

import com.miui.euicc.core.internal.protocol.phase.models.CancelSessionRequest;
import com.miui.euicc.core.internal.protocol.phase.models.CancelSessionResponse;

import euicc.job.HttpJob;
import http.HttpService;

/**
 * ES9+ CancelSession: sends the eUICC's signed cancellation of the session.
 */
public class CancelSessionExchange extends HttpJob {
    public CancelSessionExchange(HttpService httpService, CancelSessionRequest request) {
        super(httpService, request.toJsonString(), true, null);
    }

    @Override
    protected int getFailureSource() {
        return 2501;
    }

    @Override
    protected String getRequestPath() {
        return "/gsma/rsp2/es9plus/cancelSession";
    }

    @Override
    protected Class getResponseType() {
        return CancelSessionResponse.class;
    }
}
