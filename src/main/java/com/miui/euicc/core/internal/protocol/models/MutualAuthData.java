/*
 * Carries the values gathered for one mutual authentication step, from the confirmation code and
 * device info to the matching ID, challenge and allowed key ID. Instances are made only through
 * the nested Builder. The Builder can start empty, or be seeded from an existing instance with
 * from and then have single fields replaced to give a changed copy. Fields are final, but the byte
 * array and the EnumSet are passed and returned by reference, so a change made through them is
 * seen by every holder.
 */
package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.model.SubjectKeyIdentifier;

import java.util.EnumSet;

public class MutualAuthData {
    private final String confirmationCode;
    private final DeviceInfo deviceInfo;
    private final String smXxAddress;
    private final String matchingId;
    private final MatchingIdSource matchingIdSource;
    /**
     * Held and returned exactly as given, with no copy made, so later changes to the caller's
     * array show here.
     */
    private final byte[] derivedChallenge;
    /**
     * Non-null when built from a fresh Builder, unless withOperationTypes(null) was called; it may
     * be empty.
     */
    private final EnumSet<OperationType> operationTypes;
    private final SubjectKeyIdentifier allowedCiPKID;
    private final String smDpOID;

    private MutualAuthData(
            String confirmationCode, DeviceInfo deviceInfo, String smXxAddress, String matchingId,
            MatchingIdSource matchingIdSource, byte[] derivedChallenge,
            EnumSet<OperationType> operationTypes, SubjectKeyIdentifier allowedCiPKID,
            String smDpOID) {
        this.confirmationCode = confirmationCode;
        this.deviceInfo = deviceInfo;
        this.smXxAddress = smXxAddress;
        this.matchingId = matchingId;
        this.matchingIdSource = matchingIdSource;
        this.derivedChallenge = derivedChallenge;
        this.operationTypes = operationTypes;
        this.allowedCiPKID = allowedCiPKID;
        this.smDpOID = smDpOID;
    }

    public SubjectKeyIdentifier getAllowedCiPKId() {
        return allowedCiPKID;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public byte[] getDerivedChallenge() {
        return derivedChallenge;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getMatchingId() {
        return matchingId;
    }

    public MatchingIdSource getMatchingIdSource() {
        return matchingIdSource;
    }

    /**
     * Returns the live set, so adding to it changes this object and any builder or copy that
     * shares the set.
     */
    public EnumSet<OperationType> getOperationTypes() {
        return operationTypes;
    }

    public String getSmDpOId() {
        return smDpOID;
    }

    public String getSmXxAddress() {
        return smXxAddress;
    }

    public static final class Builder {
        private String confirmationCode;
        private DeviceInfo deviceInfo;
        private String smXxAddress;
        private String matchingId;
        private MatchingIdSource matchingIdSource;
        private byte[] derivedChallenge;
        private EnumSet<OperationType> operationTypes;
        private SubjectKeyIdentifier allowedCiPKId;
        private String smDpOID;

        /**
         * Starts operationTypes as an empty EnumSet so addOperationType works without a prior
         * withOperationTypes call; every other field starts null.
         */
        private Builder() {
            operationTypes = EnumSet.noneOf(OperationType.class);
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Adds to whatever set the builder currently holds. After withOperationTypes or from, that
         * is the caller's set or the source object's set, which is then modified in place. EnumSet
         * ignores duplicates.
         */
        public Builder addOperationType(OperationType operationType) {
            operationTypes.add(operationType);
            return this;
        }

        /**
         * Passes the builder's own set, so further addOperationType calls on this builder also
         * change the set of the built object.
         */
        public MutualAuthData build() {
            return new MutualAuthData(
                    confirmationCode,
                    deviceInfo,
                    smXxAddress,
                    matchingId,
                    matchingIdSource,
                    derivedChallenge,
                    operationTypes,
                    allowedCiPKId,
                    smDpOID
            );
        }

        /**
         * Overwrites every field with the source's values, including the very same operationTypes
         * set and challenge array, so a later addOperationType also changes the source. Any setter
         * called before from is lost, so call from first.
         */
        public Builder from(MutualAuthData mutualAuthData) {
            confirmationCode = mutualAuthData.getConfirmationCode();
            deviceInfo = mutualAuthData.getDeviceInfo();
            smXxAddress = mutualAuthData.getSmXxAddress();
            matchingId = mutualAuthData.getMatchingId();
            matchingIdSource = mutualAuthData.getMatchingIdSource();
            derivedChallenge = mutualAuthData.getDerivedChallenge();
            operationTypes = mutualAuthData.getOperationTypes();
            allowedCiPKId = mutualAuthData.getAllowedCiPKId();
            smDpOID = mutualAuthData.getSmDpOId();
            return this;
        }

        public Builder withAllowedCiPKId(SubjectKeyIdentifier allowedCiPKId) {
            this.allowedCiPKId = allowedCiPKId;
            return this;
        }

        public Builder withConfirmationCode(String confirmationCode) {
            this.confirmationCode = confirmationCode;
            return this;
        }

        public Builder withDerivedChallenge(byte[] derivedChallenge) {
            this.derivedChallenge = derivedChallenge;
            return this;
        }

        public Builder withDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder withMatchingId(String matchingId) {
            this.matchingId = matchingId;
            return this;
        }

        public Builder withMatchingIdSource(MatchingIdSource matchingIdSource) {
            this.matchingIdSource = matchingIdSource;
            return this;
        }

        /**
         * Replaces the set rather than merging; types added earlier with addOperationType are
         * dropped. Passing null makes a later addOperationType throw NullPointerException.
         */
        public Builder withOperationTypes(EnumSet<OperationType> operationTypes) {
            this.operationTypes = operationTypes;
            return this;
        }

        public Builder withSmDpOId(String smDpOID) {
            this.smDpOID = smDpOID;
            return this;
        }

        public Builder withSmXxAddress(String smXxAddress) {
            this.smXxAddress = smXxAddress;
            return this;
        }
    }
}
