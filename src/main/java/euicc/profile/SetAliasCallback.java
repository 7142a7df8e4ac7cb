/*
 * Profile callback that, on success, stores the new nickname as the profile's alias through
 * getMetadataValue, which assigns its argument, then forwards success.
 */
package euicc.profile;

import com.miui.euicc.core.Profile;

class SetAliasCallback extends ProfileImpl.CallbackDelegate {
    final ProfileImpl profile;
    final String alias;

    SetAliasCallback(ProfileImpl profile, Profile.ProfileCallback delegate, String alias) {
        profile.super(delegate);
        this.profile = profile;
        this.alias = alias;
    }

    @Override
    public void onSuccess() {
        profile.getMetadataValue(alias);
        super.onSuccess();
    }
}
