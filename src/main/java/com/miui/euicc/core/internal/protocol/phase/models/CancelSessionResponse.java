/*
 * Response to a cancel-session request that holds only the response header. Its @JsonCreator
 * constructor is protected, so instances come from Jackson, subclasses or this package.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpResponse;
import com.miui.euicc.core.internal.protocol.models.ResponseHeader;

public class CancelSessionResponse extends HttpResponse {

    @JsonCreator
    protected CancelSessionResponse(@JsonProperty("header") ResponseHeader header) {
        super(header);
    }

}
