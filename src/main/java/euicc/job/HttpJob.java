/*
 * Sends a request body to the path chosen by the subclass through HttpService, and forwards
 * transfer progress through reportProgress. When a response is expected, it deserialises the JSON
 * into the subclass's response type and accepts it only if the header reports an executed status.
 * Transport errors, invalid bodies and failed statuses each become a JobException with a generic
 * or server failure. When no response is expected, a successful send returns null.
 */
package euicc.job;

import com.miui.euicc.core.common.http.UnexpectedResultCodeException;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.ServerFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.models.HttpResponse;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;
import com.miui.euicc.core.internal.utils.JsonUtil;

import http.HttpService;

import java.io.IOException;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpJob extends Job {

  private final static Logger log = LoggerFactory.getLogger(HttpJob.class);

  private final HttpService httpService;
  private final String requestBody;
  private final boolean responseExpected;

  protected HttpJob(HttpService httpService, String input, boolean responseExpected, ProgressCallback progressCallback) {
    super(progressCallback);
    log.debug("HttpJob(): httpService = [" + httpService + "], input = [" + input + "], responseExpected = [" + responseExpected + "], progressionCallback = [" + progressCallback + "]");
    this.httpService = httpService;
    this.requestBody = input;
    this.responseExpected = responseExpected;
  }

  protected abstract int getFailureSource();

  protected abstract String getRequestPath();

  protected abstract Class getResponseType();

  private HttpResponse parseResponse(String json) {
    // A null, empty or unwanted body gives null, which execute2 treats as invalid only when a
    // response is expected.
    if(responseExpected && json != null && !json.isEmpty()) {
      return (HttpResponse) JsonUtil.deserialize(json, getResponseType());
    }
    return null;
  }

  private void failWith(int errorCode, String errorDescription, Throwable throwable) throws JobException{
    GenericFailureDescriptionImpl description = new GenericFailureDescriptionImpl(errorCode ,errorDescription);
    FailureImpl failure = new FailureImpl(0, getFailureSource(), description);
    throw new JobException(failure, throwable);
  }

  private void failWithServerError(int httpErrorCode, String functionExecutionStatus, String reasonCode, String subjectCode, String subjectIdentifier, String errorDescription, Throwable throwable) throws JobException {
    ServerFailureDescriptionImpl description = new ServerFailureDescriptionImpl(httpErrorCode, functionExecutionStatus, reasonCode, subjectCode, subjectIdentifier, errorDescription);
    // Type 2 marks server failures, as opposed to type 0 in failWith.
    FailureImpl failure = new FailureImpl(2, getFailureSource(), description);
    throw new JobException(failure, throwable);
  }

  @Override
  public final HttpResponse execute2() throws JobException {
    log.debug("execute():");

    try {
      String input = requestBody;

      // Both headers are set again each time execute2 runs, before the transmit.
      httpService.setCredentials("X-Admin-Protocol", "gsma/rsp/v2.5.0");
      httpService.setCredentials("User-Agent", "gsma-rsp-lpad");

      log.debug("execute:{}, HTTP Request Body = {}", getRequestPath(), input);
      // The listener relays raw transfer progress to this job's callback, if there is one.
      String json = httpService.transmit(getRequestPath(), input, new HttpService.ProgressListener() {
        @Override
        public void onProgress(int progress) {
          reportProgress(progress);
        }
      });
      log.debug("execute: HTTP Response Body = {}", json);

      HttpResponse response = parseResponse(json);

      if (responseExpected) {
        // A missing body, header or status each fails with 1011. Because failWith throws, the
        // lines below never see a null.
        if(response == null || response.getHeader() == null || response.getHeader().getExecutionStatus() == null) {
          log.error("execute: invalid response");
          failWith(1011, "invalid response", null);
        }

        log.debug("execute: execution status = {}", response.getHeader().getExecutionStatus().toJsonString());

        String status = response.getHeader().getExecutionStatus().getStatus();
        // Empty strings are reported when the status has no data block.
        String reasonCode = "";
        String subjectCode = "";
        String subjectIdentifier = "";
        String message = "";

        ResponseHeader.FunctionExecutionStatus.StatusCodeData statusCodeData = response.getHeader().getExecutionStatus().getData();
        if (statusCodeData != null) {
          subjectCode =  statusCodeData.getSubjectCode();
          reasonCode = statusCodeData.getReasonCode();
          subjectIdentifier = statusCodeData.getSubjectIdentifier();
          message = statusCodeData.getMessage();
        }

        // Only the two executed statuses pass. Failed and any unknown status become a server
        // failure recorded with HTTP code 200, because the HTTP exchange itself succeeded.
        switch(status) {
          case "Executed-Success":
            // no break;
          case "Executed-WithWarning": {
            // On success and success with warning we just log
            log.info("execute: {}", status);
          } break;
          case "Failed":
            // no break;
          default: {
            log.error("execute: function execution: {}; Reason Code: {}; Subject Code: {}; Subject Id: {}; message: {}", status, reasonCode, subjectCode, subjectIdentifier, message);
            failWithServerError(200, status, reasonCode, subjectCode, subjectIdentifier, message, null);
          } break;
        }
      }

      return response;

    } catch(UnexpectedResultCodeException e) {
      log.error("execute: unexpected response code " + e.getCode(), e);
      // The HTTP code from the exception is kept as the server failure code, with no status
      // fields.
      failWithServerError(e.getCode(), null, null, null, null, "Unexpected error code: " + e.getCode(), e);
    } catch(UnknownHostException e) {
      log.error("execute: UnknownHostException ", e);
      // This catch must come before the IOException one because UnknownHostException is a subclass
      // of it; in the reverse order the code would not compile.
      failWith(1010, "Communication failure because of unknown host", e);
    } catch(IOException e) {
      log.error("execute: IOException ", e);
      failWith(1010, "Communication failure", e);
    } catch(IllegalArgumentException e) {
      log.error("execute: IllegalArgumentException ", e);
      // Argument errors raised during the exchange get the same code and text as I/O failures.
      failWith(1010, "Communication failure", e);

    }
    // The compiler cannot tell that every catch above throws through failWith, so a return is
    // still needed.
    return null;
  }

}
