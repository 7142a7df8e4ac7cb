/*
 * Supplies the device facts used for eligibility: radio and feature versions from CapabilityStore,
 * IMEI-derived strings from TelephonyManager, and a support check based on OMAPI or telephony APDU
 * access. getDeviceCapability copies each non-empty version into a DeviceCapability, and it adds
 * the three 5G-related versions only when a GetEuiccInfo2 job on the default SIM slot reports
 * device-info extensibility. If that job fails, those fields stay unset. getFirmwareVersion
 * returns the IMEI with its digits swapped in pairs, and getModelName cuts the first eight
 * characters from that result.
 */
package com.miui.euicc.profileassistant.internal;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.telephony.TelephonyUtils;
import capability.CapabilityStore;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.GetEuiccInfo2Job;
import com.miui.euicc.core.internal.protocol.models.DeviceCapability;
import euicc.apdu2.ChannelRegistry;
import euicc.profile.DeviceInfoProvider;
import euicc.profile.VersionManager;
import capability.Capabilities;

/**
 * A Device Info Provider.
 */
public final class AndroidDeviceInfoProvider extends DeviceInfoProvider {

    private final Context context;

    public AndroidDeviceInfoProvider(ChannelRegistry apduServiceFactory, Context context) {
        super(apduServiceFactory);
        this.context = context;
    }

    /**
     * Sets the version manager to the SVN detected for the default slot, then runs GetEuiccInfo2
     * over the inherited channel; a JobException propagates to the caller, which catches it.
     */
    private boolean checkDeviceInfoExtensibility() throws JobException {
        final VersionManager versionRequest = new VersionManager();
        final int slotId = CapabilityStore.getInstance(context).getDefaultSimSlotId();
        versionRequest.setVersion(detectEuiccSvn(slotId));

        return new GetEuiccInfo2Job(this.channel, versionRequest, slotId).execute2().getRspCapability().hasDeviceInfoExtensibilitySupport();
    }

    @Override
    public DeviceCapability getDeviceCapability() {
        DeviceCapability compatibility = new DeviceCapability();
        Capabilities capabilityVersions = CapabilityStore.getInstance(context).getCapabilities();

        // Each version is copied only when it is non-null and non-empty, so missing capabilities
        // keep DeviceCapability's defaults.
        if (capabilityVersions.getGsmSupportVersion() != null && !capabilityVersions.getGsmSupportVersion().isEmpty()) {
            compatibility.setGsmSupportVersion(capabilityVersions.getGsmSupportVersion());
        }

        if (capabilityVersions.getUtranSupportVersion() != null && !capabilityVersions.getUtranSupportVersion().isEmpty()) {
            compatibility.setUtranSupportVersion(capabilityVersions.getUtranSupportVersion());
        }

        if (capabilityVersions.getCdmaOneXSupportVersion() != null && !capabilityVersions.getCdmaOneXSupportVersion().isEmpty()) {
            compatibility.setCdmaOneXSupportVersion(capabilityVersions.getCdmaOneXSupportVersion());
        }

        if (capabilityVersions.getCdmaHrpdSupportVersion() != null && !capabilityVersions.getCdmaHrpdSupportVersion().isEmpty()) {
            compatibility.setCdmaHrpdSupportVersion(capabilityVersions.getCdmaHrpdSupportVersion());
        }

        if (capabilityVersions.getCdmaEhrpdSupportVersion() != null && !capabilityVersions.getCdmaEhrpdSupportVersion().isEmpty()) {
            compatibility.setCdmaEhrpdSupportVersion(capabilityVersions.getCdmaEhrpdSupportVersion());
        }

        if (capabilityVersions.getEutranEPCSupportVersion() != null && !capabilityVersions.getEutranEPCSupportVersion().isEmpty()) {
            compatibility.setEutranEPCSupportVersion(capabilityVersions.getEutranEPCSupportVersion());
        }

        if (capabilityVersions.getContactlessSupportVersion() != null && !capabilityVersions.getContactlessSupportVersion().isEmpty()) {
            compatibility.setContactlessSupportVersion(capabilityVersions.getContactlessSupportVersion());
        }

        if (capabilityVersions.getRspCrlSupportVersion() != null && !capabilityVersions.getRspCrlSupportVersion().isEmpty()) {
            compatibility.setRspCrlSupportVersion(capabilityVersions.getRspCrlSupportVersion());
        }

        // The extensibility check queries the eUICC on every call; any exception is logged and the
        // base fields are still returned.
        try {
            boolean deviceinfoExtensibilitySupport = checkDeviceInfoExtensibility();
            if (deviceinfoExtensibilitySupport) {
                log.debug("eUICC has deviceInfoExtensibilitySupport.");
                if (capabilityVersions.getNrEpcSupportVersion() != null && !capabilityVersions.getNrEpcSupportVersion().isEmpty()) {
                    compatibility.setNrEpcSupportVersion(capabilityVersions.getNrEpcSupportVersion());
                }
                if (capabilityVersions.getNr5gcSupportVersion() != null && !capabilityVersions.getNr5gcSupportVersion().isEmpty()) {
                    compatibility.setNr5gcSupportVersion(capabilityVersions.getNr5gcSupportVersion());
                }
                if (capabilityVersions.getEutran5gcSupportVersion() != null && !capabilityVersions.getEutran5gcSupportVersion().isEmpty()) {
                    compatibility.setEutran5gcSupportVersion(capabilityVersions.getEutran5gcSupportVersion());
                }
            } else {
                log.debug("eUICC dones not indicate deviceInfoExtensibilitySupport. So not sending nrEpcSupportedRelease, nr5gcSupportedRelease, eutran5gcSupportedRelease fields for Device eligibility check.");
            }
        } catch (Exception e) {
            log.error("Error while checking for DeviceInfoExtensibilitySupport. Exception : ", e);
        }

        return compatibility;
    }

    @Override
    public String getFirmwareVersion() {
        // "phone" is the telephony service name; getImei may return null or empty, and that value
        // is returned unchanged.
        String imei = ((TelephonyManager) context.getSystemService("phone")).getImei(CapabilityStore.getInstance(context).getDefaultSimSlotId());
        if (!TextUtils.isEmpty(imei)) {
            // Swap the digits of each pair
            StringBuilder sb = new StringBuilder(16);
            // Odd length: 'F' is appended and every pair except the last is swapped. Example:
            // "123456789012345" becomes "123456789012345F"; the loop runs for i = 0 to 12, giving
            // "21436587092143", and then "5F" is appended as is, giving "214365870921435F".
            if (imei.length() % 2 != 0) {
                // Odd sized input
                imei = imei + 'F';
                int i = 0;
                for (; i < imei.length() - 2; i += 2) {
                    sb.append(imei.charAt(i + 1));
                    sb.append(imei.charAt(i));
                }
                sb.append(imei.substring(imei.length() - 2));
                imei = sb.toString();
            } else {
                // Even length: every pair is swapped, so "1234" becomes "2143".
                for (int i = 0; i < imei.length(); i += 2) {
                    sb.append(imei.charAt(i + 1));
                    sb.append(imei.charAt(i));
                }
                imei = sb.toString();
            }
        }
        return imei;
    }

    @Override
    public String getModelName() {
        String imei = getFirmwareVersion();
        // Falls back to getDeviceId only when the swapped value is empty or shorter than 8; with
        // the 15-digit example above, the method returns "21436587".
        if (TextUtils.isEmpty(imei) || imei.length() < 8) {
            imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        }
        // With no usable identifier, null is returned after an error log.
        if (imei == null || imei.length() < 8) {
            log.error("Get Esim IMEI failed, the TAC is invalid!");
            return null;
        } else {
            // TAC is the first 8 digits of IMEI
            return imei.substring(0, 8);
        }
    }

    @Override
    public boolean isSupported() {
        return TelephonyUtils.hasOmapiSupport(context) || TelephonyUtils.hasTelephonyApduSupport(context);
    }

}
