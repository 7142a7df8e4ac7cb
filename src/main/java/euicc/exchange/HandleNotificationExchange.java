package euicc.exchange;

import com.miui.euicc.core.internal.protocol.phase.models.HandleNotificationRequest;
import com.miui.euicc.core.internal.protocol.phase.models.HandleNotificationResponse;

import euicc.job.HttpJob;
import http.HttpService;

/**
 * ES9+ HandleNotification: delivers one pending notification; the server answers 204 with no
 * body.
 */
public class HandleNotificationExchange extends HttpJob {
    public HandleNotificationExchange(HttpService httpService, HandleNotificationRequest request) {
        super(httpService, request.toJsonString(), false, null);
    }

    @Override
    protected int getFailureSource() {
        return 3300;
    }

    @Override
    protected String getRequestPath() {
        return "/gsma/rsp2/es9plus/handleNotification";
    }

    @Override
    protected Class getResponseType() {
        return HandleNotificationResponse.class;
    }
}
