/*
 * Pending notification variant that adds nothing to the shared TLV parsing and reports its own
 * class as its type.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

public class OtherSignedNotification extends PendingNotificationImpl {
    public OtherSignedNotification(byte[] pendingNotification) {
        super(pendingNotification);
    }

    @Override // com.miui.euicc.core.internal.protocol.phase.models.PendingNotification
    public String getType() {
        return OtherSignedNotification.class.toString();
    }
}
