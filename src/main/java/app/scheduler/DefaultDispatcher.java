package app.scheduler;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.o_2;

final class DefaultDispatcher extends CoroutineDispatcher {
    public static final DefaultDispatcher instance = new DefaultDispatcher();

    private DefaultDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // The coroutine context is ignored. Every block is queued on the shared scheduler under
        // IO_CONTEXT, without tail dispatch.
        SharedScheduler.INSTANCE.enqueue(block, SchedulerConfig.IO_CONTEXT, false);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        o_2.a(parallelism);
        // At or above MAX_PARALLELISM a limit would change nothing, so this dispatcher is returned
        // instead of a wrapper.
        if (parallelism >= SchedulerConfig.MAX_PARALLELISM) {
            return this;
        }
        return super.limitedParallelism(parallelism);
    }
}
