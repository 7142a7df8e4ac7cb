package app.scheduler;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Coroutine dispatcher backed by its own CoroutineScheduler, built in the constructor from the
 * given pool sizes, idle keep-alive in nanoseconds and name. dispatch ignores the context and
 * sends every block as non-blocking work without tail dispatch, enqueue lets the caller choose
 * both, and getExecutor exposes the scheduler itself.
 */
public abstract class BaseSchedulerDispatcher extends ExecutorCoroutineDispatcher {
    private final int corePoolSize;
    private final long idleWorkerKeepAliveNs;
    private final int maxPoolSize;
    private CoroutineScheduler scheduler;
    private final String schedulerName;

    public BaseSchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
        this.schedulerName = schedulerName;
        // Must come after the four assignments, because createScheduler reads those fields; called
        // earlier it would see zeros and a null name.
        this.scheduler = createScheduler();
    }

    private final CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable command) {
        scheduler.dispatch(command, TasksKt.NonBlockingContext, false);
    }

    public final void enqueue(Runnable block, TaskContext taskContext, boolean tailDispatch) {
        scheduler.dispatch(block, taskContext, tailDispatch);
    }

    @Override
    public Executor getExecutor() {
        return scheduler;
    }
}
