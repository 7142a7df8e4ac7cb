/*
 * Plain holder that implements NotificationMetadata by returning each constructor argument
 * unchanged.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

public class NotificationMetadataImpl implements NotificationMetadata {
    private final int seqNumber;
    private final byte profileManagementOperation;
    private final String notificationAddress;
    private final byte[] iccid;

    /**
     * The operation byte is stored as given and is not checked against the interface's
     * NOTIFICATION_EVENT constants. The ICCID array is kept by reference, so getIccid returns the
     * caller's own array.
     */
    public NotificationMetadataImpl(int seqNumber,
            byte profileManagementOperation, String notificationAddress, byte[] iccid) {
        this.seqNumber = seqNumber;
        this.profileManagementOperation = profileManagementOperation;
        this.notificationAddress = notificationAddress;
        this.iccid = iccid;
    }

    @Override
    public byte[] getIccid() {
        return iccid;
    }

    @Override
    public String getNotificationAddress() {
        return notificationAddress;
    }

    @Override
    public byte getProfileManagementOperation() {
        return profileManagementOperation;
    }

    @Override
    public int getSeqNumber() {
        return seqNumber;
    }
}
