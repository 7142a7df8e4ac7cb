/*
 * Pairs one profile-management operation flag with the address that notifications for that
 * operation are sent to.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

public class NotificationConfigurationInformation {
    /**
     * The four flags are single distinct bits, from 0x80 down to 0x10, so they can be combined
     * with bitwise OR. The constructor does not check the value it receives.
     */
    public static final byte NOTIFICATION_INSTALL = (byte) 0x80;
    public static final byte NOTIFICATION_ENABLE = (byte) 0x40;
    public static final byte NOTIFICATION_DISABLE = (byte) 0x20;
    public static final byte NOTIFICATION_DELETE = (byte) 0x10;

    private final byte profileManagementOperation;
    private final String notificationAddress;

    public NotificationConfigurationInformation(byte profileManagementOperation,
            String notificationAddress) {
        this.profileManagementOperation = profileManagementOperation;
        this.notificationAddress = notificationAddress;
    }

    public String getNotificationAddress() {
        return notificationAddress;
    }

    public byte getProfileManagementOperation() {
        return profileManagementOperation;
    }
}
