/*
 * Holds the string keys shared by the JSON model classes, such as HttpResponse, PrepareDownload
 * and ResponseHeader. Those classes pass the keys to @JsonProperty on both creator parameters and
 * getters, so a single constant fixes the key for reading and writing alike. The class is final
 * with a private constructor, so it is never instantiated. The last few entries hold status
 * strings rather than keys.
 */
package com.miui.euicc.core.internal.protocol.models;

public final class ModelConstants {
    private ModelConstants() {}

    /**
     * Values are exact, case-sensitive JSON key names. Changing a value changes the key on the
     * wire for every class that uses the constant, while renaming a constant changes nothing on
     * the wire.
     */
    public static final String BOUND_PROFILE_PACKAGE = "boundProfilePackage";
    public static final String CERT_FORMAT_TOBE_USED = "certFormatTobeUsed";
    public static final String CURVE_TOBE_USED = "curveTobeUsed";
    public static final String DP_SIGNED_1 = "dpSigned1";
    public static final String EUICC_CHALLENGE = "euiccChallenge";
    public static final String EUICC_CIP_PKID_TO_BE_USED = "euiccCiPKIdToBeUsed";
    public static final String EUICC_INFO_1 = "euiccInfo1";
    public static final String EUICC_SIGNED_2 = "euiccSigned2";
    public static final String EUICC_SIGNATURE_2 = "euiccSignature2";
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_ENTRIES = "eventEntries";
    /**
     * HEADER is the key under which HttpResponse reads and writes its ResponseHeader.
     */
    public static final String HEADER = "header";
    public static final String ICCID = "iccid";
    public static final String ICON = "icon";
    public static final String ICON_TYPE = "iconType";
    public static final String LPA_SVN = "lpaSvn";
    public static final String MESSAGE = "message";
    public static final String OTHER_CERTIFICATES_CHAIN = "otherCertsInChain";
    public static final String PREPARE_DOWNLOAD_RESPONSE = "prepareDownloadResponse";
    public static final String PROFILE_METADATA = "profileMetadata";
    public static final String PROFILE_NAME = "profileName";
    public static final String PROVIDER_NAME = "serviceProviderName";
    public static final String RSP_SERVER_ADDRESS = "rspServerAddress";
    public static final String SERVER_CERTIFICATE = "serverCertificate";
    public static final String SERVER_CRL_LIST = "crlList";
    public static final String SERVER_SIGNED_1 = "serverSigned1";
    public static final String SMDP_SIGNATURE_1 = "smdpSignature1";
    public static final String SMDP_CERTIFICATE = "smdpCertificate";
    public static final String SMDP_SIGNATURE_2 = "smdpSignature2";
    public static final String SMDS_SIGNATURE_2 = "smdsSignature2";
    public static final String SMDS_SIGNED_2 = "smdsSigned2";
    public static final String SMDP_SIGNED_2 = "smdpSigned2";
    public static final String sERVER_SIGNATURE_1 = "serverSignature1";
    /**
     * STATUS, STATUS_CODE_DATA, SUBJECT_CODE, REASON_CODE, SUBJECT_IDENTIFIER and MESSAGE together
     * name the nested fields of ResponseHeader.FunctionExecutionStatus and its StatusCodeData.
     */
    public static final String STATUS = "status";
    public static final String STATUS_CODE_DATA = "statusCodeData";
    public static final String SUBJECT_CODE = "subjectCode";
    public static final String REASON_CODE = "reasonCode";
    public static final String SUBJECT_IDENTIFIER = "subjectIdentifier";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String SVN = "svn";
    public static final String SMDP_ADDRESS = "smdpAddress";
    public static final String RESULT = "result";
    public static final String CANCEL_SESSION_RESPONSE = "cancelSessionResponse";
    public static final String FUNCTION_EXECUTION_STATUS = "functionExecutionStatus";
    public static final String AUTHENTICATE_SERVER_RESPONSE = "authenticateServerResponse";
    /**
     * These four are status text values, with hyphens and capitals, not field keys.
     */
    public static final String STATUS_EXECUTED_SUCCESS = "Executed-Success";
    public static final String STATUS_EXECUTED_WITH_WARNING = "Executed-WithWarning";
    public static final String STATUS_FAILED = "Failed";
    public static final String STATUS_EXPIRED = "Expired";
    public static final String HANDLE_NOTIFICATION = "pendingNotification";
}
