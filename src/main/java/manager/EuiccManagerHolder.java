package manager;

import android.content.Context;

import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.UnsupportedDeviceException;
import com.miui.euicc.profileassistant.internal.AndroidEuiccFactory;

/**
 * Holds the SDK that LpaApplication builds at start: an AndroidEuiccFactory, initialised once
 * per init call. getInstance is null until init has succeeded.
 */
public final class EuiccManagerHolder {
    private static ProfileAssistant instance;

    private EuiccManagerHolder() {
    }

    public static synchronized void init(Context context) throws UnsupportedDeviceException {
        AndroidEuiccFactory factory = new AndroidEuiccFactory(context);
        factory.init2();
        instance = factory;
    }

    public static synchronized ProfileAssistant getInstance() {
        return instance;
    }
}
