/*
 * Two operation kinds, held as an EnumSet in MutualAuthData.
 */
package com.miui.euicc.core.internal.protocol.models;

public enum OperationType {
    PROFILE_DOWNLOAD,
    RPM
}
