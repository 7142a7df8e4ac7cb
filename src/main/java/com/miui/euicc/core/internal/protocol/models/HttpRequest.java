/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package com.miui.euicc.core.internal.protocol.models;

public interface HttpRequest {
}
