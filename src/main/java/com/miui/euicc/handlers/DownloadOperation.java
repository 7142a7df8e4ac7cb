/*
 * Provides the shared machinery for profile download flows: an agent callback that forwards
 * prompts to the operation's OperationCallBack, turns download failures into message and detail
 * strings, and, after installation, may enable the new profile. Failures are split by type into
 * generic, eUICC and server handlers. Each resolves text through ErrorMessageMapper and reports
 * subject and reason codes through onFailure. After onInstalled, the profile saved by onDownloaded
 * or onUserConfirmRequired is looked up again by ICCID in ProfileList and enabled on a free port
 * once a SIM slot wait runs its action. Pending notifications are handed to
 * SendNotificationOperation on several paths that end without an enable attempt.
 */
package com.miui.euicc.handlers;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.core.Agent;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.ProfileRegistry;
import com.miui.euicc.core.failures.EuiccFailureDescription;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.failures.GenericFailureDescription;
import com.miui.euicc.core.failures.ServerFailureDescription;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.util.GlobalSettingsUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.SimSlotAvailableWaiter;

import app.telephony.TelephonyUtils;

import app.euicc2.ErrorMessageMap;
import app.euicc2.ProfileList;

import model.EuiccPortSlot;

import ui.SharedEuiccPreferences;

import errors.ErrorMessageMapper;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadOperation {
  static String TAG = "Euicc-DownloadOperation";
  final OperationContext context;
  protected final Context appContext;
  /**
   * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
   * constructs the operation; the delayed enable step in onInstalled runs there.
   */
  Handler handler = new Handler();
  protected int state = 0;
  private final int mode;
  /**
   * Shared by most failure handlers; handleEuiccError builds its own mapper with the application
   * instance instead.
   */
  private final ErrorMessageMapper failureHelper = new ErrorMessageMapper();

  /**
   * Per-download agent listener. Keeps the profile from onDownloaded or onUserConfirmRequired so
   * it can be enabled once installation completes.
   */
  protected class DownloadCallback implements Agent.AgentCallback {
    private String progressText = "Download in progress: ";
    /**
     * Set by onDownloaded or onUserConfirmRequired; the delayed enable step in onInstalled reads
     * its ICCID, so one of those callbacks must have run by then.
     */
    private AndroidProfile profile;

    @Override
    public void onProgress(long actionId, int percentage) {
      LogUtil.info(TAG, "onProgress: downloadCallback percentage: " + percentage);
    }

    @Override
    public void onDownloading(long actionId, Profile profile) {
      LogUtil.debug(
          TAG,
          "onDownloading, actionId: "
              + actionId
              + ", profile name: "
              + profile.getName()
              + " ,provider: "
              + profile.getServiceProvider()
              + ", aid: "
              + profile.getProfileIdBytes()
              + ", iccid: "
              + profile.getIccid());
      // For example, a nickname "Work" gives "Work. Download in progress: "; with no nickname the
      // default text stays.
      if (profile.getNickname() != null) {
        this.progressText = String.format("%s. Download in progress: ", profile.getNickname());
      }
    }

    @Override
    public void onFailure(long actionId, Failure failure) {
      LogUtil.info(TAG, "download operation :" + failure);
      // Type 0 goes to the generic handler, 1 to the eUICC handler and 2 to the server handler;
      // any other type is only logged.
      switch (failure.getType()) {
        case 0:
          handleGenericError(failure);
          break;
        case 2:
          handleServerError(failure);
          break;
        case 1:
          handleEuiccError(failure);
          break;
      }
    }

    @Override
    public void onConfirmationCodeRequired(
        boolean usePrompt, Agent.ConfirmationCodeResponseCallback callback) {
      context.getCallback().onConfirmationCodeRequired(usePrompt, callback);
    }

    @Override
    public void onUserConsentRequired(
        ProfilePolicyRulesId[] rulesIds, Agent.UserConsentResponseCallback callback) {
      LogUtil.debug(TAG, "onUserConsentRequired: User consent requested");
      DownloadOperation.this.context.getCallback().onUserConsentRequired(rulesIds, callback);
    }

    /**
     * Only HTTP 200 with a non-null subject code, or a code from 400 to 599, reaches the callback;
     * a 302, or a 200 without a subject code, reports nothing. The detail defaults to the
     * result_code_sup string.
     */
    private void handleServerError(Failure failure) {
      ServerFailureDescription description = (ServerFailureDescription) failure.getDescription();
      String errorMessage = failureHelper.getErrorMessage(appContext, failure);
      String detail = appContext.getString(R.string.result_code_sup);
      if (description.getHttpResultCode() == 200 && description.getSubjectCode() != null) {
        switch (description.getSubjectCode()) {
          // Reason "4.8" under subject "8.1" swaps the detail for profile_exist_sub_status; other
          // reasons keep the default.
          case "8.1":
            if ("4.8".equals(description.getReasonCode())) {
              detail = appContext.getString(R.string.profile_exist_sub_status);
            }
            context
                .getCallback()
                .onFailure(
                    errorMessage,
                    detail,
                    description.getSubjectCode(),
                    description.getReasonCode());
            break;
          // Subject "8.2.7" is routed to handleConfirmationCodeError, which chooses its own detail
          // or prompts again.
          case "8.2.7":
            handleConfirmationCodeError(failure);
            break;
          default:
            context
                .getCallback()
                .onFailure(
                    errorMessage,
                    detail,
                    description.getSubjectCode(),
                    description.getReasonCode());
            break;
        }
      } else if (description.getHttpResultCode() >= 400
          && description.getHttpResultCode() <= 599) {
        // Subject and reason codes are passed as received and may be null here.
        context
            .getCallback()
            .onFailure(
                failureHelper.getErrorMessage(appContext, failure),
                detail,
                description.getSubjectCode(),
                description.getReasonCode());
      }
    }

    private void handleConfirmationCodeError(Failure failure) {
      LogUtil.info(TAG, "[handleConfirmationCodeError] handleConfirmationCodeError");
      ServerFailureDescription description = (ServerFailureDescription) failure.getDescription();
      String reasonCode = description.getReasonCode();
      String finalMsg = failureHelper.getErrorMessage(appContext, failure);
      // Reason "2.2" reports confirm_code_incorrect. "3.8" reports no failure and asks for the
      // code again. "6.4" and any other reason report result_code_sup.
      switch (reasonCode) {
        case "2.2":
          context
              .getCallback()
              .onFailure(
                  finalMsg,
                  appContext.getString(R.string.confirm_code_incorrect),
                  description.getSubjectCode(),
                  description.getReasonCode());
          return;
        case "3.8":
          notifyConfirmationCodeRequired();
          break;
        case "6.4":
          context
              .getCallback()
              .onFailure(
                  finalMsg,
                  appContext.getString(R.string.result_code_sup),
                  description.getSubjectCode(),
                  description.getReasonCode());
          return;
        default:
          String detail = appContext.getString(R.string.result_code_sup);
          context
              .getCallback()
              .onFailure(
                  finalMsg, detail, description.getSubjectCode(), description.getReasonCode());
      }
    }

    /**
     * The detail stays null unless the status word and origin match below and the code is 10.
     * Origin and code are sent as decimal strings, e.g. origin 2600 with code 10 gives "2600" and
     * "10".
     */
    private void handleEuiccError(Failure failure) {
      EuiccFailureDescription description = (EuiccFailureDescription) failure.getDescription();
      String errorMessage =
          new ErrorMessageMapper().getErrorMessage(LpaApplication.getInstance(), failure);
      int statusWord = description.getStatusWord();
      String detail = null;
      // 36864 is the status word 0x9000
      if (statusWord == 36864 && failure.getOrigin() == 2600) {
        if (description.getCode() == 10) {
          detail = LpaApplication.getInstance().getString(R.string.profile_exist_sub_status);
        }
        // Notifications are sent for this status word and origin whatever the code is.
        SendNotificationOperation.getInstance().sendNotifications();
      }
      context
          .getCallback()
          .onFailure(
              errorMessage,
              detail,
              String.valueOf(failure.getOrigin()),
              String.valueOf(description.getCode()));
    }

    /**
     * The detail string comes from ErrorMessageMap.detailResIds keyed by the failure code; with no
     * mapping it is an empty string, not null.
     */
    private void handleGenericError(Failure failure) {
      GenericFailureDescription description = (GenericFailureDescription) failure.getDescription();
      String errorMessage = failureHelper.getErrorMessage(appContext, failure);
      Integer detailResId = (Integer) ErrorMessageMap.detailResIds.get(description.getCode());
      String detail =
          detailResId != null
              ? appContext.getString(
                  ((Integer) ErrorMessageMap.detailResIds.get(Integer.valueOf(description.getCode())))
                      .intValue())
              : "";
      context
          .getCallback()
          .onFailure(
              errorMessage,
              detail,
              String.valueOf(failure.getOrigin()),
              String.valueOf(description.getCode()));
    }

    @Override
    public void onDownloaded(long actionId, Profile p) {
      this.profile = (AndroidProfile) p;
    }

    @Override
    public void onUserConfirmRequired(Profile p, Agent.UserConsentResponseCallback callback) {
      // The profile is stored before forwarding, so the same object is available to onInstalled
      // after the user answers.
      this.profile = (AndroidProfile) p;
      context.getCallback().onUserConfirmRequired(this.profile, callback);
    }

    @Override
    public void onInstalled(long actionId) {
      LogUtil.info(TAG, "[DownloadCallback] onInstalled: action id : " + actionId);
      // The provisioned flag is written before any enable decision, so it is set even when
      // enabling is skipped or fails.
      Settings.Global.putInt(
          LpaApplication.getApplication().getContentResolver(), "euicc_provisioned", 1);
      EuiccPortSlot slotInfo = getSimSlotInfo();
      // A negative port id skips enabling; getSimSlotInfo returns -1 when the
      // enable-after-download preference is off.
      boolean enabled = (Integer) slotInfo.getPortId() > -1;
      LogUtil.info(
          TAG,
          "onInstalled, enabled profile:"
              + enabled
              + ", port index:"
              + slotInfo.getPortId());
      if (!enabled) {
        // Completion is reported only when the saved profile has a name, but notifications are
        // sent either way.
        if (this.profile != null && this.profile.getName() != null) {
          context.getCallback().onOperationCompleted(OperationCallBack.RESULT.RESULT_OK);
        }
        SendNotificationOperation.getInstance().sendNotifications();
        return;
      }
      LogUtil.info(TAG, "[DownloadCallback] Enable profile as per LPA setting.");
      // When the limit-operation map has a TRUE key, ENABLE_FAILED is reported and nothing else
      // runs, including no notification send.
      if (new EuiccDeviceHelper().getLimitOperationState().containsKey(Boolean.TRUE)) {
        if (context.getCallback() != null) {
          context.getCallback().onOperationCompleted(OperationCallBack.RESULT.ENABLE_FAILED);
        }
      } else {
        // The profile list is reloaded only outside MEP mode; in MEP mode the current ProfileList
        // contents are used.
        if (!TelephonyUtils.isDeviceInMepMode(appContext)) {
          fetchProfiles();
        }
        handler.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                // The lookup runs 1000 ms after fetchProfiles starts its asynchronous load, so it
                // sees whatever ProfileList holds at that moment. If the ICCID is absent,
                // ENABLE_FAILED is reported.
                AndroidProfile p = ProfileList.getProfile(profile.getIccidString());
                if (p == null) {
                  if (context.getCallback() != null) {
                    context.getCallback().onOperationCompleted(OperationCallBack.RESULT.ENABLE_FAILED);
                  }
                  SendNotificationOperation.getInstance().sendNotifications();
                } else {
                  // The notification flag is set to 1 before enabling; enableProfile's failure
                  // path sets it back to 0.
                  GlobalSettingsUtil.setNotificationFlagForProfile(p, 1);
                  // Port and slot come from the slotInfo taken when onInstalled began, not from a
                  // fresh query.
                  int portId = (Integer) slotInfo.getPortId();
                  int slotId = (Integer) slotInfo.getSlotId();
                  new SimSlotAvailableWaiter()
                      .waitSimSlotAvailable(
                          slotId,
                          (ssa) -> {
                            enableProfile(p, portId);
                            return null;
                          },
                          3000L);
                }
              }
            },
            1000L);
      }
    }

    /**
     * Calls enableWithSlot with true and the saved port. Success reports RESULT_OK and a success
     * event. Failure reports ENABLE_FAILED, clears the notification flag and records the failure
     * event. Both paths skip the callback when it is null.
     */
    private void enableProfile(AndroidProfile p, int portId) {
      p.enableWithSlot(
          true,
          portId,
          new Profile.ProfileCallback() {
            @Override
            public void onSuccess() {
              LogUtil.debug(TAG, "[DownloadCallback] [Enable Profile] onSuccess()");
              if (context.getCallback() != null) {
                context.getCallback().onOperationCompleted(OperationCallBack.RESULT.RESULT_OK);
              }
              EsimEventReporter.reportEnableProfile(AnalyticsKeys.successValue, p);
            }

            @Override
            public void onFailure(Failure failure) {
              LogUtil.debug(TAG, "[DownloadCallback] [Enable Profile] onFailure()");
              if (context.getCallback() != null) {
                context.getCallback().onOperationCompleted(OperationCallBack.RESULT.ENABLE_FAILED);
              }
              GlobalSettingsUtil.setNotificationFlagForProfile(p, 0);
              EsimEventReporter.reportEnableProfileFailure(
                  AnalyticsKeys.failValue, failure, p);
            }
          });
    }

    /**
     * Returns (-1, -1) when the enable-after-download preference is off. Otherwise it returns the
     * free active eSIM port from SimCardUtil.
     */
    private EuiccPortSlot getSimSlotInfo() {
      if (!SharedEuiccPreferences.getInstance(LpaApplication.getApplication())
          .isDownloadedProfileEnabled()) {
        return new EuiccPortSlot(-1, -1);
      }
      EuiccPortSlot inactiveEsim =
          SimCardUtil.getInstance().getEsimFreeActivePort(LpaApplication.getApplication());
      return inactiveEsim;
    }

    /**
     * Replaces ProfileList only when at least one profile is returned, so an empty result keeps
     * the previous list. A load failure is only logged.
     */
    private void fetchProfiles() {
      LpaApplication.getInstance()
          .getProfileRegistry()
          .loadProfiles(
              new ProfileRegistry.ProfilesCallback() {
                @Override
                public void onSuccess(Profile[] profiles) {
                  LogUtil.info(TAG, "getProfiles:onSuccess " + " length:" + profiles.length);
                  List<AndroidProfile> sortedProfiles = new ArrayList<>(5);
                  if (profiles.length >= 1) {
                    for (Profile profile : profiles) {
                      sortedProfiles.add((AndroidProfile) profile);
                    }
                    ProfileList.setProfiles(sortedProfiles);
                  }
                }

                @Override
                public void onFailure(Failure callFailure) {
                  LogUtil.info(TAG, "getProfiles:onFailure");
                }
              },
              1,
              false);
    }
  }

  /**
   * Calls the no-argument confirmation prompt on the operation callback, unlike the forwarding
   * override in DownloadCallback. It does nothing when no callback is set.
   */
  private void notifyConfirmationCodeRequired() {
    if (context.getCallback() != null) {
      context.getCallback().onConfirmationCodeRequired();
    }
  }

  /**
   * appContext is the application instance from LpaApplication, whichever OperationContext is
   * supplied.
   */
  DownloadOperation(final OperationContext context, int mode) {
    this.context = context;
    appContext = LpaApplication.getInstance();
    this.mode = mode;
  }

  /**
   * Delegates to EuiccDeviceHelper's reject-PPR flag for the given LPA state.
   */
  protected boolean isPprRejected(int lpaState) {
    return new EuiccDeviceHelper().getRejectPprProfileFlag(lpaState);
  }
}
