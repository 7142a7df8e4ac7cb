package com.miui.euicc.core.internal.protocol.models;

import util.TlvNode;

/**
 * Provides device data as TlvNode trees through two int-parameterized methods.
 */
public interface DeviceInfo {
    TlvNode getLogBerTlv(int i);

    TlvNode toBerTlv(int i);
}
