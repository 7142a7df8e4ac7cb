/*
 * Runs one command against a card channel. execute2 opens the channel, sends the bytes from
 * buildCommand, checks the status word and hands the response data to parseResponse. Every failure
 * along the way becomes a JobException carrying a code and the subclass's failure source. Once the
 * command is built, it is zeroed however the call ends.
 */
package euicc.job;

import com.miui.euicc.core.common.apdu.exceptions.InitApduSessionException;
import com.miui.euicc.core.common.apdu.exceptions.InvalidResponseApduException;
import com.miui.euicc.core.common.apdu.exceptions.OpenChannelException;
import com.miui.euicc.core.common.apdu.exceptions.SendApduException;
import com.miui.euicc.core.internal.failures.EuiccFailureDescriptionImpl;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;

import euicc.apdu2.ApduResponse;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EuiccJob extends Job {

  private final static Logger log = LoggerFactory.getLogger(EuiccJob.class);

  private final LogicalChannel apduService;

  protected EuiccJob(LogicalChannel apduService, int progressWeight) {
    // No progress callback is passed, so reportProgress does nothing for these jobs; Job also
    // copies the weight into slotId.
    super(null, progressWeight);
    log.debug("EuiccJob(): apduService = [" + apduService + "]");
    this.apduService = apduService;
  }

  private void startApduService() throws JobException {
    log.trace("startApduService: ");
    Exception exception1 =  null;
    // This default text is kept only when NoSuchElementException is caught, since that branch sets
    // no text of its own.
    String errorDescription = "ISD-R is not present";
    int errorCode = -1;
    try {
      apduService.openChannel(progressWeight);
      // Returning here skips the failure path below.
      return;
    } catch (TimeoutException e) {
      exception1 = e;
      errorDescription= "Timeout when opening channel :: " + e.getMessage();
      errorCode = 12;
    } catch (InitApduSessionException e) {
      exception1 = e;
      errorDescription="Exception when initialize APDU session :: " + e.getMessage();
      errorCode = 10;
    } catch (OpenChannelException e) {
      exception1 = e;
      errorDescription="Error when opening channel :: " + e.getMessage();
      errorCode = 14;
    } catch (SecurityException e) {
      exception1 =e;
      errorDescription="Access Denied. Check the access rules or system privilege";
      errorCode = 11;
    } catch(NoSuchElementException e) {
      exception1 =e;
      errorCode = 20;
    }

    if (exception1 != null) {
      log.error("startApduService: error while starting apduService", exception1);
      // failWith always throws, so this method returns normally only after a successful open.
      failWith(errorCode, errorDescription, exception1);
    }
  }

  /**
   * Wraps the code and text in a generic failure of type 0 and throws it; this method never
   * returns.
   */
  private void failWith(int errorCode, String errorDescription, Throwable throwable) throws JobException{
    GenericFailureDescriptionImpl description = new GenericFailureDescriptionImpl(errorCode ,errorDescription);
    FailureImpl failure = new FailureImpl(0, getFailureSource(), description);
    throw new JobException(failure, throwable);
  }

  @Override
  public final Object execute2() throws JobException {

    log.debug("execute(): ");

    startApduService();

    byte[] command = buildCommand();

    try {

      log.debug("execute: Sending C-APDU {}", HexUtil.toHex(command));
      ApduResponse response = null;
      try {
        response = apduService.transmit(command);
      } catch (InvalidResponseApduException e) {
        log.error("execute: invalid R-APDU Invalid R-APDU", e);
        // failWith throws, so the null check below is reached only when transmit itself returns
        // null.
        failWith(30, "Invalid R-APDU", e);
      } catch (SendApduException e) {
        log.error("execute: invalid R-APDU " + e.getMessage(), e);
        failWith(13, e.getMessage(), e);
      }

      if (response == null) {
        log.error("execute: no R-APDU received");
        failWith(13, "no R-APDU received", null);
      }

      log.debug("execute: received R-APDU {}", response);
      int sw = response.getStatusWord();
      // Any status word below 0x9000 fails with an eUICC failure of type 1 that holds the word.
      // For example, 0x6A88 fails, while 0x9000 or 0x9100 passes.
      if (sw < 0x9000) {
        String message = "Unexpected status word " + HexUtil.intToHex(sw);
        EuiccFailureDescriptionImpl failureDescription = new EuiccFailureDescriptionImpl(sw, message, -1);
        FailureImpl failure = new FailureImpl(1, getFailureSource(), failureDescription);
        log.error("execute: {}", failure);
        throw new JobException(failure);
      }

      return parseResponse(response.getData());
    } finally {
      // Runs on success and on every failure after the command was built, so the command bytes do
      // not outlive the call.
      Arrays.fill(command, (byte) 0);
    }
  }

  protected abstract byte[] buildCommand();

  protected abstract int getFailureSource();

  protected abstract Object parseResponse(byte[] response);
}
