package profile;

import com.miui.euicc.core.ProfileInfo;

/**
 * A plain ProfileInfo: id, name and whether it is active.
 */
public class ProfileNode implements ProfileInfo {
    private final String id;
    private final String name;
    private final boolean active;

    public ProfileNode(String id, String name, boolean active) {
        this.id = id;
        this.name = name;
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
