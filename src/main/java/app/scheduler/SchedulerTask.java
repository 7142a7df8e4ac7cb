/*
 * Base for scheduler tasks, carrying the submission time and the task context that run()
 * implementations use; the no-argument constructor gives time 0 and NonBlockingContext.
 */
package app.scheduler;

import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

public abstract class SchedulerTask implements Runnable {
    public long submissionTime;
    public TaskContext taskContext;

    public SchedulerTask(long submissionTime, TaskContext context) {
        this.submissionTime = submissionTime;
        this.taskContext = context;
    }

    public SchedulerTask() {
        this(0, TasksKt.NonBlockingContext);
    }
}
