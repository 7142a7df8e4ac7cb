/*
 * Request body for the initiate-authentication step. It carries the eUICC challenge, the eUICC
 * info bytes, the server address and an optional LPA version string, each stored as passed.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.miui.euicc.core.internal.protocol.models.HttpRequest;
import com.miui.euicc.core.internal.protocol.models.JsonSerializable;

public class InitiateAuthRequest extends JsonSerializable implements HttpRequest {
    private final byte[] euiccChallenge;
    private final byte[] euiccInfo1;
    /**
     * The Java name is serverAddress, but the JSON name in both the constructor and the getter is
     * smdpAddress. Any rename of the JSON name must change both places together.
     */
    private final String serverAddress;
    private final String lpaSvn;

    @JsonCreator
    public InitiateAuthRequest(@JsonProperty("euiccChallenge") byte[] euiccChallenge,
                               @JsonProperty("euiccInfo1") byte[] euiccInfo1,
                               @JsonProperty("smdpAddress") String serverAddress,
                               @JsonInclude(JsonInclude.Include.NON_EMPTY)
                               @JsonProperty("lpaSvn") String lpaSvn) {
        this.euiccChallenge = euiccChallenge;
        this.euiccInfo1 = euiccInfo1;
        this.serverAddress = serverAddress;
        this.lpaSvn = lpaSvn;
    }

    @JsonProperty("euiccChallenge")
    public byte[] getEuiccChallenge() {
        return euiccChallenge;
    }

    @JsonProperty("euiccInfo1")
    public byte[] getEuiccInfo1() {
        return euiccInfo1;
    }

    /**
     * NON_EMPTY leaves lpaSvn out of the written JSON when it is null or an empty string.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("lpaSvn")
    public String getLpaSvn() {
        return lpaSvn;
    }

    @JsonProperty("smdpAddress")
    public String getServerAddress() {
        return serverAddress;
    }
}
