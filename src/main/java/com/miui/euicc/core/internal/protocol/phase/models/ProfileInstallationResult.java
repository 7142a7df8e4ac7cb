/*
 * Pending notification variant that reuses the shared TLV metadata parsing and reports its own
 * class as its type.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

public class ProfileInstallationResult extends PendingNotificationImpl {
     public ProfileInstallationResult(byte[] pendingNotification) {
         super(pendingNotification);
     }

     @Override // com.miui.euicc.core.internal.protocol.phase.models.PendingNotification
     public String getType() {
         return ProfileInstallationResult.class.toString();
     }
}
