package app.ixroria;

import ch.qos.logback.classic.b_2;

public class ContextHolderImpl implements ContextHolder {
    private b_2 context;

    public ContextHolderImpl(b_2 context) {
        this.context = context;
    }

    @Override
    public b_2 getContext() {
        // Delegates to getStoredContext, so both getters return the same stored reference, null
        // included.
        return getStoredContext();
    }

    public b_2 getStoredContext() {
        return context;
    }
}
