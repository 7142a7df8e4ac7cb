/*
 * Failure description with an int code and a message, plus named code constants. By prefix, the
 * eUICC codes fall between 0 and 31, covering access, connection, channel, ISD-R and response
 * data. The server codes fall between 1000 and 1013.
 */
package com.miui.euicc.core.failures;

public interface GenericFailureDescription extends Failure.Description {
    public static final int CODE_EUICC_ACCESS_DENIED = 11;
    public static final int CODE_EUICC_ACCESS_UNAVAILABLE = 10;
    public static final int CODE_EUICC_COMM_FAILURE = 13;
    public static final int CODE_EUICC_CONN_TIMEOUT = 12;
    public static final int CODE_EUICC_GENERIC = 0;
    public static final int CODE_EUICC_INVALID_RAPDU = 30;
    public static final int CODE_EUICC_ISDR_UNAVAILABLE = 20;
    public static final int CODE_EUICC_OPEN_CHANNEL_FAILURE = 14;
    public static final int CODE_EUICC_UNEXPECTED_DATA = 31;
    /**
     * CODE_GENERIC is -1, outside both ranges, while CODE_EUICC_GENERIC is 0 and
     * CODE_SERVER_GENERIC is 1000.
     */
    public static final int CODE_GENERIC = -1;
    public static final int CODE_SERVER_COMM_FAILURE = 1010;
    public static final int CODE_SERVER_EVENT_LIST_EMPTY = 1001;
    public static final int CODE_SERVER_GENERIC = 1000;
    public static final int CODE_SERVER_INVALID_BASE_URL = 1012;
    public static final int CODE_SERVER_INVALID_RESPONSE = 1011;
    public static final int CODE_SERVER_NO_EVENT_ENTRIES = 1013;

    int getCode();

    @Override
    String getMessage();
}
