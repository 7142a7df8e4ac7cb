package com.miui.euicc.core;

/**
 * One entry of the eUICC's pending notification list (ListNotification, BF28): its sequence
 * number, profile operation, notification address and profile ICCID.
 */
public class NotificationInfo {
    private final int seqNumber;
    private final byte operation;
    private final String notificationAddress;
    private final String iccid;

    public NotificationInfo(int seqNumber, byte operation, String notificationAddress, String iccid) {
        this.seqNumber = seqNumber;
        this.operation = operation;
        this.notificationAddress = notificationAddress;
        this.iccid = iccid;
    }

    public int getSeqNumber() {
        return seqNumber;
    }
}
