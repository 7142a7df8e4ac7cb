package io;

import kotlin.ExceptionsKt;

import java.io.Closeable;
import java.io.IOException;

public abstract class IoUtils {
    /**
     * Closes the given object. Without a pending exception, a failure while closing
     * is thrown; otherwise it is added to the pending exception as suppressed.
     *
     * @param value The object to be closed, or null in which case no action is performed.
     * @param cause The exception already being thrown, or null.
     */
    public static final void closeAndSuppress(Closeable value, Throwable cause) throws IOException {
       if(value == null) {
          return;
       }
       if(cause == null) {
          value.close();
          return;
       }
       // Any Throwable from close, even an Error, is attached to cause instead of thrown, so cause
       // remains the exception that propagates.
       try {
          value.close();
       } catch (Throwable closeFailure) {
          ExceptionsKt.addSuppressed(cause, closeFailure);
       }
    }
}
