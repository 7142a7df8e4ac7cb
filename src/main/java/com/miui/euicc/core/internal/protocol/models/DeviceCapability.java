/*
 * Records a version for each of eleven capabilities and encodes them as one TLV node. Each setter
 * writes one fixed array slot. toBerTlv emits only slots that are not empty, so capabilities never
 * set are left out.
 */
package com.miui.euicc.core.internal.protocol.models;

import com.miui.euicc.core.model.VersionType;

import util.TlvNode;

import java.util.Arrays;

public final class DeviceCapability {
    private static final int CAPABILITIES_COUNT = 11;
    private static final byte NOT_SUPPORTED = (byte) 0;
    /**
     * Slot i encodes as tag 128 + i, so the Gsm slot 0 becomes tag 128 and the Eutran5gc slot 10
     * becomes 138. The constructor fills every slot with VersionType.EMPTY, so none starts null.
     */
    private final VersionType[] capabilities = new VersionType[CAPABILITIES_COUNT];

    public DeviceCapability() {
        Arrays.fill(this.capabilities, VersionType.EMPTY);
    }

    public void setContactlessSupportVersion(VersionType version) {
        // Slots are not assigned in method order: contactless goes to slot 6 and RspCrl to slot 7,
        // between EutranEPC at 5 and NrEpc at 8.
        this.capabilities[6] = version;
    }

    public void setRspCrlSupportVersion(VersionType version) {
        this.capabilities[7] = version;
    }

    public void setGsmSupportVersion(VersionType version) {
        this.capabilities[0] = version;
    }

    public void setUtranSupportVersion(VersionType version) {
        this.capabilities[1] = version;
    }

    public void setCdmaOneXSupportVersion(VersionType version) {
        this.capabilities[2] = version;
    }

    public void setCdmaHrpdSupportVersion(VersionType version) {
        this.capabilities[3] = version;
    }

    public void setCdmaEhrpdSupportVersion(VersionType version) {
        this.capabilities[4] = version;
    }

    public void setEutranEPCSupportVersion(VersionType version) {
        this.capabilities[5] = version;
    }

    public void setNrEpcSupportVersion(VersionType version) {
        this.capabilities[8] = version;
    }

    public void setNr5gcSupportVersion(VersionType version) {
        this.capabilities[9] = version;
    }

    public void setEutran5gcSupportVersion(VersionType version) {
        this.capabilities[10] = version;
    }

    public TlvNode toBerTlv() {
        // The parent, tag 161, starts with an empty value, and children are appended in slot
        // order; with Gsm and NrEpc set, the children are 128 then 136.
        TlvNode node = new TlvNode(161, new byte[0]);
        for (int i = 0; i < CAPABILITIES_COUNT; i++) {
            // Setters must be given a non-null VersionType, because isEmpty is called on every
            // slot here.
            if (!this.capabilities[i].isEmpty()) {
                node.addChild(VersionType.ToBerTLV(i + 128, this.capabilities[i]));
            }
        }
        return node;
    }
}
