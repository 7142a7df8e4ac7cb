package discovery;

import com.miui.euicc.core.ProfileRegistry;

/**
 * What a screen or command hears back from ProfileLoader: the eUICC's profiles, or the failure.
 */
public interface ProfileListCallback extends ProfileRegistry.ProfilesCallback {
}
