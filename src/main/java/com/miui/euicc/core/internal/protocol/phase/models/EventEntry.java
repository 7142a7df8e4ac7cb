/*
 * One event entry from an event-list response: an event id and the address of the server to
 * contact for it.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.JsonSerializable;

/**
 * Unknown JSON fields are skipped, so extra fields in one entry do not make the whole list fail to
 * deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class EventEntry extends JsonSerializable {
    private final String eventId;
    private final String rspServerAddress;

    public EventEntry(@JsonProperty("eventId") String eventId,
                      @JsonProperty("rspServerAddress") String rspServerAddress) {
        this.eventId = eventId;
        this.rspServerAddress = rspServerAddress;
    }

    @JsonProperty("eventId")
    public String getEventId() {
        return eventId;
    }

    @JsonProperty("rspServerAddress")
    public String getRspServerAddress() {
        return rspServerAddress;
    }
}
