/*
 * A Profile that can also be parcelled, adding a second ICCID accessor and a display name.
 */
package com.miui.euicc.profileassistant.android;

import android.os.Parcelable;

import com.miui.euicc.core.Profile;

public interface AndroidProfile extends Profile, Parcelable {
    String getIccid2();

    String getDisplayName();
}
