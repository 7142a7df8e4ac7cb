/*
 * Profile callback that marks its profile as deleted once the removal succeeds, then forwards
 * success to the caller's callback.
 */
package euicc.profile;

import com.miui.euicc.core.Profile;

class DeleteCallback extends ProfileImpl.CallbackDelegate {
    final ProfileImpl profile;

    DeleteCallback(ProfileImpl profile, Profile.ProfileCallback delegate) {
        profile.super(delegate);
        this.profile = profile;
    }

    @Override
    public void onSuccess() {
        profile.deleted = true;
        super.onSuccess();
    }
}
