package discovery;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfileRegistry;
import com.miui.euicc.core.failures.Failure;

import manager.EuiccManagerHolder;

/**
 * Reads the profiles of the default eUICC slot through the ProfileRegistry for a screen or a
 * command. The answer comes on the main thread to whatever callback is set then; a screen that
 * goes away sets callback to null.
 */
public class ProfileLoader {
    public ProfileListCallback callback;

    public ProfileLoader(ProfileListCallback callback) {
        this.callback = callback;
    }

    public void load() {
        EuiccManagerHolder.getInstance().getProfileRegistry().loadProfiles(new ProfileRegistry.ProfilesCallback() {
            @Override
            public void onSuccess(Profile[] profiles) {
                if (callback != null) {
                    callback.onSuccess(profiles);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }
        }, LpaApplication.getDefaultSlot(), true);
    }
}
