/*
 * Request body that sends one pending notification as raw bytes under the JSON name
 * pendingNotification. Unlike the other request models, it carries no transaction id.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpRequest;
import com.miui.euicc.core.internal.protocol.models.JsonSerializable;

public class HandleNotificationRequest extends JsonSerializable implements HttpRequest {
    private final byte[] pendingNotification;

    @JsonCreator
    public HandleNotificationRequest(@JsonProperty("pendingNotification")
                                     byte[] pendingNotification) {
        // The array is kept by reference, and the getter returns that same instance.
        this.pendingNotification = pendingNotification;
    }

    @JsonProperty("pendingNotification")
    public byte[] getPendingNotification() {
        return pendingNotification;
    }
}
