/*
 * Read-only view of a stored notification: its sequence number, operation, target address and
 * ICCID, plus four event byte constants for the operation.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

public interface NotificationMetadata {
    byte NOTIFICATION_EVENT_INSTALL = 0x70;
    byte NOTIFICATION_EVENT_ENABLE = (byte) 0xB0;
    byte NOTIFICATION_EVENT_DISABLE = (byte) 0xD0;
    byte NOTIFICATION_EVENT_DELETE = (byte) 0xE0;

    byte[] getIccid();

    String getNotificationAddress();

    byte getProfileManagementOperation();

    int getSeqNumber();
}
