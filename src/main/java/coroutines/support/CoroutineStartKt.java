package coroutines.support;

import coroutines.values.FailureBox;
import coroutines.values.UnitValue;

import euicc.function.l_2;
import euicc.function.p_2;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class CoroutineStartKt {
    /**
     * The exception is first delivered to completion as a failed Result, then rethrown so the
     * starter also sees it.
     */
    private static final void resumeWithException(Continuation completion, Throwable e) {
        Result.Companion companion = Result.Companion;
        completion.resumeWith(Result.constructor_impl(FailureBox.createFailure(e)));
        // sneakyThrow never returns; the throw keyword only satisfies the compiler.
        throw CoroutineStartKt.<RuntimeException>sneakyThrow(e);
    }

    public static final void startCoroutine(l_2 block, Continuation completion) {
        // Any throwable from creating or starting the coroutine goes to resumeWithException.
        try {
            kotlinx.coroutines.internal.j_2.c(
                    IntrinsicsKt.intercepted(
                            IntrinsicsKt.createCoroutineUnintercepted(block, completion)
                    ),
                    Result.constructor_impl(UnitValue.INSTANCE),
                    null,
                    2,
                    null
            );
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void startCoroutineCancellable(p_2 block, Object receiver, Continuation completion, l_2 onCancellation) {
        try {
            kotlinx.coroutines.internal.j_2.b(
                    IntrinsicsKt.intercepted(
                            IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion)
                    ),
                    Result.constructor_impl(UnitValue.INSTANCE),
                    onCancellation
            );
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static final void resumeCoroutine(Continuation continuation, Continuation completion) {
        try {
            kotlinx.coroutines.internal.j_2.c(
                    IntrinsicsKt.intercepted(continuation),
                    Result.constructor_impl(UnitValue.INSTANCE),
                    null,
                    2,
                    null
            );
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineCancellableDefault(p_2 block, Object receiver, Continuation completion, l_2 function1, int mask, Object handler) {
        // Bit 4 of mask means the caller left onCancellation at its default, which is null. The
        // handler argument is unused.
        if ((mask & 4) != 0) {
            function1 = null;
        }
        startCoroutineCancellable(block, receiver, completion, function1);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked exceptions pass through without being declared.
        throw (T) thrown;
    }
}
