package app.scheduler;

import kotlinx.coroutines.f0_2;

public final class RunnableTask extends SchedulerTask {
    public final Runnable block;

    public RunnableTask(Runnable runnable, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = runnable;
    }

    @Override
    public void run() {
        try {
            this.block.run();
        } finally {
            this.taskContext.release();
        }
    }

    @Override
    public String toString() {
        return "Task[" + f0_2.a(this.block) + '@' + f0_2.b(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
