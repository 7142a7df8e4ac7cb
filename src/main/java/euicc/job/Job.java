/*
 * Base for jobs that JobRunner runs. Subclasses implement execute2, may override cleanup, and
 * report progress through an optional callback. ScaledProgressCallback maps a sub-task's 0 to 100
 * progress onto a slice of this job's range.
 */
package euicc.job;

import com.miui.euicc.core.internal.job.JobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Job<T> {

  private final static Logger log = LoggerFactory.getLogger(Job.class);

  private final ProgressCallback progressCallback;
  protected final int progressWeight;
  // The slot id that the subclasses read; callers pass it as the progress weight.
  protected final int slotId;

  protected Job(ProgressCallback progressCallback) {
    this.progressCallback = progressCallback;
    // The one-argument form uses weight 1, and slotId copies the field, so slotId is also 1.
    this.progressWeight = 1;
    this.slotId = progressWeight;
  }

  protected Job(ProgressCallback progressCallback, int progressWeight) {
    this.progressCallback = progressCallback;
    this.progressWeight = progressWeight;
    this.slotId = progressWeight;
  }

  /**
   * An empty hook; JobRunner calls it after execute2 on both success and failure.
   */
  protected void cleanup() {

  }

  public abstract T execute2() throws JobException;

  protected final void reportProgress(int progress) {
    ProgressCallback callback = progressCallback;
    // A null callback turns progress reports into no-ops.
    if (callback != null) {
      callback.onProgress(progress);
    }
  }

  public interface ProgressCallback {
    void onProgress(int progress);
  }

  /**
   * Because this is an inner class, its reports go to the callback of the enclosing job.
   */
  public class ScaledProgressCallback implements ProgressCallback {

    private final Logger log = LoggerFactory.getLogger(ScaledProgressCallback.class);

    private final String label;
    private final int start;
    private final int end;


    public ScaledProgressCallback(String label, int start, int end) {
      this.label = label;
      this.start = start;
      this.end = end;
    }

    @Override
    public void onProgress(int progress) {
      // Multiplies before dividing so integer division loses less. For example, start 20, end 60
      // and progress 50 give 20 + 50 * 40 / 100 = 40.
      int value = start + progress * (end - start) / 100;
      reportProgress(value);
    }
  }

}
