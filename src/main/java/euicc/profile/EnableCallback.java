/*
 * Profile callback that, on success, stores the requested enabled value on its profile before
 * forwarding success; failures are forwarded unchanged by the base class.
 */
package euicc.profile;

import com.miui.euicc.core.Profile;

class EnableCallback extends ProfileImpl.CallbackDelegate {
    final ProfileImpl profile;
    final boolean enabled;

    EnableCallback(ProfileImpl profile, Profile.ProfileCallback delegate, boolean enabled) {
        profile.super(delegate);
        this.profile = profile;
        this.enabled = enabled;
    }

    @Override
    public void onSuccess() {
        profile.enabled = enabled;
        super.onSuccess();
    }
}
