/*
 * Contract for a stored notification: its raw bytes, parsed metadata and a type label.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

public interface PendingNotification {
    NotificationMetadata getMetadata();

    byte[] getPendingNotification();

    String getType();
}
