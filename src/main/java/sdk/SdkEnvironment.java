package sdk;

import euicc.events.EventListener;
import euicc.info.DetailedInfoLoader;
import euicc.info.result.ErrorCallback;
import settings.EuiccSettings;

/**
 * The settings side of the SDK that LpaApplication builds: eUICC info comes through the
 * DetailedInfoLoader.
 */
public class SdkEnvironment implements EuiccSettings {
    private final DetailedInfoLoader infoLoader;
    private final EventListener eventListener;

    public SdkEnvironment(DetailedInfoLoader infoLoader, EventListener eventListener) {
        this.infoLoader = infoLoader;
        this.eventListener = eventListener;
    }

    @Override
    public void loadEuiccInfo(ErrorCallback callback, int slotId) {
        infoLoader.loadDetailedInfo(callback, slotId);
    }
}
