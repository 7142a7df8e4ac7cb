package euicc.profile;

import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.model.VersionType;

/**
 * The eUICC's SVN and the SGP.22 phase the jobs speak to it: the phase set with setSpecVersion,
 * capped by the eUICC's (PHASE_3 from SVN major 3 on, else PHASE_2); AUTO leaves the eUICC's.
 */
public class VersionManager {
    private VersionType version;
    private ProfileAssistant.SpecVersion specVersion = ProfileAssistant.SpecVersion.AUTO;

    public VersionType getVersion() {
        return version;
    }

    public void setVersion(VersionType version) {
        this.version = version;
    }

    public void setSpecVersion(ProfileAssistant.SpecVersion specVersion) {
        this.specVersion = specVersion;
    }

    public ProfileAssistant.SpecVersion getSpecVersion() {
        ProfileAssistant.SpecVersion euiccVersion = version != null && version.getMajor() >= 3
                ? ProfileAssistant.SpecVersion.PHASE_3 : ProfileAssistant.SpecVersion.PHASE_2;
        // AUTO sorts after both phases, so it never caps the eUICC's phase.
        return specVersion.compareTo(euiccVersion) < 0 ? specVersion : euiccVersion;
    }
}
