/*
 * Keeps a raw notification blob and parses metadata on demand: getMetadata takes the child tagged
 * 48943, indexes that node's children by tag and builds NotificationMetadataImpl from tags 128,
 * 129, 12 and 90. Nothing is cached, so every call parses again. Subclasses supply only getType.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import util.TlvNode;
import util.TlvStringCodec;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PendingNotificationImpl implements PendingNotification {
    private static final Logger LOGGER = LoggerFactory.getLogger(PendingNotificationImpl.class);
    private byte[] pendingNotification;

    PendingNotificationImpl(byte[] pendingNotification) {
        this.pendingNotification = pendingNotification;
    }

    private int getInt(TlvNode tlvNode) {
        if (tlvNode == null) {
            return 0;
        }
        // BigInteger reads the value as signed big-endian, so a single byte 0x80 gives -128;
        // intValue keeps the low 32 bits. A missing node gives 0.
        return new BigInteger(tlvNode.getValue()).intValue();
    }

    private byte getNotificationEvent(TlvNode tlvNode) {
        if (tlvNode != null) {
            byte[] value = tlvNode.getValue();
            // Uses the second value byte and skips the first; a value shorter than two bytes
            // throws ArrayIndexOutOfBoundsException. A missing node gives 0.
            return value[1];
        }
        return (byte) 0;
    }

    private NotificationMetadata parseNotificationMetadata(TlvNode tlvNode) {
        Map hashMap = new HashMap();
        // A repeated tag overwrites the earlier child in the map, so the last one wins.
        for (TlvNode child : (List<TlvNode>) tlvNode.getChildren()) {
            hashMap.put(Integer.valueOf(child.getTag()), child);
        }
        // A tag absent from the map yields null, which the two helpers turn into 0.
        return new NotificationMetadataImpl(getInt((TlvNode) hashMap.get(128)), getNotificationEvent((TlvNode) hashMap.get(129)), TlvStringCodec.getString((TlvNode) hashMap.get(12)), TlvStringCodec.getBytes((TlvNode) hashMap.get(90)));
    }

    @Override // com.miui.euicc.core.internal.protocol.phase.models.PendingNotification
    public NotificationMetadata getMetadata() {
        TlvNode metadataNode = new TlvNode(this.pendingNotification).getChild(48943);
        NotificationMetadata parseNotificationMetadata = parseNotificationMetadata(metadataNode);
        LOGGER.trace("parseProfileNotifications: notificationMetadata added {}", parseNotificationMetadata);
        return parseNotificationMetadata;
    }

    @Override // com.miui.euicc.core.internal.protocol.phase.models.PendingNotification
    public byte[] getPendingNotification() {
        return this.pendingNotification;
    }
}
