package com.miui.euicc.core.model;

/**
 * The subject alternative name of an X.509 certificate; the SM-DP+ OID is its registeredID.
 */
public final class SubjectAltName {
    private SubjectAltName() {
    }

    /**
     * The GeneralName choices, numbered as X.509 numbers them.
     */
    public enum GeneralName {
        OTHER_NAME(0),
        RFC822_NAME(1),
        DNS_NAME(2),
        X400_ADDRESS(3),
        DIRECTORY_NAME(4),
        EDI_PARTY_NAME(5),
        UNIFORM_RESOURCE_IDENTIFIER(6),
        IP_ADDRESS(7),
        REGISTERED_ID(8);

        private final int generalNameType;

        GeneralName(int generalNameType) {
            this.generalNameType = generalNameType;
        }

        public int getGeneralNameType() {
            return generalNameType;
        }

        /**
         * Null for a number outside 0 to 8.
         */
        public static GeneralName fromId(int id) {
            for (GeneralName name : values()) {
                if (name.generalNameType == id) {
                    return name;
                }
            }
            return null;
        }
    }
}
