package capability;

import com.miui.euicc.core.model.VersionType;

/**
 * The device's supported release per radio access type, sent in the DeviceInfo of an
 * authentication. CapabilityStore builds it from VersionDefaults or reads it back from JSON with
 * Gson; a field left null is not sent.
 */
public class Capabilities {
    private VersionType gsmSupportVersion;
    private VersionType utranSupportVersion;
    private VersionType cdmaOneXSupportVersion;
    private VersionType cdmaHrpdSupportVersion;
    private VersionType cdmaEhrpdSupportVersion;
    private VersionType eutranEPCSupportVersion;
    private VersionType contactlessSupportVersion;
    private VersionType rspCrlSupportVersion;
    private VersionType nrEpcSupportVersion;
    private VersionType nr5gcSupportVersion;
    private VersionType eutran5gcSupportVersion;

    public VersionType getGsmSupportVersion() {
        return gsmSupportVersion;
    }

    public void setGsmSupportVersion(VersionType version) {
        this.gsmSupportVersion = version;
    }

    public VersionType getUtranSupportVersion() {
        return utranSupportVersion;
    }

    public void setUtranSupportVersion(VersionType version) {
        this.utranSupportVersion = version;
    }

    public VersionType getCdmaOneXSupportVersion() {
        return cdmaOneXSupportVersion;
    }

    public VersionType getCdmaHrpdSupportVersion() {
        return cdmaHrpdSupportVersion;
    }

    public VersionType getCdmaEhrpdSupportVersion() {
        return cdmaEhrpdSupportVersion;
    }

    public VersionType getEutranEPCSupportVersion() {
        return eutranEPCSupportVersion;
    }

    public void setEutranEPCSupportVersion(VersionType version) {
        this.eutranEPCSupportVersion = version;
    }

    public VersionType getContactlessSupportVersion() {
        return contactlessSupportVersion;
    }

    public VersionType getRspCrlSupportVersion() {
        return rspCrlSupportVersion;
    }

    public VersionType getNrEpcSupportVersion() {
        return nrEpcSupportVersion;
    }

    public void setNrEpcSupportVersion(VersionType version) {
        this.nrEpcSupportVersion = version;
    }

    public VersionType getNr5gcSupportVersion() {
        return nr5gcSupportVersion;
    }

    public void setNr5gcSupportVersion(VersionType version) {
        this.nr5gcSupportVersion = version;
    }

    public VersionType getEutran5gcSupportVersion() {
        return eutran5gcSupportVersion;
    }

    public void setEutran5gcSupportVersion(VersionType version) {
        this.eutran5gcSupportVersion = version;
    }
}
