/*
 * A ProfileNode that can travel in an intent. writeToParcel writes the id, the name and the active
 * flag as two strings and an int, and CREATOR reads them back in that same order, so the two must
 * change together. Nodes can be built from explicit fields, from a ProfileInfo, or from an agent
 * callback.
 */
package com.miui.euicc.profileassistant.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.miui.euicc.core.Agent;
import com.miui.euicc.core.ProfileInfo;

import profile.ProfileNode;

class AndroidNode extends ProfileNode implements Parcelable {
    public static final Creator<AndroidNode> CREATOR = new Creator() {
        @Override
        public AndroidNode[] newArray(int size) {
            return new AndroidNode[size];
        }

        @Override
        public AndroidNode createFromParcel(Parcel parcel) {
            // Reads the fields in write order; an int of 1 becomes true and any other value false.
            return new AndroidNode(parcel.readString(), parcel.readString(), parcel.readInt() == 1);
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    AndroidNode(String id, String name, boolean active) {
        super(id, name, active);
    }

    /**
     * The node of a request made with this callback.
     */
    AndroidNode(Agent.AgentCallback callback) {
        // The callback's class name becomes the id and its toString becomes the name, and the node
        // is always active.
        this(callback.getClass().getName(), callback.toString(), true);
    }

    public AndroidNode(ProfileInfo profileInfo) {
        super(profileInfo.getId(), profileInfo.getName(), profileInfo.isActive());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getId());
        parcel.writeString(getName());
        // The active flag is stored as 1 or 0 for createFromParcel to read back.
        parcel.writeInt(isActive() ? 1 : 0);
    }
}
