/*
 * Abstract base for authenticate-client responses that carry a list of event entries instead of
 * profile data. Subclasses supply the list, and isSmDpResponse is fixed to false here.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

import java.util.List;

public abstract class AuthClientDsResponse extends AuthClientResponse {
    @JsonCreator
    public AuthClientDsResponse(@JsonProperty("header") ResponseHeader header,
                                @JsonProperty("transactionId") String transactionId) {
        super(header, transactionId);
    }

    public abstract List<EventEntry> getEventEntries();

    @Override
    public boolean isSmDpResponse() {
        return false;
    }
}
