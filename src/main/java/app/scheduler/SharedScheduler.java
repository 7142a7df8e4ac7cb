package app.scheduler;

import kotlinx.coroutines.scheduling.TasksKt;

/**
 * The process-wide scheduler that DefaultDispatcher queues on (kotlinx's DefaultScheduler).
 */
final class SharedScheduler extends BaseSchedulerDispatcher {
    static final SharedScheduler INSTANCE = new SharedScheduler();

    private SharedScheduler() {
        super(TasksKt.CORE_POOL_SIZE, TasksKt.MAX_POOL_SIZE, TasksKt.IDLE_WORKER_KEEP_ALIVE_NS, TasksKt.DEFAULT_SCHEDULER_NAME);
    }

    @Override
    public void close() {
        // Shared by every DefaultDispatcher user, so it is never shut down.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }
}
