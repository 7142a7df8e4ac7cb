/*
 * Device information encoded as a BER-TLV tree. The tree holds a TAC, a device capability block,
 * an optional IMEI and optional preferred languages, all as children of one constructed node whose
 * tag the caller picks. toBerTlv builds the full encoding, while getLogBerTlv builds the same tree
 * with the IMEI shortened for logging.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import com.miui.euicc.core.internal.protocol.models.DeviceCapability;
import com.miui.euicc.core.internal.protocol.models.DeviceInfo;

import util.HexUtil;
import util.TlvNode;

public class DeviceInfoImpl implements DeviceInfo {
    private final byte[] tac;
    private final DeviceCapability deviceCapability;
    private final byte[] imei;
    private final PreferredLanguages preferredLanguages;

    public DeviceInfoImpl(byte[] tac, DeviceCapability deviceCapability, byte[] imei) {
        this.tac = tac;
        this.deviceCapability = deviceCapability;
        this.imei = imei;
        // The three-argument form leaves preferred languages out, so both encoders skip that
        // child.
        this.preferredLanguages = null;
    }

    public DeviceInfoImpl(byte[] tac, DeviceCapability deviceCapability, byte[] imei,
            PreferredLanguages preferredLanguages) {
        this.tac = tac;
        this.deviceCapability = deviceCapability;
        this.imei = imei;
        this.preferredLanguages = preferredLanguages;
    }

    // Same as toBerTlv, but only the first 8 hex digits of the IMEI are included
    @Override
    public TlvNode getLogBerTlv(int tag) {
        TlvNode deviceInfo = new TlvNode(tag, new byte[0]);
        deviceInfo.addChild(new TlvNode(0x80, tac));
        // deviceCapability must not be null, because both encoders call toBerTlv on it.
        deviceInfo.addChild(deviceCapability.toBerTlv());
        if (imei != null && imei.length >= 8) {
            // Keeps the first 4 bytes of the IMEI. An 8-byte IMEI becomes 16 hex digits, and its
            // first 8 digits decode back to 4 bytes.
            deviceInfo.addChild(new TlvNode(0x82, HexUtil.hexToBytes(HexUtil.toHex(imei).substring(0, 8))));
        }
        if (preferredLanguages != null) {
            deviceInfo.addChild(preferredLanguages.toBerTlv());
        }
        return deviceInfo;
    }

    @Override
    public TlvNode toBerTlv(int tag) {
        TlvNode deviceInfo = new TlvNode(tag, new byte[0]);
        deviceInfo.addChild(new TlvNode(0x80, tac));
        deviceInfo.addChild(deviceCapability.toBerTlv());
        // The IMEI child is added only when the IMEI is non-null and at least 8 bytes long, the
        // same rule as the log form. Here the full array is written unchanged.
        if (imei != null && imei.length >= 8) {
            deviceInfo.addChild(new TlvNode(0x82, imei));
        }
        if (preferredLanguages != null) {
            deviceInfo.addChild(preferredLanguages.toBerTlv());
        }
        return deviceInfo;
    }
}
