/*
 * Generic, immutable Failure holding a type, an origin and a description. The type parameter
 * narrows the description's type, and toString renders the whole object through
 * JsonUtil.serialize.
 */
package com.miui.euicc.core.internal.failures;

import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.utils.JsonUtil;

import java.io.Serializable;

public class FailureImpl<T extends Failure.Description> implements Failure, Serializable {
    private final T description;
    private final int origin;
    private final int type;

    /**
     * Arguments come as type, origin, then description; the first two are both int, so swapping
     * them still compiles.
     */
    public FailureImpl(int type, int origin, T description) {
        this.type = type;
        this.origin = origin;
        this.description = description;
    }

    @Override
    public T getDescription() {
        return this.description;
    }

    @Override
    public int getOrigin() {
        return this.origin;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return JsonUtil.serialize(this);
    }
}
