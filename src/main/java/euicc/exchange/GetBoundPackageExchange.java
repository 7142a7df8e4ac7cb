package euicc.exchange;

import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppRequest;
import com.miui.euicc.core.internal.protocol.phase.models.DownloadBppResponse;

import euicc.job.HttpJob;
import http.HttpService;

/**
 * ES9+ GetBoundProfilePackage: sends the PrepareDownload response and returns the bound profile
 * package.
 */
public class GetBoundPackageExchange extends HttpJob {
    public GetBoundPackageExchange(HttpService httpService, DownloadBppRequest request, ProgressCallback progressCallback) {
        super(httpService, request.toJsonString(), true, progressCallback);
    }

    @Override
    protected int getFailureSource() {
        return 2500;
    }

    @Override
    protected String getRequestPath() {
        return "/gsma/rsp2/es9plus/getBoundProfilePackage";
    }

    @Override
    protected Class getResponseType() {
        return DownloadBppResponse.class;
    }
}
