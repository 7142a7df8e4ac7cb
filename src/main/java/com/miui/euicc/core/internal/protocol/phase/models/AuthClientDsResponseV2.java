/*
 * Concrete event-entry response that Jackson builds when AuthClientResponseDeserializer sees an
 * eventEntries field. The list is stored as given and returned unchanged by getEventEntries.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

import java.util.List;

public class AuthClientDsResponseV2 extends AuthClientDsResponse {

    private final List<EventEntry> eventEntries;

    @JsonCreator
    public AuthClientDsResponseV2(@JsonProperty("header") ResponseHeader header,
                                  @JsonProperty("transactionId") String transactionId,
                                  @JsonProperty("eventEntries") List<EventEntry> eventEntries) {
        super(header, transactionId);
        this.eventEntries = eventEntries;
    }

    @Override
    @JsonProperty("eventEntries")
    public List<EventEntry> getEventEntries() {
        return eventEntries;
    }

    /**
     * Returns false, as the parent does, so the DP-only getters of AuthClientDpResponse never
     * apply to this type.
     */
    @Override
    public boolean isSmDpResponse() {
        return false;
    }
}
