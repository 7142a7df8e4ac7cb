/*
 * Holds a transaction ID, a server address and the eUICC and server challenges as plain final
 * fields. Unlike the JSON models, it has no Jackson annotations and does not extend
 * JsonSerializable. The challenge arrays are stored and returned without copying.
 */
package com.miui.euicc.core.internal.protocol.models;

public class ServerSigned1 {
    private final String transactionId;
    private final byte[] euiccChallenge;
    private final String serverAddress;
    private final byte[] serverChallenge;

    public ServerSigned1(
            String transactionId,
            byte[] euiccChallenge,
            String serverAddress,
            byte[] serverChallenge) {
        this.transactionId = transactionId;
        this.euiccChallenge = euiccChallenge;
        this.serverAddress = serverAddress;
        this.serverChallenge = serverChallenge;
    }

    public byte[] getEuiccChallenge() {
        return euiccChallenge;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public byte[] getServerChallenge() {
        return serverChallenge;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
