/*
 * Entry point that hands out the Agent, EuiccManager, NodeManager, ProfileRegistry and
 * VersionManager, and holds a settable SpecVersion.
 */
package com.miui.euicc.core;

import euicc.profile.VersionManager;

public interface ProfileAssistant {
    Agent getAgent();

    EuiccManager getEuiccManager();

    NodeManager getNodeManager();

    ProfileRegistry getProfileRegistry();

    SpecVersion getSpecVersion();

    VersionManager getVersionManager();

    void setSpecVersion(SpecVersion specVersion);

    public enum SpecVersion {
        PHASE_2,
        PHASE_3,
        AUTO
    }
}
