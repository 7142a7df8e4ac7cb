/*
 * Loads the profiles of a given slot and returns them as an array, or a Failure, through
 * ProfilesCallback.
 */
package com.miui.euicc.core;

import com.miui.euicc.core.failures.Failure;

public interface ProfileRegistry {
    void loadProfiles(ProfilesCallback profilesCallback, int slotId, boolean refresh);

    public static interface ProfilesCallback {
        void onFailure(Failure failure);

        void onSuccess(Profile[] profiles);
    }
}
