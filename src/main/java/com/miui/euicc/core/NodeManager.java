/*
 * Declares NodeManager and a nested NodeCallback, both empty types with no methods.
 */
package com.miui.euicc.core;

public interface NodeManager {
    public interface NodeCallback {}
}
