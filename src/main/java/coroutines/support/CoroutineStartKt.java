/*
 * Starts or resumes coroutines in a way that can be cancelled. Each path builds or takes a
 * continuation, lets the context's interceptor wrap it, and resumes it with Unit through
 * resumeCancellableWith. A throwable raised during that startup is handed to the completion as a
 * failed Result and then rethrown, even when it is a checked exception.
 */
package coroutines.support;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineStartKt {
    private static final void resumeWithException(Continuation completion, Throwable e) {
        Result.Companion companion = Result.Companion;
        // The completion first receives the failure so that its waiters see the error. The same
        // throwable is then rethrown to the caller.
        completion.resumeWith(ResultKt.createFailure(e));
        // sneakyThrow never returns normally. The throw keyword here only tells Java this method
        // ends by throwing.
        throw CoroutineStartKt.<RuntimeException>sneakyThrow(e);
    }

    public static final void startCoroutine(Function1 block, Continuation completion) {
        try {
            // Builds a continuation that runs block and then completes into completion, and wraps
            // it with the context's interceptor. It starts the continuation with Unit and no
            // cancellation handler.
            DispatchedContinuationKt.resumeCancellableWith(
                    IntrinsicsKt.intercepted(
                            IntrinsicsKt.createCoroutineUnintercepted(block, completion)
                    ),
                    Unit.INSTANCE,
                    null
            );
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineCancellable(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            // Same as startCoroutine, but block also takes receiver, and onCancellation is passed
            // on to resumeCancellableWith.
            DispatchedContinuationKt.resumeCancellableWith(
                    IntrinsicsKt.intercepted(
                            IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)
                    ),
                    Unit.INSTANCE,
                    onCancellation
            );
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void resumeCoroutine(Continuation continuation, Continuation completion) {
        try {
            // An existing continuation is intercepted and resumed with Unit. Failures go to the
            // separate completion passed in.
            DispatchedContinuationKt.resumeCancellableWith(
                    IntrinsicsKt.intercepted(continuation),
                    Unit.INSTANCE,
                    null
            );
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineCancellableDefault(Function2 block, Object receiver, Continuation completion, Function1 function1, int mask, Object handler) {
        // Bit value 4 in mask drops the given cancellation handler. For example, a mask of 4 or 6
        // passes null, while 3 keeps function1.
        if ((mask & 4) != 0) {
            function1 = null;
        }
        startCoroutineCancellable(block, receiver, completion, function1);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because generics are erased, the cast to T is not checked, so a checked exception leaves
        // without being declared.
        throw (T) thrown;
    }
}
