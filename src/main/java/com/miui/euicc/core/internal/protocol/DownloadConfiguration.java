/*
 * Immutable settings for a profile download: activation code, confirmation code, server addresses,
 * a PPR rejection flag and the target server kind. Values are gathered in the nested Builder,
 * whose build copies them into a new instance. The replace methods make a modified copy by feeding
 * every current value back through a fresh Builder with one address swapped. Only the target
 * server is required; every other field stays null or false unless set.
 */
package com.miui.euicc.core.internal.protocol;

import com.miui.euicc.core.internal.protocol.models.ActivationCode;

public final class DownloadConfiguration {
    private final ActivationCode activationCode;
    private final String additionalRootDsAddresses;
    private final String confirmationCode;
    private final String defaultSmdpAddress;
    private final boolean rejectPPRProfile;
    private final String rootSmdsAddress;
    private final TargetServer targetServer;

    /**
     * Every setter returns the same builder so calls chain. Calling a setter twice keeps the last
     * value, and build can be called again to make another independent instance from the current
     * state.
     */
    public static final class Builder {
        private ActivationCode activationCode = null;
        private String additionalRootDsAddresses = null;
        private String confirmationCode = null;
        private String defaultSmdpAddress = null;
        /**
         * A Java boolean field starts false, so build yields false unless
         * setRejectPPRProfile(true) was called.
         */
        private boolean rejectPPRProfile;
        private String rootSmdsAddress = null;
        private final TargetServer targetServer;

        public Builder(TargetServer targetServer) {
            // Rejecting null here keeps getTargetServer non-null on every built configuration,
            // because the replace methods also go through this constructor.
            if (targetServer != null) {
                this.targetServer = targetServer;
                return;
            }
            throw new IllegalArgumentException("Invalid target server");
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(this);
        }

        public Builder setConfirmationCode(String confirmationCode) {
            this.confirmationCode = confirmationCode;
            return this;
        }

        public Builder setActivationCode(ActivationCode activationCode) {
            this.activationCode = activationCode;
            return this;
        }

        public Builder setAdditionalRootDsAddresses(String additionalRootDsAddresses) {
            this.additionalRootDsAddresses = additionalRootDsAddresses;
            return this;
        }

        public Builder setRootSmdsAddress(String rootSmdsAddress) {
            this.rootSmdsAddress = rootSmdsAddress;
            return this;
        }

        public Builder setDefaultSmdpAddress(String defaultSmdpAddress) {
            this.defaultSmdpAddress = defaultSmdpAddress;
            return this;
        }

        public Builder setRejectPPRProfile(boolean rejectPPRProfile) {
            this.rejectPPRProfile = rejectPPRProfile;
            return this;
        }
    }

    public enum TargetServer {
        SMDP_SERVER,
        DEFAULT_SMDP_SERVER,
        ROOT_SMDS_SERVER,
        DISCOVERY
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getRejectPprProfileFlag() {
        return rejectPPRProfile;
    }

    public String getRootSmdsAddress() {
        return this.rootSmdsAddress;
    }

    public String getDefaultSmdpAddress() {
        return this.defaultSmdpAddress;
    }

    public String getAdditionalRootDsAddresses() {
        return this.additionalRootDsAddresses;
    }

    public String getConfirmationCode() {
        return this.confirmationCode;
    }

    public ActivationCode getActivationCode() {
        return this.activationCode;
    }

    public TargetServer getTargetServer() {
        return this.targetServer;
    }

    /**
     * Private so the Builder is the only way to create an instance; fields are copied at build
     * time, so later builder changes do not reach this object.
     */
    private DownloadConfiguration(Builder builder) {
        this.confirmationCode = builder.confirmationCode;
        this.activationCode = builder.activationCode;
        this.rootSmdsAddress = builder.rootSmdsAddress;
        this.additionalRootDsAddresses = builder.additionalRootDsAddresses;
        this.defaultSmdpAddress = builder.defaultSmdpAddress;
        this.targetServer = builder.targetServer;
        this.rejectPPRProfile = builder.rejectPPRProfile;
    }

    /**
     * Returns a new configuration equal to this one except for the default Smdp address, and
     * leaves this instance unchanged. Passing null clears only that address; a root Smds address
     * that was set is carried over.
     */
    public DownloadConfiguration replaceDefaultSmdpAddress(String defaultSmdpAddress) {
        return new Builder(this.targetServer)
                .setConfirmationCode(this.confirmationCode)
                .setActivationCode(this.getActivationCode())
                .setRootSmdsAddress(this.rootSmdsAddress)
                .setDefaultSmdpAddress(defaultSmdpAddress)
                .setRejectPPRProfile(this.rejectPPRProfile)
                .setAdditionalRootDsAddresses(this.additionalRootDsAddresses)
                .build();
    }

    /**
     * Same copy pattern, swapping only the root Smds address; a field added to the Builder must be
     * copied here and in replaceDefaultSmdpAddress, or the copies drop it.
     */
    public DownloadConfiguration replaceRootSmdsAddress(String rootSmdsAddress) {
        return new Builder(this.targetServer)
                .setConfirmationCode(this.confirmationCode)
                .setActivationCode(this.getActivationCode())
                .setRootSmdsAddress(rootSmdsAddress)
                .setDefaultSmdpAddress(this.defaultSmdpAddress)
                .setRejectPPRProfile(this.rejectPPRProfile)
                .setAdditionalRootDsAddresses(this.additionalRootDsAddresses)
                .build();
    }
}
