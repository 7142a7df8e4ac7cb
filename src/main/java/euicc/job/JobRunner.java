/*
 * Runs a job and delivers the outcome to an optional listener. Subclasses decide how submit
 * schedules the work and how notifySuccess and notifyFailure reach the listener.
 */
package euicc.job;

import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class JobRunner {

  private final static Logger log = LoggerFactory.getLogger(JobRunner.class);

  protected abstract void notifySuccess(ResultListener listener, Object result);

  protected abstract void notifyFailure(ResultListener listener, FailureImpl ack);

  public abstract Future submit(Job job, final ResultListener listener);

  protected final Object run(Job job, final ResultListener listener) {
    Object result;
    try {
      result = job.execute2();

      // cleanup runs on every path before the listener hears the outcome.
      job.cleanup();

      if (listener != null) {
        notifySuccess(listener, result);
      }
      return result;
    } catch (JobException e) {
      job.cleanup();
      // A JobException already carries its failure, which is passed on unchanged.
      FailureImpl failure = e.getFailure();
      log.error("run: JobException " + failure, e);
      if (listener != null) {
        notifyFailure(listener, failure);
      }
    } catch (Exception e) {
      job.cleanup();
      log.error("run: Exception ", e);
      if (listener != null) {
        // Any other exception becomes a generic failure of type 0 with source -1, code -1 and the
        // exception's message.
        FailureImpl  failure = new FailureImpl(0, -1, new GenericFailureDescriptionImpl(-1, e.getMessage()));
        notifyFailure(listener, failure);
      }
    }
    // Failures return null; the outcome goes to the listener instead.
    return null;
  }

  //Job, Failure, Success notifier
  public interface ResultListener<T> {
    void onSuccess(T result);
    void onFailure(FailureImpl failure);
  }
}
