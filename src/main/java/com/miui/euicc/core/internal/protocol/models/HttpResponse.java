/*
 * Base for JSON server responses. It holds the response header, which Jackson reads and writes
 * under the header key; subclasses pass that header up through the protected creator.
 */
package com.miui.euicc.core.internal.protocol.models;

import static com.miui.euicc.core.internal.protocol.models.ModelConstants.HEADER;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class HttpResponse extends JsonSerializable {
    private final ResponseHeader header;

    @JsonCreator
    protected HttpResponse(
            @JsonProperty(HEADER) ResponseHeader header) {
        this.header = header;
    }

    @JsonProperty(HEADER)
    public ResponseHeader getHeader() {
        return header;
    }
}
