/*
 * Adds an eSIM profile through a server route chosen by the download configuration's target
 * server, over the logical channel registered for EuiccCommand.isdrAid. Each route fills
 * mutual-auth data from one shared builder seeded with device info and confirmation code. It then
 * runs AuthenticateServerJob on progress 0–20 and hands the typed response to an SM-DP+ or SM-DS
 * add-profile job on 20–100. The default SM-DP+ route first reads configured addresses from the
 * card and rewrites the configuration with them. Discovery tries the default SM-DP+ and then falls
 * back to root SM-DS, and execute2 closes the channel in a finally block whatever the outcome.
 */
package app.euicc.job;

import android.text.TextUtils;

import com.miui.euicc.core.EuiccConfiguredAddressesResponse;
import com.miui.euicc.core.internal.failures.FailureImpl;
import com.miui.euicc.core.internal.failures.GenericFailureDescriptionImpl;
import com.miui.euicc.core.internal.job.JobException;
import com.miui.euicc.core.internal.protocol.DownloadConfiguration;
import com.miui.euicc.core.internal.protocol.EuiccCommand;
import com.miui.euicc.core.internal.protocol.models.ActivationCode;
import com.miui.euicc.core.internal.protocol.models.AddProfileCallback;
import com.miui.euicc.core.internal.protocol.models.DeviceInfo;
import com.miui.euicc.core.internal.protocol.models.MatchingIdSource;
import com.miui.euicc.core.internal.protocol.models.MutualAuthData;
import com.miui.euicc.core.internal.protocol.models.OperationType;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDpResponse;
import com.miui.euicc.core.internal.protocol.phase.models.AuthClientDsResponse;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.euicc.job2.ConfiguredAddressesJob;
import euicc.apdu2.ChannelRegistry;
import euicc.apdu2.LogicalChannel;
import euicc.job.Job;
import euicc.profile.ProfileFactory;
import euicc.profile.VersionManager;
import http.HttpServiceCache;

public class AddProfileJob extends Job {
    private static final Logger logger = LoggerFactory.getLogger(AddProfileJob.class);

    // Util and Factories
    private final LogicalChannel apduService;
    private final VersionManager versionManager;

    /**
     * Not final because processAddresses swaps in the copies returned by replaceRootSmdsAddress
     * and replaceDefaultSmdpAddress, so later address reads must go through this field.
     */
    private DownloadConfiguration downloadConfiguration;
    private final JobContext profileHandler;
    /**
     * Shared by every route; each one chains its own address, matching id, source and operation
     * types onto it before build(), while device info and confirmation code come from the
     * constructor.
     */
    private final MutualAuthData.Builder mutualAuthBuilder;

    public AddProfileJob(
            DownloadConfiguration downloadConfiguration,
            ChannelRegistry channelRegistry,
            HttpServiceCache httpServiceCache,
            ProfileFactory profileFactory,
            DeviceInfo deviceInfo,
            VersionManager versionManager,
            ProgressCallback progressCallback,
            AddProfileCallback addProfileCallback,
            int slotID
            )  {
        super(progressCallback, slotID);

        logger.trace("AddProfileJob: apduServiceFactory = [{}], httpServiceFactory = [{}], profileFactory = [{}], activationCode = [{}], " +
                        "confirmationCode = [{}], deviceInfo = [{}], versionManager = [{}] progressionCallback = [{}], callback = [{}], slotId = [{}]",
                channelRegistry, httpServiceCache, profileFactory, downloadConfiguration.getActivationCode(), downloadConfiguration.getConfirmationCode(),
                deviceInfo, versionManager, progressCallback, addProfileCallback, slotID);

        this.downloadConfiguration = downloadConfiguration;
        // Opened once here and closed only in execute2's finally block, so every sub-job in a run
        // shares this one channel.
        apduService = channelRegistry.getChannel(EuiccCommand.isdrAid);
        this.versionManager = versionManager;
        // Bundles the channel, HTTP service cache, profile factory and callback so the add-profile
        // sub-jobs receive them as one argument.
        profileHandler = new JobContext(apduService, httpServiceCache, profileFactory, addProfileCallback);

        mutualAuthBuilder = MutualAuthData.Builder.builder()
                .withDeviceInfo(deviceInfo)
                .withConfirmationCode(downloadConfiguration.getConfirmationCode());
    }

    /**
     * SM-DS route for one address, with an empty matching id and source SMDS. The authentication
     * result is cast to AuthClientDsResponse, so AuthenticateServerJob must return that type for
     * this data or the cast throws ClassCastException.
     */
    private void executeSmDsAddProfile(boolean requireUserConsent, final String rootSmdsAddress) throws JobException {
        logger.debug("execute: Executing add profile with root SM-DS [{}]", rootSmdsAddress);

        MutualAuthData mutualAuthData = mutualAuthBuilder.withSmXxAddress(rootSmdsAddress).withMatchingId("")
                .withMatchingIdSource(MatchingIdSource.SMDS).withOperationTypes(EnumSet.of(OperationType.PROFILE_DOWNLOAD)).build();

        AuthClientDsResponse authClientConfirmation = (AuthClientDsResponse) new AuthenticateServerJob(
                mutualAuthData, profileHandler.getApduService(), profileHandler.getHttpService().getHttpService2(rootSmdsAddress),
                versionManager, new ScaledProgressCallback("Authenticate Profile", 0, 20), this.progressWeight).execute2();
        new AddProfileSmDsJob(authClientConfirmation, mutualAuthData, profileHandler, versionManager,
                new ScaledProgressCallback("Add profile through SM-DS", 20, 100), requireUserConsent, progressWeight, downloadConfiguration.getRejectPprProfileFlag()).execute2();
    }

    private EuiccConfiguredAddressesResponse getConfiguredAddresses() throws JobException {
        return new ConfiguredAddressesJob(profileHandler.getApduService(), progressWeight).execute2();
    }

    /**
     * Activation-code route: the SM-DP+ address, the token used as matching id, the SM-DP OID and
     * the allowed CI key all come from the activation code.
     */
    private void addProfileThroughActivationCode(boolean requireUserConsent) throws JobException {
        logger.debug("handleAddProfileThroughActivationCode: Performing add profile through SMDP+");

        ActivationCode activationCode = downloadConfiguration.getActivationCode();

        MutualAuthData mutualAuthData = mutualAuthBuilder.withSmXxAddress(activationCode.getSmdpAddress()).withMatchingId(activationCode.getToken())
                .withMatchingIdSource(MatchingIdSource.ACTIVATION_CODE).withSmDpOId(activationCode.getSmdpId()).withOperationTypes(EnumSet.of(OperationType.PROFILE_DOWNLOAD))
                .withAllowedCiPKId(activationCode.getCiPublicKey()).build();
        AuthClientDpResponse authClientConfirmation = (AuthClientDpResponse) new AuthenticateServerJob(
                mutualAuthData, profileHandler.getApduService(), profileHandler.getHttpService().getHttpService2(activationCode.getSmdpAddress()), versionManager,
                new ScaledProgressCallback("Authenticate Profile", 0, 20), progressWeight).execute2();

        new AddProfileSmDpJob(authClientConfirmation, mutualAuthData, profileHandler, versionManager,
                new ScaledProgressCallback("Add profile through SM-DP+", 20, 100), requireUserConsent, progressWeight, downloadConfiguration.getRejectPprProfileFlag())
                .execute2();
    }

    /**
     * Reads the card's configured addresses first, because processAddresses always overwrites the
     * default SM-DP+ address with the card's value, and only then validates it. Example: the card
     * returns a blank default address, isValidAddress fails, and a JobException with code 1012 is
     * thrown before any server call.
     */
    private void addProfileThroughDefaultSmDp(boolean requireUserConsent) throws JobException {
        logger.debug("handleAddProfileThroughDefaultSmDp: Executing add profile with default SM-DP+");
        EuiccConfiguredAddressesResponse configuredAddresses = getConfiguredAddresses();
        processAddresses(configuredAddresses);

        if (!isValidAddress(downloadConfiguration.getDefaultSmdpAddress())) {
            throw new JobException(new FailureImpl(0, -1,
                    new GenericFailureDescriptionImpl(1012, "Invalid Base URL")));
        }

        // No matching id here (empty, source NONE), and the allowed CI key comes from the card's
        // configured-addresses response rather than from an activation code.
        MutualAuthData mutualAuthData = mutualAuthBuilder.withSmXxAddress(downloadConfiguration.getDefaultSmdpAddress()).withMatchingId("")
                .withMatchingIdSource(MatchingIdSource.NONE)
                .withOperationTypes(EnumSet.of(OperationType.PROFILE_DOWNLOAD))
                .withAllowedCiPKId(configuredAddresses.getAllowedCiPKId()).build();
        AuthClientDpResponse authClientConfirmation = (AuthClientDpResponse) new AuthenticateServerJob(
                mutualAuthData, profileHandler.getApduService(), profileHandler.getHttpService().getHttpService2(downloadConfiguration.getDefaultSmdpAddress()),
                versionManager, new ScaledProgressCallback("Authenticate Profile", 0, 20), progressWeight).execute2();

        new AddProfileSmDpJob(authClientConfirmation, mutualAuthData, profileHandler, versionManager,
                new ScaledProgressCallback("Add profile through default SM-DP+", 20, 100), requireUserConsent, progressWeight, downloadConfiguration.getRejectPprProfileFlag())
                .execute2();
    }

    /**
     * Needs at least one of the root SM-DS and additional root SM-DS addresses to be non-blank,
     * otherwise it throws code 1012. The root address is tried first unless it is empty; the
     * additional one is used in its place or, when both are set, as a retry.
     */
    private void addProfileThroughDs(boolean requireUserConsent) throws JobException {
        logger.debug("handleAddProfileThroughDs: Executing add profile with default root SM-DS");
        String gsmaSmdsAddress = downloadConfiguration.getRootSmdsAddress();
        String googleSmdsAddress = downloadConfiguration.getAdditionalRootDsAddresses();

        if (!isValidAddress(gsmaSmdsAddress) && !isValidAddress(googleSmdsAddress)) {
            throw new JobException(new FailureImpl(0, -1,
                    new GenericFailureDescriptionImpl(1012, "Invalid Base URL")));
        }

        try {
            // TextUtils.isEmpty treats null and zero length as empty. Example: with root null and
            // the additional address set, the additional address is used and no retry follows,
            // since a retry needs both set.
            String smdsAddress = (!TextUtils.isEmpty(gsmaSmdsAddress)) ? gsmaSmdsAddress : googleSmdsAddress;
            executeSmDsAddProfile(requireUserConsent, smdsAddress);
        } catch (JobException jobException) {
            // Retry with the additional root SM-DS only when both addresses are set
            if (!TextUtils.isEmpty(gsmaSmdsAddress) && !TextUtils.isEmpty(googleSmdsAddress)) {
                // If the retry also fails, the first exception is rethrown and the retry's
                // exception is dropped apart from a log line, so callers see the root SM-DS
                // failure.
                try {
                    executeSmDsAddProfile(requireUserConsent, downloadConfiguration.getAdditionalRootDsAddresses());
                } catch (JobException jobException1) {
                    logger.debug("Both gsmaSmdsAddress and googleSmdsAddress failed");
                    throw jobException;
                }
            } else {
                throw jobException;
            }
        }
    }

    /**
     * Discovery requires consent on both attempts. A failure with origin 2301 from the default
     * SM-DP+ attempt is rethrown at once; any other JobException there, including the
     * invalid-address error, moves on to root SM-DS, whose own failure propagates.
     */
    private void addProfileWithFallback() throws JobException {
        try {
            addProfileThroughDefaultSmDp(true);
        } catch (JobException e) {
            logger.warn("failed to check profile in default sm-dp+", e);
            if (e.getFailure().getOrigin() == 2301) {
                throw e;
            }
            // Try root SM-DS as the last resort
            addProfileThroughDs(true);
        }
    }

    /**
     * Null, empty and whitespace-only addresses are rejected; the value itself is not trimmed for
     * later use.
     */
    private boolean isValidAddress (String address) {
        return address != null && !address.trim().isEmpty();
    }

    /**
     * The local root SM-DS address is kept when valid and filled from the card only when blank.
     * The default SM-DP+ address is always replaced by the card's value, even when the
     * configuration already held one.
     */
    private void processAddresses (EuiccConfiguredAddressesResponse addressesResponse) {
        logger.debug("processRequest: Retrieved addresses {}", addressesResponse);
        String localGsmaSmdsAddress = downloadConfiguration.getRootSmdsAddress();
        logger.trace("processRequest: localSmdsAddress- [{}]", localGsmaSmdsAddress);
        if (!isValidAddress(localGsmaSmdsAddress))
            downloadConfiguration = downloadConfiguration.replaceRootSmdsAddress(addressesResponse.getRootSmdsAddress());
        downloadConfiguration = downloadConfiguration.replaceDefaultSmdpAddress(addressesResponse.getDefaultSmdpAddress());
    }

    /**
     * Dispatches on the target server; the direct routes pass requireUserConsent false and
     * discovery passes true. An unknown target only logs an error and returns null without
     * throwing, and the channel is closed in every case.
     */
    @Override
    public Void execute2() throws JobException {
        try {
            switch (downloadConfiguration.getTargetServer()) {
                case SMDP_SERVER:
                    addProfileThroughActivationCode(false);
                    break;
                case DEFAULT_SMDP_SERVER:
                    addProfileThroughDefaultSmDp(false);
                    break;
                case ROOT_SMDS_SERVER:
                    addProfileThroughDs(false);
                    break;
                case DISCOVERY:
                    addProfileWithFallback();
                    break;
                default:
                    logger.error("execute: Invalid target server");
                    break;
            }
        } finally {
            apduService.closeChannel();
        }
        return null;
    }
}
