/*
 * Serves the platform's EuiccService requests for an embedded SIM by turning each blocking request
 * into an asynchronous call on the app's core layer. That layer includes the Agent,
 * ProfileRegistry, AndroidProfile, the core EuiccManager and the settings loader. The binder
 * thread then waits on a BlockingResultHolder until a callback stores a value. Most public on*
 * handlers normalise the slot, check eUICC availability, then call private helpers that load,
 * download, switch, delete, rename or reset profiles and map each Failure to an integer code.
 * Metadata lookups instead run an AuthenticateServerJob over the ISD-R channel and rebuild a
 * DownloadableSubscription from the returned TLV. ProfileList is shared state: the profile-list
 * handler fills it, while the reset, port-resolution and port-switch paths read it.
 */
package com.miui.euicc.services;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.service.carrier.CarrierIdentifier;
import android.service.euicc.DownloadSubscriptionResult;
import android.service.euicc.EuiccProfileInfo;
import android.service.euicc.EuiccService;
import android.service.euicc.GetDefaultDownloadableSubscriptionListResult;
import android.service.euicc.GetDownloadableSubscriptionMetadataResult;
import android.service.euicc.GetEuiccProfileInfoListResult;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccAccessRule;
import android.telephony.UiccCardInfo;
import android.telephony.UiccSlotMapping;
import android.telephony.euicc.DownloadableSubscription;
import android.telephony.euicc.EuiccInfo;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.core.Agent;
import com.miui.euicc.core.EuiccConfiguredAddressesResponse;
import com.miui.euicc.core.EuiccManager;
import com.miui.euicc.core.OperationCallback;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.ProfileRegistry;
import com.miui.euicc.core.failures.EuiccFailureDescription;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.models.ActivationCode;
import com.miui.euicc.core.internal.protocol.models.MatchingIdSource;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.models.OperationType;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDsResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientResponse;
import com.miui.euicc.core.internal.protocol.phase.models.EventEntry;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.internal.AndroidDeviceInfoProvider;
import com.miui.euicc.profileassistant.internal.AndroidProfileFactory;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.receiver.ConfirmCodeReceiver;
import com.miui.euicc.ui.active.ActiveConfirmCodeInputActivity;
import com.miui.euicc.util.BlockingResultHolder;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.LogUtil;

import euicc.apdu2.ChannelRegistry;
import capability.CapabilityStore;
import channel.ChannelRegistryFactory;
import model.EuiccPortSlot;
import util.HexUtil;
import util.TlvNode;
import util.TlvStringCodec;
import euicc.profile.DeviceInfoProvider;
import euicc.profile.VersionManager;
import errors.ErrorMessageMapper;
import http.HttpServiceCache;
import euicc.info.result.DetailedInfoResult;
import euicc.info.result.ErrorCallback;
import app.euicc.job.AuthenticateServerJob;
import app.euicc.job.JobContext;
import manager.EuiccManagerHolder;
import net.jalvovia.HttpServiceFactory;
import euicc.policy.ProfilePolicy;
import ui.EuiccProvider;
import app.util.ResourceUtil;
import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;
import app.telephony.TelephonyUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Each private helper below follows one pattern. It creates a BlockingResultHolder, starts an
 * asynchronous core call, and then blocks in waitForResult. A callback of that call must mark the
 * holder ready and store a value for the helper to return. The public handlers then turn the
 * stored value into a platform result code.
 */
public class XmLPAService extends EuiccService {

    public XmLPAService() {
        LogUtil.debug("Euicc-XmLPAService", "XmLPAService()");
    }

    /**
     * Turns a Failure into a readable message for logging. In getProfiles that message is the
     * starting text before the status-word branch replaces it, and updateNickname builds its own
     * mapper instead of using this one.
     */
    final ErrorMessageMapper errorMapper = new ErrorMessageMapper();

    // Negative slot ids fall back to slot 1.
    private int normalizeSlotIndex(int slotId) {
        // Zero and positive ids pass through unchanged, so -1 becomes 1 while 0 stays 0 and 2
        // stays 2.
        return slotId < 0 ? 1 : slotId;
    }

    /**
     * Reads the eUICC's configured default SM-DP+ and root SM-DS addresses for the slot from
     * getConfigIndex, not for the platform's slot argument. It blocks until the manager answers
     * and returns null when the request fails. onGetDefaultDownloadableSubscriptionList turns that
     * null into 100008.
     */
    private EuiccConfiguredAddressesResponse getConfiguredAddresses() {
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        com.miui.euicc.core.EuiccManager manager = EuiccManagerHolder.getInstance().getEuiccManager();
        manager.getEuiccConfiguredAddresses(
                new OperationCallback() {
                    @Override
                    public void onResult(Object value) {
                        EuiccConfiguredAddressesResponse response = (EuiccConfiguredAddressesResponse) value;
                        // handleResponse is a plain method of this anonymous class, not an
                        // override. onResult reaches it only after casting the value, so any other
                        // value type throws ClassCastException in the callback.
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        String errorMessage = errorMapper
                                .getErrorMessage(LpaApplication.getInstance(), failure);
                        LogUtil.info("Euicc-XmLPAService", "getEuiccAddress onFailure:" + errorMessage);
                        // Failure stores a null result; a null is the only signal the caller gets,
                        // because the mapped message is only logged.
                        resultHolder.markReady();
                        resultHolder.setResult(null);
                    }

                    public void handleResponse(EuiccConfiguredAddressesResponse configuredAddresses) {
                        resultHolder.markReady();
                        resultHolder.setResult(configuredAddresses);
                    }
                },
                getConfigIndex());
        return (EuiccConfiguredAddressesResponse) resultHolder.waitForResult();
    }

    /**
     * Resolves an activation code into profile metadata without installing anything. It builds a
     * fresh channel registry, device-info provider, HTTP service and job context, authenticates
     * against the server named in the code, and converts the SM-DP+ reply into a
     * DownloadableSubscription. When smds is true the matching ID is flagged as coming from the
     * SM-DS. An SM-DS reply leads to one recursive call with the event's server and event ID, with
     * smds now false. A JobException from the job goes to the caller.
     */
    private DownloadableSubscription retrieveSubscriptionMetadata(
            DownloadableSubscription subscription, boolean smds) throws JobException {
        // ActivationCode parses the encoded string. The SM-DP+ address, the token used as matching
        // ID and the allowed CI public key id all come from this one object.
        ActivationCode code = new ActivationCode(subscription.getEncodedActivationCode());
        // The registry and provider are created per call, not shared with other requests; only the
        // ISD-R channel taken from the registry is closed afterwards.
        ChannelRegistry channelRegistry = ChannelRegistryFactory.create(LpaApplication.getApplication());
        DeviceInfoProvider defaultDeviceInfoProvider =
                new AndroidDeviceInfoProvider(channelRegistry, LpaApplication.getApplication());
        VersionManager versionManager = new VersionManager();

        HttpServiceCache httpService = HttpServiceFactory.create(
                LpaApplication.getApplication(),
                CapabilityStore.getInstance(LpaApplication.getApplication())
                        .isUseAppDataCertificate());
        AndroidProfileFactory profileFactory = new AndroidProfileFactory(LpaApplication.getApplication());
        // The job context supplies the ISD-R APDU service and the HTTP service that the
        // authentication job uses below. The trailing null leaves its last dependency unset.
        JobContext jobContext = new JobContext(channelRegistry.getChannel(EuiccCommand.isdrAid),
                httpService, profileFactory, null);
        // The SVN is detected on CapabilityStore's default SIM slot, not the slot the platform
        // asked about. The version manager must hold it before createDeviceInfo and the job read
        // it.
        versionManager.setVersion(defaultDeviceInfoProvider.detectEuiccSvn(
                CapabilityStore.getInstance(getApplicationContext()).getDefaultSimSlotId()));

        // The confirmation code travels with the mutual-authentication data, so a code given in
        // the subscription is offered during authentication as well as during download.
        MutualAuthData mutualAuthData = MutualAuthData.Builder.builder()
                .withDeviceInfo(defaultDeviceInfoProvider.createDeviceInfo(versionManager))
                .withConfirmationCode(subscription.getConfirmationCode())
                .withSmXxAddress(code.getSmdpAddress())
                .withMatchingId(code.getToken())
                .withMatchingIdSource(smds ? MatchingIdSource.SMDS : MatchingIdSource.ACTIVATION_CODE)
                .withOperationTypes(EnumSet.of(OperationType.PROFILE_DOWNLOAD))
                .withAllowedCiPKId(code.getCiPublicKey())
                .build();

        // The job receives the ISD-R APDU service, an HTTP client bound to the SM-DP+ address from
        // the code, the version manager and again the default SIM slot; its fifth argument is
        // null.
        AuthenticateServerJob authenticateServerJob =
                new AuthenticateServerJob(mutualAuthData,
                        jobContext.getApduService(),
                        jobContext.getHttpService().getHttpService2(code.getSmdpAddress()),
                        versionManager,
                        null,
                        CapabilityStore.getInstance(getApplicationContext()).getDefaultSimSlotId());

        AuthClientResponse response;
        try {
            // execute2 blocks for the full server exchange. Any exception it throws still reaches
            // the finally block below, so the channel is closed on both success and failure.
            response = authenticateServerJob.execute2();
        } finally {
            // The ISD-R channel is the app's shared one: released as the other jobs release it.
            jobContext.getApduService().closeChannel();
        }
        if (!response.isSmDpResponse()) {
            // The SM-DS answers with events: the first one names the SM-DP+ and the matching ID.
            EventEntry event = ((AuthClientDsResponse) response).getEventEntries().get(0);
            // For an event with server address A and event ID E, the rebuilt activation code is
            // 1$A$E. The recursive call then authenticates with A using E as the matching ID.
            return retrieveSubscriptionMetadata(DownloadableSubscription.forActivationCode(
                    "1$" + event.getRspServerAddress() + "$" + event.getEventId()), false);
        }
        // A DP response carries the profile metadata TLV. buildSubscription keeps the activation
        // and confirmation codes of the subscription passed in, so after an SM-DS redirect the
        // result carries the rebuilt code, not the SM-DS one.
        return buildSubscription(((AuthClientDpResponse) response).getProfileMetaData(), subscription);
    }

    /**
     * Builds the platform subscription from profile metadata TLV bytes. Child 145 is decoded as a
     * string and becomes the carrier name, and child 49014, when it has children, is parsed as a
     * ProfilePolicy whose rules become access rules. Both setters are found and called by
     * reflection. When either lookup or call fails, the method returns null instead of a partly
     * filled subscription, and the metadata handlers then report success with a null subscription.
     */
    private DownloadableSubscription buildSubscription(byte[] nodeData,
            DownloadableSubscription subscription) {
        DownloadableSubscription.Builder builder =
                new DownloadableSubscription.Builder(subscription.getEncodedActivationCode());
        builder.setConfirmationCode(subscription.getConfirmationCode());
        TlvNode policyRulesNode = new TlvNode(nodeData);
        String profileNickname = TlvStringCodec
                .getString(policyRulesNode.getChild(145));
        try {
            // getMethod only finds public methods, so a Builder without a public setCarrierName
            // makes the whole result null.
            Method carrierNameInvoker = builder.getClass().getMethod("setCarrierName", String.class);
            carrierNameInvoker.invoke(builder, profileNickname);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            LogUtil.error("Euicc-XmLPAService", "set set Carrier Name failed!");
            return null;
        }

        TlvNode firstChild = policyRulesNode.getChild(49014);
        // Access rules are set only when child 49014 exists and has at least one child; otherwise
        // the subscription carries none.
        if (firstChild != null && firstChild.getChildCount() > 0) {
            ProfilePolicy profilePolicy = new ProfilePolicy(firstChild.getValue());
            try {
                // The lookup uses List.class because reflection sees the erased parameter type.
                // buildAccessRules never returns null, so the invoke always gets a list.
                Method accessRulesInvoker = builder.getClass().getMethod("setAccessRules", List.class);
                accessRulesInvoker.invoke(builder, buildAccessRules(profilePolicy));
            } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                LogUtil.error("Euicc-XmLPAService", "set access rules failed!");
                return null;
            }
        }
        return builder.build();
    }

    /**
     * Copies the policy's rules into a new list so the builder always receives a list. The list is
     * empty when the policy or its rule list is null.
     */
    private List buildAccessRules(ProfilePolicy profilePolicy) {
        List accessRules = new ArrayList();
        if (profilePolicy != null && profilePolicy.getRules() != null) {
            accessRules.addAll(profilePolicy.getRules());
        }
        return accessRules;
    }

    /**
     * Starts a download through the app Agent on the given slot and blocks on a holder whose
     * timeout is set to 120000 ms, two minutes. DownloadCallback decides the OperationResult. Code
     * 0 carries the installed Profile, 100003 means any Agent failure, and 100005 means the user
     * entered an empty confirmation code.
     */
    private OperationResult downloadProfile(DownloadableSubscription subscription, int slotId) {
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        // The timeout must be set before the download starts, since the Agent may call back at
        // once.
        resultHolder.setTimeout(120000L);
        LpaApplication.getApplication().getAgent().downloadProfile(
                subscription.getEncodedActivationCode(),
                subscription.getConfirmationCode(),
                new DownloadCallback(this, resultHolder, subscription),
                slotId, false);
        // Callers read getCode on the returned object right away, so this helper expects
        // DownloadCallback to have stored an OperationResult.
        return (OperationResult) resultHolder.waitForResult();
    }

    /**
     * Loads the profile list of a slot through ProfileRegistry and blocks for the answer. On
     * success each Profile is cast into a new list of AndroidProfile. On failure the result is
     * null, which the handlers report as 100011 or 99999. An empty eUICC therefore gives an empty
     * list, not null.
     */
    private List getProfiles(int slotIndex) {
        LogUtil.info("Euicc-XmLPAService", "Getting profiles list for slotId : " + slotIndex);
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        LpaApplication.getInstance().getProfileRegistry().loadProfiles(
                new ProfileRegistry.ProfilesCallback() {
                    @Override
                    public void onSuccess(Profile[] profiles) {
                        LogUtil.info("Euicc-XmLPAService", "onSuccess: Profiles Size  : " + profiles.length);
                        // The holder is marked ready before the list is built, and the result is
                        // set only after the loop has finished.
                        resultHolder.markReady();
                        List tProfiles = new ArrayList();
                        for (Profile profile : profiles) {
                            tProfiles.add((AndroidProfile) profile);
                        }
                        resultHolder.setResult(tProfiles);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        String message = errorMapper.getErrorMessage(LpaApplication.getApplication(), failure);
                        LogUtil.error("Euicc-XmLPAService", "onFailure: " + message);

                        // Only failures of type 1 are examined further. For them the eUICC status
                        // word chooses a user-facing message, which is only logged here and never
                        // returned.
                        if (1 == failure.getType()) {
                            Failure.Description description = failure.getDescription();
                            if (description instanceof EuiccFailureDescription) {
                                EuiccFailureDescription euiccFailureDescription =
                                        (EuiccFailureDescription) description;
                                int statusWord = euiccFailureDescription.getStatusWord();
                                // Status word 27013 takes a fixed string resource, and 36864 looks
                                // up a string named by the failure code. For example, code 2 gives
                                // get_profiles_info_error_code_2. Status word 28416, or any other
                                // word, leaves the message empty.
                                if (statusWord != 27013) {
                                    if (statusWord != 28416) {
                                        if (statusWord != 36864) {
                                            message = "";
                                        } else {
                                            message = ResourceUtil.getStringByName(LpaApplication.getApplication(), "get_profiles_info_error_code_" + euiccFailureDescription.getCode());
                                        }
                                    } else {
                                        LogUtil.info("Euicc-XmLPAService", "Unexpected error 6F00.");
                                        message = "";
                                    }
                                } else {
                                    message = getString(2131755036);
                                }
                                LogUtil.error("Euicc-XmLPAService", "error: " + message);
                            } else if (description != null) {
                                LogUtil.error("Euicc-XmLPAService", "getProfiles Expected EuiccFailureDescription but got: " + description.getClass().getName());
                            } else {
                                LogUtil.error("Euicc-XmLPAService", "getProfiles Expected EuiccFailureDescription but got: " + "null");
                            }
                        }
                        resultHolder.markReady();
                        resultHolder.setResult(null);
                    }
                },
                slotIndex, BuildUtil.isGeneralDevice());
        // The cast assumes onSuccess stored a List or onFailure stored null.
        return (List) resultHolder.waitForResult();
    }

    /**
     * Matches either the hex form of the raw ICCID bytes or the ICCID string, so callers may pass
     * either form. The first match wins, and null comes back when nothing matches or the list is
     * empty.
     */
    private AndroidProfile findProfileByIccid(List profiles, String iccid) {
        for (Object object : profiles) {
            AndroidProfile profile = (AndroidProfile) object;
            if (HexUtil.toHex(profile.getIccid()).equals(iccid) || profile.getIccidString().equals(iccid)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Returns the first profile that is enabled and whose getState equals the port index, or null.
     * onSwitchToSubscriptionWithPort uses it to choose what to disable when no ICCID is given.
     */
    private AndroidProfile findEnabledProfile(List list, int portIndex) {
        for (Object obj : list) {
            AndroidProfile profile = (AndroidProfile) obj;
            if (profile.isEnabled() && profile.getState() == portIndex) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Folds PPR ids into the bit mask passed to setPolicyRules: PPR1 adds 1, PPR2 adds 2, PPR3
     * adds 4, and other ids add nothing. For example, PPR1 and PPR3 give 1 | 4 = 5. Duplicates
     * change nothing, because OR-ing the same bit again has no effect. A null or empty array gives
     * 0.
     */
    private int toPolicyRulesMask(ProfilePolicyRulesId[] policyRules) {
        int rulesMask = 0;
        if (policyRules == null || policyRules.length <= 0) {
            return rulesMask;
        }
        for (ProfilePolicyRulesId rule : policyRules) {
            switch (rule) {
                case PPR1:
                    rulesMask |= 1;
                    break;
                case PPR2:
                    rulesMask |= 2;
                    break;
                case PPR3:
                    rulesMask |= 4;
                    break;
                default:
                    break;
            }
        }
        return rulesMask;
    }

    /**
     * Wraps a bare server address into activation-code form with an empty matching ID, so A
     * becomes 1$A$. retrieveSubscriptionMetadata can then parse it like any other activation code.
     */
    private String formatSmdpAddress(String address) {
        return "1$" + address + "$";
    }

    /**
     * Enables or disables a profile on a port through enableWithSlot and blocks for the outcome.
     * Success gives 0. eUICC failure codes 1 to 5 give 100017 to 100021 and code 127 gives 100022.
     * Any other code, or a description that is not an EuiccFailureDescription, gives 100006.
     */
    private int switchProfile(AndroidProfile profile, boolean enable, int portIndex) {
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        final String label = enable ? "Enabling" : "Disabling";
        profile.enableWithSlot(enable, portIndex,
                new Profile.ProfileCallback() {
                    // resultCode belongs to the callback object and starts at 0, which is what
                    // onSuccess reports. onFailure always overwrites it before storing it.
                    int resultCode = 0;

                    @Override
                    public void onSuccess() {
                        LogUtil.debug("Euicc-XmLPAService", "onSuccess: " + label + " profile onSuccess");
                        resultHolder.markReady();
                        resultHolder.setResult(resultCode);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        LogUtil.error("Euicc-XmLPAService", "onFailure: " + errorMapper
                                .getErrorMessage(LpaApplication.getApplication(), failure));
                        Failure.Description description = failure.getDescription();
                        if (description instanceof EuiccFailureDescription) {
                            EuiccFailureDescription euiccDesc = (EuiccFailureDescription) description;
                            // For example, eUICC code 3 gives 100019, while code 6 falls to the
                            // default and gives 100006.
                            switch (euiccDesc.getCode()) {
                                case 1:
                                    resultCode = 100017;
                                    break;
                                case 2:
                                    resultCode = 100018;
                                    break;
                                case 3:
                                    resultCode = 100019;
                                    break;
                                case 4:
                                    resultCode = 100020;
                                    break;
                                case 5:
                                    resultCode = 100021;
                                    break;
                                case 127:
                                    resultCode = 100022;
                                    break;
                                default:
                                    resultCode = 100006;
                                    break;
                            }
                        } else {
                            resultCode = 100006;
                            if (description != null) {
                                LogUtil.error("Euicc-XmLPAService",
                                        "switchProfile Expected EuiccFailureDescription but got: "
                                                + description.getClass().getName());
                            } else {
                                LogUtil.error("Euicc-XmLPAService",
                                        "switchProfile Expected EuiccFailureDescription but got: "
                                                + "null");
                            }
                        }
                        resultHolder.markReady();
                        resultHolder.setResult(resultCode);
                    }
                });
        // Unboxing assumes one of the callbacks stored an Integer.
        return (Integer) resultHolder.waitForResult();
    }

    /**
     * Deletes a profile on a slot by calling the profile's disable method with the slot id, and
     * blocks for the result. Success gives 0. For failures of type 1 with an eUICC description,
     * codes 1, 2, 3 and 127 give 100013 to 100016. Every other failure, including types other than
     * 1, gives -1.
     */
    private int deleteProfile(AndroidProfile profile, int slotId) {
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        profile.disable(new Profile.ProfileCallback() {
            int resultCode = 0;

            @Override
            public void onSuccess() {
                LogUtil.info("Euicc-XmLPAService", "deleteProfile onSuccess()");
                resultHolder.markReady();
                resultHolder.setResult(resultCode);
            }

            @Override
            public void onFailure(Failure failure) {
                LogUtil.info("Euicc-XmLPAService", "deleteProfile onFailure()");
                errorMapper.getErrorMessage(LpaApplication.getApplication(), failure);
                // -1 is set first, so failures of another type, which skip the branch below, still
                // report -1.
                resultCode = -1;
                if (1 == failure.getType()) {
                    Failure.Description description = failure.getDescription();
                    if (description instanceof EuiccFailureDescription) {
                        EuiccFailureDescription euiccFailureDesc = (EuiccFailureDescription) description;
                        // For example, eUICC code 2 gives 100014, 127 gives 100016, and 4 gives
                        // -1.
                        switch (euiccFailureDesc.getCode()) {
                            case 1:
                                resultCode = 100013;
                                break;
                            case 2:
                                resultCode = 100014;
                                break;
                            case 3:
                                resultCode = 100015;
                                break;
                            case 127:
                                resultCode = 100016;
                                break;
                            default:
                                resultCode = -1;
                                break;
                        }
                    } else {
                        resultCode = -1;
                        if (description != null) {
                            LogUtil.error("Euicc-XmLPAService",
                                    "deleteProfile Expected EuiccFailureDescription but got: "
                                            + description.getClass().getName());
                        } else {
                            LogUtil.error("Euicc-XmLPAService",
                                    "deleteProfile Expected EuiccFailureDescription but got: null");
                        }
                    }
                }
                resultHolder.markReady();
                resultHolder.setResult(resultCode);
            }
        }, slotId);
        return (Integer) resultHolder.waitForResult();
    }

    /**
     * The default SIM slot from CapabilityStore. getConfiguredAddresses uses it, and
     * retrieveSubscriptionMetadata reads the same store directly, whatever slot the platform
     * named.
     */
    private int getConfigIndex() {
        return CapabilityStore.getInstance(LpaApplication.getApplication()).getDefaultSimSlotId();
    }

    /**
     * Sets a profile's nickname on the given slot and blocks. Success gives 0, eUICC code 1 gives
     * 100025 and code 127 gives 100026. Other codes, and descriptions that are not eUICC ones,
     * give -1.
     */
    private int updateNickname(AndroidProfile profile, String nickname, int slotId) {
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        profile.setNickname(nickname,
                new Profile.ProfileCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.debug("Euicc-XmLPAService", "onSuccess: Update Nickname operation successful.");
                        resultHolder.markReady();
                        resultHolder.setResult(0);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        LogUtil.error("Euicc-XmLPAService", "onFailure: Set nick name operation failed :" + failure);
                        LogUtil.error("Euicc-XmLPAService", "onFailure: " + new ErrorMessageMapper().getErrorMessage(LpaApplication.getApplication(), failure));
                        int returnCode = -1;
                        Failure.Description description = failure.getDescription();
                        if (description instanceof EuiccFailureDescription) {
                            int code = ((EuiccFailureDescription) description).getCode();
                            // The nested test works out to: code 1 gives 100025, 127 gives 100026,
                            // and anything else keeps -1.
                            if (code != 1) {
                                if (code == 127) {
                                    returnCode = 100026;
                                }
                            } else {
                                returnCode = 100025;
                            }
                        } else {
                            LogUtil.error("Euicc-XmLPAService",
                                    "updateProfileNickname Expected EuiccFailureDescription but got: "
                                            + (description != null ? description.getClass().getName() : "null"));
                        }
                        resultHolder.markReady();
                        resultHolder.setResult(returnCode);
                    }
                }, slotId);
        return (Integer) resultHolder.waitForResult();
    }

    /**
     * Erases profiles through the core EuiccManager and blocks. In test mode it deletes only
     * field-loaded test profiles. Otherwise it deletes operational profiles and resets the default
     * SM-DP+ address. It returns 0 on success, 100024 when the manager reports false and 100023 on
     * failure.
     */
    private int resetEuiccMemory(EuiccManager euiccManager, int slotId) {
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        EnumSet<com.miui.euicc.core.EuiccManager.ResetOption> resetOptions;
        // Test mode is read from EuiccPrefs at call time, so the scope of an erase follows the
        // current setting.
        if (EuiccPrefs.isInTestMode()) {
            LogUtil.debug("Euicc-XmLPAService", "execute the reset memory operation: delete all test profiles!");
            resetOptions = EnumSet.of(EuiccManager.ResetOption.DELETE_FIELD_LOADED_TEST_PROFILE);
        } else {
            LogUtil.debug("Euicc-XmLPAService", "execute the reset memory operation: delete all operational profiles!");
            resetOptions = EnumSet.of(EuiccManager.ResetOption.DELETE_OPERATIONAL_PROFILE,
                    EuiccManager.ResetOption.RESET_DEFAULT_SMDP_ADDRESS);
        }
        // Both flags come from the ProfileList cache, which is filled by
        // onGetEuiccProfileInfoList. They reflect the last listing, not a fresh read of the card.
        boolean hasProfile = ProfileList.getProfileCount() > 0;
        boolean hasEnabledProfile = ProfileList.getEnabledProfile() != null;
        euiccManager.resetEuiccMemory(resetOptions,
                new OperationCallback() {
                    @Override
                    public void onResult(Object value) {
                        // The cast assumes the manager reports a Boolean; unboxing in handleResult
                        // then tests it.
                        handleResult((Boolean) value);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        resultHolder.markReady();
                        resultHolder.setResult(100023);
                    }

                    public void handleResult(Boolean success) {
                        resultHolder.markReady();
                        if (success) {
                            LogUtil.debug("Euicc-XmLPAService", "onSuccess: " +
                                    getApplication().getString(2131755036));
                            // Success clears euicc_provisioned to 0 in global settings;
                            // onGetEuiccProfileInfoList sets it back to 1 after its next
                            // successful load.
                            Settings.Global.putInt(
                                    LpaApplication.getApplication().getContentResolver(),
                                    "euicc_provisioned", 0);
                            resultHolder.setResultAndNotify(0, Boolean.FALSE);
                        } else {
                            LogUtil.debug("Euicc-XmLPAService", "onSuccess: Failed" +
                                    getApplication().getString(2131755036));
                            resultHolder.setResult(100024);
                        }
                    }
                }, slotId, hasProfile, hasEnabledProfile);
        return (Integer) resultHolder.waitForResult();
    }

    /**
     * Loads detailed eUICC information through the application's settings loader and blocks. When
     * the loader reports an error string it returns null, which onGetEuiccInfo passes on as a null
     * EuiccInfo.
     */
    private DetailedInfoResult getEuiccInfo(int slotId) {
        EuiccProvider euiccProvider = LpaApplication.getApplication();
        final BlockingResultHolder resultHolder = new BlockingResultHolder();
        euiccProvider.getSettings().loadEuiccInfo(new ErrorCallback() {
            @Override
            public void onResult(Object value) {
                onLoaded((DetailedInfoResult) value);
            }

            public void onLoaded(DetailedInfoResult info) {
                LogUtil.info("Euicc-XmLPAService", "getEuiccInfo : onLoaded()");
                resultHolder.markReady();
                resultHolder.setResult(info);
            }

            @Override
            public void onError(String s) {
                LogUtil.info("Euicc-XmLPAService", "getEuiccInfo : onError()");
                LogUtil.error("Euicc-XmLPAService", s);
                resultHolder.markReady();
                resultHolder.setResult(null);
            }
        }, slotId);
        return (DetailedInfoResult) resultHolder.waitForResult();
    }

    public void refreshProfileCache() {
        LogUtil.info("Euicc-XmLPAService", "refreshPlatformProfileListCache()");
        try {
            SubscriptionManager subscriptionManager =
                    (SubscriptionManager) LpaApplication.getApplication().getSystemService("telephony_subscription_service");
            if (TelephonyUtils.isDsdsSupported(LpaApplication.getApplication())) {
                TelephonyManager telephonyManager = (TelephonyManager)
                        LpaApplication.getApplication().getSystemService("phone");
            }
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[refreshPlatformProfileListCache] : Error - {}" + e.getMessage());
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) LpaApplication.getApplication().getSystemService("phone");
    }

    /**
     * Scans the platform's UICC card list for entries whose slot index equals slotId and returns
     * the card id, or -1 when the list is null or no slot matches. The loop does not stop at a
     * match, so when several entries share the slot the last one wins.
     */
    private int getCardId(int slotId) {
        List cardInfos = getTelephonyManager().getUiccCardsInfo();
        int resultId = -1;
        if (cardInfos != null) {
            for (Object obj : cardInfos) {
                UiccCardInfo uiccCardInfo = (UiccCardInfo) obj;
                if (uiccCardInfo != null && uiccCardInfo.getSlotIndex() == slotId) {
                    resultId = uiccCardInfo.getCardId();
                }
            }
        }
        LogUtil.info("Euicc-XmLPAService", "Get cardId: " + resultId + " from slotId: " + slotId);
        return resultId;
    }

    /**
     * Remaps the eSIM so the requested port becomes active. If a mapping already places that port
     * on physical slot 1, it returns true at once. Otherwise each mapping on physical slot 0 is
     * replaced by one with the requested port on physical slot 1 and the same logical slot, other
     * mappings are kept, and the list is applied. Any exception while applying, or during the
     * following sleep, makes it return false.
     */
    private boolean activatePort(int portIndex) {
        // The initial capacity of 2 only sizes the backing array; more mappings still fit.
        List slotMappings = new ArrayList(2);
        for (UiccSlotMapping uiccSlotMapping :
                (List<UiccSlotMapping>) SimCardUtil.getInstance().getSimSlotMappings()) {
            // The early return is checked per mapping in list order, so mappings already copied
            // into the new list are simply discarded.
            if (portIndex == uiccSlotMapping.getPortIndex() &&
                    1 == uiccSlotMapping.getPhysicalSlotIndex()) {
                LogUtil.debug("Euicc-XmLPAService", "Current port is already in active!");
                return true;
            }
            if (uiccSlotMapping.getPhysicalSlotIndex() == 0) {
                // Example: a mapping for port 0 on physical slot 0 with logical slot 1, and a
                // request for port 1, becomes port 1 on physical slot 1 with logical slot 1.
                slotMappings.add(new UiccSlotMapping(portIndex, 1,
                        uiccSlotMapping.getLogicalSlotIndex()));
            } else {
                slotMappings.add(uiccSlotMapping);
            }
        }
        try {
            LpaApplication.getApplication().getSystemService(TelephonyManager.class)
                    .setSimSlotMapping(slotMappings);
            // Success is reported only after this one-second pause; an interrupt here falls into
            // the catch below and gives false.
            Thread.sleep(1000L);
            return true;
        } catch (Exception e) {
            LogUtil.warn("Euicc-XmLPAService", "Exception occurs during the process of setting slot mapping.");
            return false;
        }
    }

    /**
     * Chooses the port for enabling a profile. It keeps the designated port outside MEP mode, when
     * BuildUtil.isXuanyuanFamilyDevice is false, or when ProfileList already holds an enabled
     * profile. Otherwise it examines the mapping of logical slot 1. Port 1 there gives 1 at once;
     * any other port triggers reviseSlotMappingPortIndex. After a one-second pause it returns 1 if
     * port 1 of the eSIM is active, and the designated port if not.
     */
    private int resolveEnablePort(int designatedPortIndex) {
        if (!TelephonyUtils.isDeviceInMepMode(LpaApplication.getApplication())) {
            return designatedPortIndex;
        }
        if (!BuildUtil.isXuanyuanFamilyDevice()) {
            return designatedPortIndex;
        }
        // Only the first profile enabled on the eSIM is steered to port 1, and this test relies on
        // the cached ProfileList rather than the card.
        if (ProfileList.getEnabledProfile() != null) {
            LogUtil.debug("Euicc-XmLPAService", "The profile to be enabled isn't the first one!");
            return designatedPortIndex;
        }
        for (UiccSlotMapping uiccSlotMapping :
                (List<UiccSlotMapping>) SimCardUtil.getInstance().getSimSlotMappings()) {
            if (1 == uiccSlotMapping.getLogicalSlotIndex()) {
                if (1 == uiccSlotMapping.getPortIndex()) {
                    LogUtil.debug("Euicc-XmLPAService", "Current slot mappings satisfy the requirement.");
                    return 1;
                } else {
                    LogUtil.debug("Euicc-XmLPAService", "Modify the slot mapping of eUICC slot!");
                    // The loop continues after the revision, so each mapping for logical slot 1
                    // that is not on port 1 triggers another call.
                    SimCardUtil.getInstance().reviseSlotMappingPortIndex();
                }
            }
        }
        try {
            // The pause runs whenever no mapping already satisfied the check. An interrupt only
            // cuts it short, and the port check below still runs.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            LogUtil.warn("Euicc-XmLPAService", "Here exception occurs in thread sleep process.");
        }

        // Example: in MEP mode, on a matching device with no enabled profile, designated port 0
        // turns into 1 when port 1 becomes active after the revision; otherwise 0 is kept.
        if (SimCardUtil.getInstance().isEsimPortActive(getApplicationContext(), 1)) {
            LogUtil.debug("Euicc-XmLPAService", "Make the first profile to be enabled on port-1!");
            return 1;
        }
        return designatedPortIndex;
    }

    /**
     * Port-aware metadata lookup. A null or empty activation code gives 100007. A missing eUICC
     * gives 2097153 unless BuildUtil reports a restricted device. A port other than 0 or 1 gives
     * 1048615. Otherwise the code is resolved through retrieveSubscriptionMetadata. A JobException
     * maps to 100001 and any other exception to 99999.
     */
    @Override
    public GetDownloadableSubscriptionMetadataResult onGetDownloadableSubscriptionMetadata(int slotId, int portIndex, DownloadableSubscription subscription, boolean forceDeactivateSim) {
        LogUtil.debug("Euicc-XmLPAService", "onGetDownloadableSubscriptionMetadata ,slotId:" + slotId + ", portIndex:" + portIndex + ", forceDeactivateSim:" + forceDeactivateSim);
        GetDownloadableSubscriptionMetadataResult downloadableSubscriptionMetadataResult;
        String encodedActivationCode = subscription.getEncodedActivationCode();
        // getEncodedActivationCode is called before any null test on subscription, so a null
        // subscription throws here, outside the try below.
        if (encodedActivationCode == null || encodedActivationCode.isEmpty()) {
            LogUtil.warn("Euicc-XmLPAService", "Activation code is empty!");
            return new GetDownloadableSubscriptionMetadataResult(100007, null);
        }
        int realSlotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.warn("Euicc-XmLPAService", "eUICC is not available on slotId " + realSlotId);
            // On a restricted device a missing eUICC does not stop the request, which goes on as
            // if one were present; the other handlers repeat this gate with their own codes.
            if (!BuildUtil.isRestrictedDevice()) {
                return new GetDownloadableSubscriptionMetadataResult(2097153, null);
            }
        }

        // Only ports 0 and 1 are accepted, so port 2 gives 1048615 before any eUICC traffic.
        if (portIndex != 0 && portIndex != 1) {
            LogUtil.warn("Euicc-XmLPAService", "Port index is invalid!" + realSlotId);
            return new GetDownloadableSubscriptionMetadataResult(1048615, null);
        }
        try {
            // retrieveSubscriptionMetadata always runs with smds false here, because a
            // platform-supplied code is treated as an activation code.
            DownloadableSubscription downloadableSubscription = retrieveSubscriptionMetadata(subscription, false);
            downloadableSubscriptionMetadataResult = new GetDownloadableSubscriptionMetadataResult(0, downloadableSubscription);
        } catch (JobException e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetDownloadableSubscriptionMetadata] Error Message:" + e.getMessage());
            downloadableSubscriptionMetadataResult = new GetDownloadableSubscriptionMetadataResult(100001, null);
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetDownloadableSubscriptionMetadata] Error Message:" + e.getMessage());
            return new GetDownloadableSubscriptionMetadataResult(99999, null);
        }
        return downloadableSubscriptionMetadataResult;
    }

    /**
     * Slot-only metadata lookup with the same flow as the port-aware one, minus the port check. It
     * rejects a null subscription or a null code with 100007. A non-null but empty code is not
     * rejected and goes on to ActivationCode parsing. onGetDefaultDownloadableSubscriptionList
     * also calls it for the default SM-DP+.
     */
    @Override
    public GetDownloadableSubscriptionMetadataResult onGetDownloadableSubscriptionMetadata(int slotId, DownloadableSubscription subscription, boolean forceDeactivateSim) {
        GetDownloadableSubscriptionMetadataResult downloadableSubscriptionMetadataResult;
        DownloadableSubscription downloadableSubscription;
        LogUtil.info("Euicc-XmLPAService", "[XiaomiLPA] onGetDownloadableSubscriptionMetadata(), slotId" + slotId);
        if (subscription == null || subscription.getEncodedActivationCode() == null) {
            return new GetDownloadableSubscriptionMetadataResult(100007, null);
        }
        int i_slotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + i_slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return new GetDownloadableSubscriptionMetadataResult(2097153, null);
            }
        }
        try {
            LogUtil.info("Euicc-XmLPAService", "Activation Code :" + subscription.getEncodedActivationCode());
            // Only whether a confirmation code exists is logged, as empty or ****.
            LogUtil.info("Euicc-XmLPAService", "Confirmation Code :"
                    + (TextUtils.isEmpty(subscription.getConfirmationCode()) ? "empty" : "****"));
            downloadableSubscription = retrieveSubscriptionMetadata(subscription, false);
            downloadableSubscriptionMetadataResult = new GetDownloadableSubscriptionMetadataResult(0, downloadableSubscription);
        } catch (JobException e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetDownloadableSubscriptionMetadata] Error Message:" + e.getMessage());
            downloadableSubscriptionMetadataResult = new GetDownloadableSubscriptionMetadataResult(100001, null);
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetDownloadableSubscriptionMetadata] Error Message:" + e.getMessage());
            return new GetDownloadableSubscriptionMetadataResult(99999, null);
        }
        return downloadableSubscriptionMetadataResult;
    }

    /**
     * Downloads a profile on the raw slotId, without normalisation. A missing eUICC gives -1
     * unless the device is restricted, and a null or empty activation code gives 100007. Without
     * switchAfterDownload, or when the payload is missing, the download code is returned as is, so
     * success gives 0 and failure 100003 or 100005. Any exception gives 99999.
     */
    @Override
    public int onDownloadSubscription(int slotId, DownloadableSubscription subscription, boolean switchAfterDownload, boolean forceDeactivateSim) {
        LogUtil.debug("Euicc-XmLPAService", "onDownloadSubscription, switchAfterDownload :" + switchAfterDownload + ", slotId:" + slotId + ", forceDeactivateSim :" + forceDeactivateSim);
        int downloadResult;
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.warn("Euicc-XmLPAService", "eUICC is not available on slotId " + slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return -1;
            }
        }
        try {
            // The null test comes first, so getEncodedActivationCode is called only on a real
            // subscription. A null code still throws and is caught as 99999.
            if (subscription == null || subscription.getEncodedActivationCode().isEmpty()) {
                LogUtil.error("Euicc-XmLPAService", "[onDownloadSubscription] Given subscription is not valid.");
                return 100007;
            }
            LogUtil.debug("Euicc-XmLPAService", "Activation Code :" + subscription.getEncodedActivationCode());
            LogUtil.debug("Euicc-XmLPAService", "Confirmation Code :"
                    + (TextUtils.isEmpty(subscription.getConfirmationCode()) ? "empty" : "****"));
            OperationResult operationResult = downloadProfile(subscription, slotId);
            // The switch branch runs only for a successful download that returned a Profile; every
            // other case returns the download code.
            if (operationResult.getCode() == 0 && switchAfterDownload && operationResult.getPayload() != null) {
                Profile downloaded = (Profile) operationResult.getPayload();
                synchronized (this) {
                    try {
                        // Waits on this service's monitor, which nothing in this class notifies.
                        // It therefore acts as a pause of up to three seconds before the profile
                        // list is read again.
                        wait(3000L);
                    } catch (Exception e) {
                        LogUtil.info("Euicc-XmLPAService", "Error happened while waiting for euicc to refresh. Message ::" + e.getMessage());
                    }
                }
                List profiles = getProfiles(slotId);
                // 100012 stays the result when the list cannot be loaded or the new profile is not
                // in it, even though the download itself succeeded.
                downloadResult = 100012;
                if (profiles != null) {
                    LogUtil.info("Euicc-XmLPAService", "[onDownloadSubscription] Downloaded profile ICCID:" + downloaded.getIccidString());
                    boolean anotherProfileEnabled = false;
                    AndroidProfile downloadSubscription = null;
                    for (Object obj2 : profiles) {
                        AndroidProfile profile2 = (AndroidProfile) obj2;
                        // anotherProfileEnabled becomes true when any other profile passes
                        // ProfileList.hasPpr1. The loop still goes on to find the downloaded
                        // profile by its ICCID string.
                        if (ProfileList.hasPpr1(profile2) && !profile2.getIccidString().equals(downloaded.getIccidString())) {
                            anotherProfileEnabled = true;
                        }
                        if (profile2.getIccidString().equals(downloaded.getIccidString())) {
                            LogUtil.info("Euicc-XmLPAService", "[onDownloadSubscription] Try switching profile  ICCID:" + downloaded.getIccidString() + ", display " + profile2.getIccid2());
                            downloadSubscription = profile2;
                        }
                    }
                    // When such a profile exists, the download is reported as 0 and no switch is
                    // attempted.
                    if (anotherProfileEnabled) {
                        downloadResult = 0;
                    } else if (downloadSubscription != null) {
                        // When the free active eSIM port is 0, resolveEnablePort may move it to
                        // port 1; any other port is used as reported. For example, port 0 on a MEP
                        // device with no enabled profile can become port 1.
                        EuiccPortSlot euiccPortSlot = SimCardUtil.getInstance().getEsimFreeActivePort(LpaApplication.getApplication());
                        downloadResult = switchProfile(downloadSubscription, true,
                                ((Integer) euiccPortSlot.getPortId()).intValue() == 0
                                        ? resolveEnablePort(((Integer) euiccPortSlot.getPortId()).intValue())
                                        : ((Integer) euiccPortSlot.getPortId()).intValue());
                    }
                }
            } else {
                downloadResult = OperationResult.codeOf(operationResult);
            }
            return downloadResult;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetDownloadableSubscriptionMetadata] Error Message." + e.getMessage());
            return 99999;
        }
    }

    /**
     * Bundle variant. It reuses the four-argument download and wraps its code in a
     * DownloadSubscriptionResult with resolvable errors -1 and the card id that getCardId finds
     * for the raw slotId.
     */
    @Override
    public DownloadSubscriptionResult onDownloadSubscription(int slotId, DownloadableSubscription subscription, boolean switchAfterDownload, boolean forceDeactivateSim, Bundle resolvedBundle) {
        LogUtil.info("Euicc-XmLPAService", "onDownloadSubscription() for Q+, slotId:" + slotId + ", switchAfterDownload:" + switchAfterDownload + ", forceDeactivateSim:" + forceDeactivateSim);
        int downloadResult = onDownloadSubscription(slotId, subscription, switchAfterDownload, forceDeactivateSim);
        return new DownloadSubscriptionResult(downloadResult, -1, getCardId(slotId));
    }

    /**
     * Port-aware download. Port -1 is refused at once with result -1, resolvable errors -2 and
     * card id -1. When switching is requested, the port first goes through resolveEnablePort, and
     * the call stops with the same triple if that eSIM port is inactive. A null or empty
     * activation code, or any exception, gives 99999. On success it returns 0 or the switchProfile
     * code, together with the card id of the new ICCID.
     */
    @Override
    public DownloadSubscriptionResult onDownloadSubscription(int slotId, int portIndex, DownloadableSubscription subscription, boolean switchAfterDownload, boolean forceDeactivateSim, Bundle resolvedBundle) {
        LogUtil.debug("Euicc-XmLPAService", "onDownloadSubscription:slotIndex:" + slotId + ", portIndex:" + portIndex + ", switchAfterDownload:" + switchAfterDownload + ", forceDeactivateSim:" + forceDeactivateSim);
        String switchResult;
        int realSlotId = normalizeSlotIndex(slotId);
        if (portIndex == -1) {
            LogUtil.debug("Euicc-XmLPAService", "received port is invalid port, so it needs to resolve this case.");
            return new DownloadSubscriptionResult(-1, -2, -1);
        }

        // The port is resolved and checked before the download starts, so an inactive port costs
        // no server traffic.
        if (switchAfterDownload) {
            portIndex = resolveEnablePort(portIndex);
            if (!SimCardUtil.getInstance().isEsimPortActive(getApplicationContext(), portIndex)) {
                LogUtil.error("Euicc-XmLPAService", "received port is inactive state, then stop it!");
                return new DownloadSubscriptionResult(-1, -2, -1);
            }
        }
        try {
            if (subscription == null || subscription.getEncodedActivationCode().isEmpty()) {
                return new DownloadSubscriptionResult(99999, -2, -1);
            }
            LogUtil.debug("Euicc-XmLPAService", "Activation Code:" + subscription.getEncodedActivationCode());
            LogUtil.debug("Euicc-XmLPAService", "Confirmation Code:"
                    + (TextUtils.isEmpty(subscription.getConfirmationCode()) ? "empty" : "****"));
            OperationResult downloadResult = downloadProfile(subscription, realSlotId);
            // Download failures pass their code through: 100003 from DownloadCallback.onFailure,
            // or 100005 when the confirmation code entered by hand is empty.
            if (downloadResult.getCode() != 0) {
                LogUtil.error("Euicc-XmLPAService", "Download profile failed " + downloadResult.getCode());
                return new DownloadSubscriptionResult(downloadResult.getCode(), -2, -1);
            }

            Profile profile = (Profile) downloadResult.getPayload();
            synchronized (this) {
                try {
                    // This is the same unnotified monitor wait as in the four-argument path, here
                    // up to two seconds, before the card id is looked up.
                    wait(2000L);
                } catch (Exception e) {
                    LogUtil.info("Euicc-XmLPAService", "Error happened while waiting for euicc to refresh. Message ::" + e.getMessage());
                }
            }
            // The card id comes from SimCardUtil by ICCID, not from getCardId by slot as in the
            // bundle variant.
            int cardId = SimCardUtil.getInstance().getCardId(profile.getIccidString());
            if (!switchAfterDownload) {
                return new DownloadSubscriptionResult(0, -2, cardId);
            }
            // The profile is enabled on the port already resolved above, and switchProfile's code,
            // 0 or 100006 to 100022, becomes the result.
            int switchResultCode = switchProfile((AndroidProfile) profile, true, portIndex);
            StringBuilder append = new StringBuilder().append("switchProfile result:");
            if (switchResultCode == 0) {
                switchResult = "Success";
            } else {
                switchResult = "Failure";
            }
            LogUtil.debug("Euicc-XmLPAService", append.append(switchResult).toString());
            return new DownloadSubscriptionResult(switchResultCode, -2, cardId);
        } catch (Exception e) {
            return new DownloadSubscriptionResult(99999, -2, -1);
        }
    }

    /**
     * Deletes the profile whose ICCID string equals iccid on the normalised slot. It returns
     * 100011 when the list cannot be loaded and 100010 when no profile matches. An enabled match
     * is first disabled on port 0, and a non-zero switch code is returned without deleting.
     * Exceptions are logged and rethrown instead of being mapped to 99999.
     */
    @Override
    public int onDeleteSubscription(int slotId, String iccid) {
        LogUtil.debug("Euicc-XmLPAService", "onDeleteSubscription, slotId : " + slotId);

        int i_slotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.warn("Euicc-XmLPAService", "eUICC is not available on slotId " + i_slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return 2097153;
            }
        }
        try {
            int resultCode = 100010;
            List profiles = getProfiles(i_slotId);
            if (profiles == null) {
                return 100011;
            }
            for (Object obj : profiles) {
                AndroidProfile toDelete = (AndroidProfile) obj;
                if (toDelete.getIccidString().equals(iccid)) {
                    if (toDelete.isEnabled()) {
                        // Disabling first is required before deletion; if the disable fails, its
                        // switchProfile code, such as 100006, is returned and the profile stays.
                        int switchResult = switchProfile(toDelete, false, 0);
                        if (switchResult != 0) {
                            LogUtil.error("Euicc-XmLPAService", "Switch profile failed in onDeleteSubscription:" + switchResult);
                            return switchResult;
                        }
                    }
                    // If several profiles share the ICCID, each is handled and the last deletion
                    // code wins.
                    resultCode = deleteProfile(toDelete, i_slotId);
                }
            }
            return resultCode;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "onDeleteSubscription, Error Message : " + e.getMessage());
            throw e;
        }
    }

    /**
     * Resets eUICC memory through the application's EuiccManager on the normalised slot. A result
     * of 0 also triggers refreshProfileCache. A missing eUICC gives -1 unless the device is
     * restricted, and exceptions give 99999. Otherwise the code from resetEuiccMemory is returned:
     * 0, 100023 or 100024.
     */
    @Override
    public int onEraseSubscriptions(int slotId) {
        LogUtil.debug("Euicc-XmLPAService", "onEraseSubscriptions() , slotId:" + slotId);
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return -1;
            }
        }
        int i_slotId = normalizeSlotIndex(slotId);

        try {
            // The cast expects the service's Application to implement EuiccProvider.
            int resultCode = resetEuiccMemory(
                    ((EuiccProvider) getApplication()).getEuiccManager(), i_slotId);
            if (resultCode == 0) {
                refreshProfileCache();
            }
            return resultCode;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "onEraseSubscriptions(), Error Message" + e.getMessage());
            return 99999;
        }
    }

    /**
     * Delegates to the single-argument erase, so the erase scope depends only on the EuiccPrefs
     * test mode, whatever the options value is.
     */
    @Override
    public int onEraseSubscriptions(int slotIndex, int options) {
        return onEraseSubscriptions(slotIndex);
    }

    /**
     * Collects the subscriptions offered by the default servers. Missing configured addresses give
     * 100008, and two empty addresses give 100009. The default SM-DP+ is queried through the
     * slot-only metadata method, then the root SM-DS through retrieveSubscriptionMetadata with
     * smds true. Each server adds at most one subscription, and a server that fails is skipped. So
     * the result can be 0 with an empty array. Other exceptions give 99999.
     */
    @Override
    public GetDefaultDownloadableSubscriptionListResult onGetDefaultDownloadableSubscriptionList(int slotId, boolean forceDeactivateSim) {
        LogUtil.info("Euicc-XmLPAService", "onGetDefaultDownloadableSubscriptionList, slotId:" + slotId);

        int realSlotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + realSlotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return new GetDefaultDownloadableSubscriptionListResult(2097153, null);
            }
        }
        GetDefaultDownloadableSubscriptionListResult subscriptionListResult;
        try {
            EuiccConfiguredAddressesResponse configuredAddresses = getConfiguredAddresses();
            if (configuredAddresses == null) {
                return new GetDefaultDownloadableSubscriptionListResult(100008, null);
            }

            String defaultSmdpAddress = configuredAddresses.getDefaultSmdpAddress();
            String smdsAddress = configuredAddresses.getRootSmdsAddress();
            // Only one of the two addresses needs to be set; an empty SM-DP+ with a set SM-DS goes
            // straight to the SM-DS query.
            if (TextUtils.isEmpty(defaultSmdpAddress) && TextUtils.isEmpty(smdsAddress)) {
                return new GetDefaultDownloadableSubscriptionListResult(100009, null);
            }

            List subscriptions = new ArrayList();

            if (!TextUtils.isEmpty(defaultSmdpAddress)) {
                LogUtil.info("Euicc-XmLPAService", "[onGetDefaultDownloadableSubscriptionList] Checking subscription in SM-DP+ server.");
                // Example: default SM-DP+ address A is queried as activation code 1$A$, with an
                // empty matching ID. A non-zero metadata result, or a null subscription, is simply
                // left out.
                GetDownloadableSubscriptionMetadataResult metadataResult =
                        onGetDownloadableSubscriptionMetadata(realSlotId,
                                DownloadableSubscription.forActivationCode(formatSmdpAddress(defaultSmdpAddress)),
                                false);
                if (metadataResult != null
                        && metadataResult.getResult() == 0
                        && metadataResult.getDownloadableSubscription() != null) {
                    subscriptions.add(metadataResult.getDownloadableSubscription());
                }
            }

            LogUtil.info("Euicc-XmLPAService", "[onGetDefaultDownloadableSubscriptionList] Finished checking SM-DP+ and now checking SM-DS.");

            if (!TextUtils.isEmpty(smdsAddress)) {
                LogUtil.info("Euicc-XmLPAService", "[onGetDefaultDownloadableSubscriptionList] Checking subscription in SM-DS server.");
                try {
                    // retrieveSubscriptionMetadata is called directly here so that its
                    // JobException is caught by the inner try. That failure is logged and does not
                    // fail the whole list.
                    DownloadableSubscription smdsSubscription = retrieveSubscriptionMetadata(
                            DownloadableSubscription.forActivationCode(formatSmdpAddress(smdsAddress)), true);
                    if (smdsSubscription != null) {
                        subscriptions.add(smdsSubscription);
                    }
                } catch (Exception e) {
                    LogUtil.error("Euicc-XmLPAService", "[onGetDefaultDownloadableSubscriptionList] SM-DS Error Message:" + e.getMessage());
                }
            }
            // The array keeps query order, SM-DP+ first and SM-DS second, and holds at most two
            // entries.
            subscriptionListResult = new GetDefaultDownloadableSubscriptionListResult(0, (DownloadableSubscription[]) subscriptions.toArray(new DownloadableSubscription[subscriptions.size()]));
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetDefaultDownloadableSubscriptionList] Error Message." + e.getMessage());
            return new GetDefaultDownloadableSubscriptionListResult(99999, null);
        }
        return subscriptionListResult;
    }

    /**
     * Returns the EID cached in EuiccPrefs. Only when the cache is empty does it read the card on
     * LpaApplication.getDefaultSlot() and store the value. A missing eUICC on a device that is not
     * restricted gives an empty string.
     */
    @Override
    public String onGetEid(int slotId) {
        String eid;
        LogUtil.info("Euicc-XmLPAService", "onGetEid, slotId: " + slotId);
        int realSlotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + realSlotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return "";
            }
        }
        String eidFromPrefs = EuiccPrefs.getEid();
        // Only the first eight characters of a cached EID reach the log.
        LogUtil.debug("Euicc-XmLPAService", "eID in the pref is:" + (eidFromPrefs.isEmpty() ? "empty" : eidFromPrefs.substring(0, 8)));
        if (eidFromPrefs.isEmpty()) {
            eid = SimCardUtil.getInstance().getEid(LpaApplication.getInstance(), LpaApplication.getDefaultSlot());
            // Whatever SimCardUtil returns is stored, and later calls reuse a non-empty value
            // without reading the card again.
            EuiccPrefs.setEid(eid);
        } else {
            eid = eidFromPrefs;
        }
        return eid;
    }

    /**
     * Builds EuiccInfo from the SVN string in the detailed info of the normalised slot. It returns
     * null when no eUICC is present on a device that is not restricted, or when the loader reports
     * an error. Exceptions are rethrown after logging.
     */
    @Override
    public EuiccInfo onGetEuiccInfo(int slotId) {
        LogUtil.info("Euicc-XmLPAService", "onGetEuiccInfo, slotId :" + slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return null;
            }
        }
        int realSlotId = normalizeSlotIndex(slotId);

        try {
            DetailedInfoResult euiccInfo = getEuiccInfo(realSlotId);
            if (euiccInfo != null) {
                // Only the SVN is passed on; the other fields of the detailed info are not used
                // here.
                return new EuiccInfo(euiccInfo.getInfo().getSvn().toString());
            }
            return null;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetEuiccInfo] Error Message" + e.getMessage());
            throw e;
        }
    }

    /**
     * Loads the profiles, replaces the ProfileList cache, sets euicc_provisioned to 1, then
     * converts each reported profile into EuiccProfileInfo. A failed load gives 100011, an
     * exception 99999, and a missing eUICC on a device that is not restricted 2097153. The last
     * constructor argument, false, marks the eUICC as not removable in every result here.
     */
    @Override
    public GetEuiccProfileInfoListResult onGetEuiccProfileInfoList(int slotId) {
        LogUtil.info("Euicc-XmLPAService", "onGetEuiccProfileInfoList(). slotId : " + slotId);

        int realSlotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + realSlotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return new GetEuiccProfileInfoListResult(2097153, null, false);
            }
        }
        GetEuiccProfileInfoListResult profileInfoListResult;
        try {
            List profiles = getProfiles(realSlotId);
            if (profiles == null) {
                profileInfoListResult = new GetEuiccProfileInfoListResult(100011, null, false);
            } else {
                // The cache holds every loaded profile, including test-class ones hidden below. So
                // ProfileList can hold more entries than the platform is told about.
                ProfileList.setProfiles(profiles);
                // Setting euicc_provisioned to 1 balances the 0 written by resetEuiccMemory after
                // an erase.
                Settings.Global.putInt(LpaApplication.getApplication().getContentResolver(), "euicc_provisioned", 1);
                List profileInfos = new ArrayList(profiles.size());
                LogUtil.info("Euicc-XmLPAService", "onGetEuiccProfileInfoList(). Size : " + profiles.size());
                for (Object obj : profiles) {
                    AndroidProfile profile = (AndroidProfile) obj;
                    // Testing-class profiles are only reported in test mode.
                    if (EuiccPrefs.isInTestMode() || profile.getProfileClass() != 0) {
                        EuiccProfileInfo.Builder builder = new EuiccProfileInfo.Builder(profile.getIccidString());
                        // An empty nickname is left unset instead of being stored as an empty
                        // string.
                        if (!TextUtils.isEmpty(profile.getNickname())) {
                            builder.setNickname(profile.getNickname());
                        }

                        builder.setProfileName(profile.getName());
                        builder.setServiceProviderName(profile.getServiceProvider());
                        builder.setProfileClass(profile.getProfileClass());
                        // State 1 marks an enabled profile and 0 a disabled one; no other state is
                        // reported.
                        builder.setState(profile.isEnabled() ? 1 : 0);
                        if (profile.getPolicyRules() != null && profile.getPolicyRules().length > 0) {
                            // For example, a profile with PPR1 and PPR2 gets mask 3, and one with
                            // no rules gets no mask at all.
                            builder.setPolicyRules(toPolicyRulesMask(profile.getPolicyRules()));
                        }

                        if (profile.getDataBytes().length > 0) {
                            // A CarrierIdentifier is attached only when getDataBytes is non-empty;
                            // its two string arguments are hex forms of getNicknameBytes and
                            // getAccessRules.
                            builder.setCarrierIdentifier(
                                    new CarrierIdentifier(profile.getDataBytes(),
                                            HexUtil.toHex(profile.getNicknameBytes()),
                                            HexUtil.toHex(profile.getAccessRules())));
                        }

                        if (profile.getProfileStatus() != null) {
                            // UICC access rules come from the profile status and are skipped when
                            // the profile has none.
                            builder.setUiccAccessRule(profile.getProfileStatus().getRules());
                        }
                        profileInfos.add(builder.build());
                    }
                }
                profileInfoListResult =
                        new GetEuiccProfileInfoListResult(0,
                                (EuiccProfileInfo[]) profileInfos.toArray(
                                        new EuiccProfileInfo[profileInfos.size()]), false);
                LogUtil.info("Euicc-XmLPAService", "onGetEuiccProfileInfoList(). teleProfilesInfo " + "Size : " + profileInfos.size());
            }
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onGetEuiccProfileInfoList] Error Message:" + e.getMessage());
            profileInfoListResult = new GetEuiccProfileInfoListResult(99999, null, false);
        }
        return profileInfoListResult;
    }

    @Override
    public int onGetOtaStatus(int slotId) {
        LogUtil.info("Euicc-XmLPAService", "onGetOtaStatus(). slotId : " + slotId);
        LogUtil.error("Euicc-XmLPAService", "onGetOtaStatus() This API is not implemented. ");
        return 0;
    }

    @Override
    public int onRetainSubscriptionsForFactoryReset(int slotId) {
        LogUtil.info("Euicc-XmLPAService", "onRetainSubscriptionsForFactoryReset(). slotId : " + slotId);
        LogUtil.error("Euicc-XmLPAService", "onRetainSubscriptionsForFactoryReset() This API is not implemented. ");
        return 0;
    }

    @Override
    public void onStartOtaIfNecessary(int slotId, OtaStatusChangedCallback otaStatusChangedCallback) {
        LogUtil.info("Euicc-XmLPAService", "onStartOtaIfNecessary(). slotId : " + slotId);
        LogUtil.error("Euicc-XmLPAService", "onStartOtaIfNecessary() This API is not implemented. ");
    }

    /**
     * Slot-only switch that always uses port 0. An empty ICCID disables each enabled profile;
     * otherwise the profile whose ICCID string matches is enabled. A failed load gives 100011, and
     * no match gives 100010, the same code as a missing eUICC. Otherwise the last switchProfile
     * code is returned, and an exception gives 99999.
     */
    @Override
    public int onSwitchToSubscription(int slotId, String iccid, boolean forceDeactivateSim) {
        // The log leaves out the first eight characters of the ICCID by printing only the rest.
        LogUtil.info("Euicc-XmLPAService", "onSwitchToSubscription(). slotId : " + slotId + ", iccid: " + (TextUtils.isEmpty(iccid) ? "" : iccid.substring(8)));

        int i_slotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + i_slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return 100010;
            }
        }
        try {
            int resultCode = 100010;
            List profiles = getProfiles(i_slotId);
            if (profiles == null) {
                return 100011;
            }
            for (Object obj : profiles) {
                AndroidProfile toSwitch = (AndroidProfile) obj;
                // With an empty ICCID each enabled profile is disabled in turn, so with several
                // enabled profiles the last disable code wins.
                if (TextUtils.isEmpty(iccid)) {
                    if (toSwitch.isEnabled()) {
                        resultCode = switchProfile(toSwitch, false, 0);
                    }
                } else if (toSwitch.getIccidString().equals(iccid)) {
                    resultCode = switchProfile(toSwitch, true, 0);
                }
            }
            return resultCode;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "onSwitchToSubscription(). Error Message : " + e.getMessage());
            return 99999;
        }
    }

    /**
     * Port-aware switch. It uses the ProfileList cache when that has entries and otherwise loads
     * from the card; an empty or missing list gives 99999. An inactive eSIM port gives -1 unless
     * forceDeactivateSim allows activatePort, and a failed activation gives 2097154. An empty
     * ICCID disables the profile enabled on that port. A given ICCID is matched in hex or string
     * form, with 100017 when absent, and enabled on the port returned by resolveEnablePort.
     */
    @Override
    public int onSwitchToSubscriptionWithPort(int slotId, int portIndex, String iccid, boolean forceDeactivateSim) {
        List profiles;
        LogUtil.debug("Euicc-XmLPAService", "onSwitchToSubscriptionWithPort(). slotId : " + slotId + ", iccid: " + (TextUtils.isEmpty(iccid) ? "" : iccid.substring(8)) + ", portIndex: " + portIndex + ", " +
                "forceDeactivateSim: " + forceDeactivateSim);
        int realSlotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + realSlotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return 2097153;
            }
        }
        // Any entry in the cache is enough, so a list from an earlier onGetEuiccProfileInfoList is
        // reused without reading the card.
        if (ProfileList.getProfileCount() == 0) {
            profiles = getProfiles(realSlotId);
        } else {
            profiles = ProfileList.getProfileList();
        }
        if (profiles == null || profiles.size() == 0) {
            LogUtil.error("Euicc-XmLPAService", "Profile list is empty during switching operation!");
            return 99999;
        } else if (!SimCardUtil.getInstance().isEsimPortActive(getApplicationContext(), portIndex)) {
            if (!forceDeactivateSim) {
                return -1;
            }
            // activatePort runs only when the caller allows deactivating the current SIM. A port
            // already mapped on physical slot 1 returns true without remapping.
            if (!activatePort(portIndex)) {
                LogUtil.error("Euicc-XmLPAService", "Activate new eSIM Port failed.");
                return 2097154;
            }
        }
        try {
            AndroidProfile targetProfile;
            boolean enableProfile;
            if (TextUtils.isEmpty(iccid)) {
                targetProfile = findEnabledProfile(profiles, portIndex);
                enableProfile = false;
            } else {
                targetProfile = findProfileByIccid(profiles, iccid);
                if (targetProfile == null) {
                    return 100017;
                }
                // Port resolution applies only to enabling; a disable uses the port the platform
                // gave.
                portIndex = resolveEnablePort(portIndex);
                enableProfile = true;
            }
            int switchResult = switchProfile(targetProfile, enableProfile, portIndex);
            LogUtil.debug("Euicc-XmLPAService", "The result of switch operation:" + switchResult);
            return switchResult;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "onSwitchToSubscription(). Error Message : " + e.getMessage());
            return 99999;
        }
    }

    /**
     * Renames each profile whose ICCID string equals iccid on the normalised slot. A failed load
     * gives 100011 and no match gives 100010, also used when the eUICC is missing. Otherwise the
     * last updateNickname code is returned, and an exception gives 99999.
     */
    @Override
    public int onUpdateSubscriptionNickname(int slotId, String iccid, String nickname) {
        LogUtil.debug("Euicc-XmLPAService", "onUpdateSubscriptionNickname(). slotId: " + slotId + ", iccid: " + iccid + ", nickname: " + nickname);

        int i_slotId = normalizeSlotIndex(slotId);

        if (!EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.debug("Euicc-XmLPAService", "eUICC is not available on slotId " + i_slotId);
            if (!BuildUtil.isRestrictedDevice()) {
                return 100010;
            }
        }
        try {
            int resultCode = 100010;
            List profiles = getProfiles(i_slotId);
            if (profiles == null) {
                return 100011;
            }
            for (Object obj : profiles) {
                AndroidProfile toUpdate = (AndroidProfile) obj;
                if (toUpdate.getIccidString().equals(iccid)) {
                    resultCode = updateNickname(toUpdate, nickname, i_slotId);
                }
            }
            return resultCode;
        } catch (Exception e) {
            LogUtil.error("Euicc-XmLPAService", "[onUpdateSubscriptionNickname] Error Message :" + e.getMessage());
            return 99999;
        }
    }

    /**
     * Links the Agent's download events to the blocking downloadProfile call. It remembers the
     * profile from onDownloaded and stores an OperationResult on install, on failure, or when a
     * confirmation code entered by hand is empty. User-confirm and consent prompts are accepted
     * without asking anyone.
     */
    class DownloadCallback implements Agent.AgentCallback {

        final BlockingResultHolder resultHolder;
        final XmLPAService service;
        final DownloadableSubscription subscription;
        /**
         * Set only by onDownloaded. It stays null if install or failure comes before that event,
         * and that null then becomes the payload.
         */
        Profile downloadedProfile;


        DownloadCallback(XmLPAService service, BlockingResultHolder resultHolder, DownloadableSubscription subscription) {
            this.service = service;
            this.resultHolder = resultHolder;
            this.subscription = subscription;
        }

        @Override
        public void onProgress(long id, int percentage) {
            LogUtil.info("Euicc-XmLPAService", "[onDownloadSubscription] onProgress, actionId: " + id + ", percentage: " + percentage);
        }

        @Override
        public void onUserConfirmRequired(Profile profile, Agent.UserConsentResponseCallback callback) {
            LogUtil.debug("Euicc-XmLPAService", "[onDownloadSubscription] onUserConfirmRequired");
            // Accepting here means the download never pauses for the user at this step.
            callback.acceptAndContinue();
        }

        @Override
        public void onDownloading(long id, Profile profile) {
            LogUtil.debug("Euicc-XmLPAService", "[onDownloadSubscription] onDownloading, actionId: " + id + ", profile name: " + profile.getName() +
                    " , provider: " + profile.getServiceProvider());
        }

        @Override
        public void onDownloaded(long id, Profile profile) {
            LogUtil.debug("Euicc-XmLPAService", "[onDownloadSubscription] onDownloaded, actionId: " + id + ", profile name: " + profile.getName() +
                    " , provider: " + profile.getServiceProvider());
            // Only records the profile; completion is signalled later, by onInstalled.
            downloadedProfile = profile;
        }

        @Override
        public void onInstalled(long id) {
            LogUtil.info("Euicc-XmLPAService", "[onDownloadSubscription] onInstalled, actionId: " + id);
            resultHolder.markReady();
            // Code 0 with the remembered profile is what the download handlers test before
            // switching.
            resultHolder.setResult(new OperationResult(0, downloadedProfile));
        }

        @Override
        public void onFailure(long id, Failure failure) {
            Failure.Description description = failure.getDescription();
            String message = description != null ? description.getMessage() : "null";
            LogUtil.error("Euicc-XmLPAService", "[onDownloadSubscription] onFailure, actionId: " + id +
                    ", failure : " + message);
            LogUtil.error("Euicc-XmLPAService", "[onDownloadSubscription] Failure Message " + String.format(Locale.ENGLISH, "Error Type: %s\nOrigin: %s\nDescription: %s", failure.getType(), failure.getOrigin(), message));
            resultHolder.markReady();
            // Every Agent failure becomes 100003, whatever its type or description; the details
            // are only logged.
            resultHolder.setResult(new OperationResult(100003, downloadedProfile));

        }

        /**
         * Uses the subscription's confirmation code when it has one. Otherwise it registers a
         * local receiver for the confirmation-code action and starts
         * ActiveConfirmCodeInputActivity. On its first broadcast the receiver unregisters itself.
         * It then continues with a non-empty code, or stores 100005 and cancels on an empty one.
         */
        @Override
        public void onConfirmationCodeRequired(boolean isFailedEntry, Agent.ConfirmationCodeResponseCallback callback) {
            LogUtil.debug("Euicc-XmLPAService", "onConfirmationCodeRequired, retry:" + isFailedEntry);

            if (TextUtils.isEmpty(subscription.getConfirmationCode())) {
                LogUtil.warn("Euicc-XmLPAService", "received the confirmation code is empty!");
                LogUtil.warn("Euicc-XmLPAService", "try entering the confirmation code manually!");
                LocalBroadcastManager.getInstance(service).registerReceiver(new ConfirmCodeReceiver(new ConfirmCodeReceiver.ConfirmCodeCallback() {
                    @Override
                    public void onConfirmCode(String confirmCode, ConfirmCodeReceiver receiver) {
                        // Unregistering first keeps a second broadcast from reaching this callback
                        // again.
                        LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
                        if (TextUtils.isEmpty(confirmCode)) {
                            LogUtil.debug("Euicc-XmLPAService", "ActiveConfirmCodeReceiver confirmCode isEmpty");
                            // The result is stored before cancel, so downloadProfile reports
                            // 100005 for an empty entry.
                            resultHolder.markReady();
                            resultHolder.setResult(new OperationResult(100005, downloadedProfile));
                            callback.cancel();
                        } else {
                            LogUtil.debug("Euicc-XmLPAService", "ActiveConfirmCodeReceiver confirmCode isNotEmpty , activate continue");
                            callback.setConfirmationCodeAndContinue(confirmCode);
                        }
                    }
                }), new IntentFilter("com.miui.euicc.intent.action.ACTIVE_CONFIRM_CODE_RECEIVER"));

                // The receiver is registered before the activity starts, so a code sent as soon as
                // the activity opens is not missed.
                Intent intent2 = new Intent(service, ActiveConfirmCodeInputActivity.class);
                intent2.addFlags(268435456);
                service.startActivity(intent2);
                return;
            }
            // The code given with the subscription is passed through unchanged, on the first
            // request and on any retry.
            callback.setConfirmationCodeAndContinue(subscription.getConfirmationCode());
        }

        @Override
        public void onUserConsentRequired(ProfilePolicyRulesId[] rulesIds, Agent.UserConsentResponseCallback userConsentResponseCallback) {
            LogUtil.debug("Euicc-XmLPAService", "[onDownloadSubscription] onUserConsentRequired ");
            userConsentResponseCallback.acceptAndContinue();
        }
    }

    /**
     * A code and payload pair carried through BlockingResultHolder from DownloadCallback to the
     * download handlers. Code 0 means success, and the payload is the downloaded Profile, which
     * may be null.
     */
    protected static class OperationResult {
        private int code;
        private Object payload;

        public OperationResult(int resultCode, Object obj) {
            this.code = resultCode;
            this.payload = obj;
        }

        /**
         * Static accessor equal to getCode, used by the four-argument download path.
         */
        static int codeOf(OperationResult result) {
            return result.code;
        }

        public int getCode() {
            return this.code;
        }

        public Object getPayload() {
            return this.payload;
        }
    }
}
