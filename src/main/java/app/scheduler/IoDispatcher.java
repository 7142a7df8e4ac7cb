package app.scheduler;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

import kotlin.ranges.RangesKt;

/**
 * Singleton dispatcher that forwards each block to DefaultDispatcher limited to a fixed
 * parallelism, including blocks given to execute, which go through with an empty context. It
 * serves as its own executor and refuses close() with an IllegalStateException.
 */
public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor {
    public static final IoDispatcher instance = new IoDispatcher();

    /**
     * Parallelism comes from the kotlinx.coroutines.io.parallelism system property, defaulting to
     * the larger of 64 and the processor count and bounded to 1..Integer.MAX_VALUE: 8 processors
     * give 64 and 128 give 128. At or above MAX_POOL_SIZE, DefaultDispatcher returns itself
     * unwrapped.
     */
    private static final CoroutineDispatcher dispatcher = DefaultDispatcher.instance.limitedParallelism(
            SystemPropsKt.systemProp("kotlinx.coroutines.io.parallelism", RangesKt.coerceAtLeast(64, SystemPropsKt.getAVAILABLE_PROCESSORS()),
                    1, Integer.MAX_VALUE)
    );

    private IoDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        dispatcher.dispatch(context, block);
    }

    @Override
    public Executor getExecutor() {
        return this;
    }

    @Override
    public void close() {
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
    }

    @Override
    public void execute(Runnable command) {
        dispatch(EmptyCoroutineContext.INSTANCE, command);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
