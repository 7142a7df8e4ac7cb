/*
 * Response to a notification upload that holds only the header. The protected @JsonCreator
 * constructor means instances come from Jackson, subclasses or this package.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpResponse;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public class HandleNotificationResponse extends HttpResponse {
    @JsonCreator
    protected HandleNotificationResponse(@JsonProperty("header") ResponseHeader header) {
        super(header);
    }
}
