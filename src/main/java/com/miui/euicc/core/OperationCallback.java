/*
 * Generic callback: an operation reports a Failure through onFailure or a T through onResult.
 */
package com.miui.euicc.core;

import com.miui.euicc.core.failures.Failure;

public interface OperationCallback<T> {
    void onFailure(Failure failure);

    void onResult(T result);
}
