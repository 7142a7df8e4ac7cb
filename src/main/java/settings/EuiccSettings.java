package settings;

import euicc.info.result.ErrorCallback;

/**
 * The eUICC settings the application offers its screens and services.
 */
public interface EuiccSettings {
    void loadEuiccInfo(ErrorCallback callback, int slotId);
}
