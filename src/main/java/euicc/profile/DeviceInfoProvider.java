/*
 * Supplies device details for eUICC requests and reads the eUICC's spec version from the ISD-R.
 * Subclasses give the model name and firmware version as hex strings, the device capabilities, and
 * whether the device is supported. createDeviceInfo turns these into a DeviceInfo whose shape
 * depends on the negotiated spec version. detectEuiccSvn opens the shared ISD-R channel for one
 * slot and parses its select response. It falls back to version 2.2.2 when the response is
 * missing, the template is absent, or any exception occurs.
 */
package euicc.profile;

import com.miui.euicc.core.ProfileAssistant;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.models.DeviceCapability;
import com.miui.euicc.core.internal.protocol.models.DeviceInfo;
import com.miui.euicc.core.internal.protocol.phase.models.DeviceInfoImpl;
import com.miui.euicc.core.internal.protocol.phase.models.PreferredLanguages;
import com.miui.euicc.core.model.VersionType;
import euicc.apdu2.ChannelRegistry;
import euicc.apdu2.LogicalChannel;
import util.HexUtil;
import util.TlvNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeviceInfoProvider {
    protected static final Logger log = LoggerFactory.getLogger(DeviceInfoProvider.class);

    protected final LogicalChannel channel;
    /**
     * Fallback version returned whenever the select response cannot yield a spec version.
     */
    private static final VersionType defaultSvn = new VersionType(2, 2, 2);

    protected DeviceInfoProvider(ChannelRegistry apduServiceFactory) {
        // One channel is fetched per provider and reused; detectEuiccSvn opens and closes it on
        // each call.
        channel = apduServiceFactory.getChannel(EuiccCommand.isdrAid);
    }

    public final DeviceInfo createDeviceInfo(VersionManager versionManager) {
        DeviceInfo deviceInfo;
        // Only Phase 3 adds the preferred languages; every other spec version gets the three-field
        // form.
        if (versionManager.getSpecVersion().equals(ProfileAssistant.SpecVersion.PHASE_3)) {
            deviceInfo = new DeviceInfoImpl(
                    HexUtil.hexToBytes(getModelName()),
                    getDeviceCapability(),
                    HexUtil.hexToBytes(getFirmwareVersion()),
                    getPreferredLanguages());
        } else {
            deviceInfo = new DeviceInfoImpl(
                    HexUtil.hexToBytes(getModelName()),
                    getDeviceCapability(),
                    HexUtil.hexToBytes(getFirmwareVersion()));
        }
        return deviceInfo;
    }

    protected PreferredLanguages getPreferredLanguages() {
        List<String> languages = new ArrayList<>();
        // The list holds one entry, the language of the JVM default locale, for example "en".
        languages.add(Locale.getDefault().getLanguage());
        return new PreferredLanguages(languages);
    }

    /**
     * Must return hex text, since createDeviceInfo decodes it with hexToBytes; the same holds for
     * getModelName.
     */
    protected abstract String getFirmwareVersion();

    public abstract boolean isSupported();

    protected abstract String getModelName();

    protected abstract DeviceCapability getDeviceCapability();


    public VersionType detectEuiccSvn(int slotId) {
        log.debug("detectEuiccSvn(slot Id :{})",slotId);
        VersionType svn;
        try {
            channel.openChannel(slotId);
            byte[] fci = channel.getSelectResponse();
            // A response that is null or two bytes long or shorter is treated as empty and yields
            // the fallback version.
            if (fci != null && fci.length > 2) {
                TlvNode node = new TlvNode(fci);
                // ISDR proprietary application template (tag E0)
                TlvNode isdrAppTemplateNode = node.getChild(224);
                if (isdrAppTemplateNode == null) {
                    log.error("ISDRProprietaryApplicationTemplate TLV is not found");
                    svn = defaultSvn;
                } else {
                    // eUICC spec version (tag 82)
                    TlvNode euiccSpecVersion = isdrAppTemplateNode.getChild(130);
                    svn = VersionType.parse(euiccSpecVersion.getValue());
                    log.debug("euiccSvn: {}", svn);
                }
            } else {
                log.error("FCI is empty");
                svn = defaultSvn;
            }

        } catch (Exception e) {
            // Any exception while opening, parsing or reading the version value is logged and
            // gives the fallback, so callers never see it.
            log.error(e.getMessage());
            svn = defaultSvn;
        } finally {
            // Runs on every path, so the channel is closed again even after a failure.
            channel.closeChannel();
        }
        return svn;
    }
}
