/*
 * Routes main-thread posts, disk-IO work and main-thread checks to a replaceable androidx
 * TaskExecutor, which starts as a DefaultTaskExecutor. A lazily created singleton holds the
 * delegate. The two static Executor wrappers call getInstance() on every execute, so they use
 * whichever delegate is set at that moment.
 */
package app.executor;

import androidx.arch.core.executor.DefaultTaskExecutor;

import java.util.concurrent.Executor;

public class TaskExecutor extends androidx.arch.core.executor.TaskExecutor {

  /**
   * Volatile so the unsynchronized fast-path read in getInstance sees a fully constructed
   * instance.
   */
  private static volatile TaskExecutor sInstance;

  private static final Executor mMainThreadExecutor = new Executor() {
    @Override
    public void execute(Runnable command) {
      getInstance().postToMainThread(command);
    }
  };

  private static final Executor mDiskIoExecutor = new Executor() {
    @Override
    public void execute(Runnable command) {
      getInstance().executeOnDiskIO(command);
    }
  };

  private androidx.arch.core.executor.TaskExecutor
      mDefaultTaskExecutor = new DefaultTaskExecutor();

  private androidx.arch.core.executor.TaskExecutor mDelegate = mDefaultTaskExecutor;

  private TaskExecutor() {

  }

  /**
   * Returns instance of the task executor.
   *
   * @return instance of the TaskExecutor.
   */
  public static TaskExecutor getInstance() {
    if (sInstance != null) {
      return sInstance;
    }

    // Double-checked locking: the second null check stops two threads that both missed the fast
    // path from each creating an instance.
    synchronized (TaskExecutor.class) {
      if (sInstance == null) {
        sInstance = new TaskExecutor();
      }
    }
    return sInstance;
  }

  /**
   * Sets a delegate to handle task execution requests.
   *
   * @param taskExecutor The task executor to handle tasks; null restores the default one.
   */
  public void setDelegate(androidx.arch.core.executor.TaskExecutor taskExecutor) {
    mDelegate = taskExecutor == null ? mDefaultTaskExecutor : taskExecutor;
  }

  @Override
  public void executeOnDiskIO(Runnable runnable) {
    mDelegate.executeOnDiskIO(runnable);
  }

  @Override
  public boolean isMainThread() {
    return mDelegate.isMainThread();
  }

  @Override
  public void postToMainThread(Runnable runnable) {
    mDelegate.postToMainThread(runnable);
  }
}
