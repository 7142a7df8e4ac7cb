/*
 * Runs each submitted Job on one background thread and hands its outcome back on the main thread.
 * submit queues the job on a single-thread executor that calls the inherited run, and the two
 * notify overrides repost listener callbacks through a main-looper Handler.
 */
package async;

import android.os.Handler;
import android.os.Looper;

import com.miui.euicc.core.internal.failures.FailureImpl;

import euicc.job.Job;
import euicc.job.JobRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundExecutor extends JobRunner {
    /**
     * Has one worker thread, so queued jobs run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void notifyFailure(final ResultListener listener, final FailureImpl failure) {
      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            listener.onFailure(failure);
         }
      });
    }

    @Override
    protected void notifySuccess(final ResultListener listener, final Object result) {
      mainHandler.post(new Runnable() {
         @Override
         public void run() {
            listener.onSuccess(result);
         }
      });
    }

    @Override
    public Future submit(final Job job, final ResultListener listener) {
      // The returned Future yields whatever run returns for this job.
      return executor.submit(new Callable() {
         @Override
         public Object call() {
            return BackgroundExecutor.this.run(job, listener);
         }
      });
    }
}
