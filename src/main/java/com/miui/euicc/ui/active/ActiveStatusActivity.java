/*
 * Drives one eSIM profile-adding session on screen. It reads and checks the launch intent, and
 * without network it may first enable a provisioning profile. It then runs either a download from
 * an activation code or a profile discovery, and ends on a success or failure page. Operations
 * report back through WeakCallbackProxy, which forwards each event only while this activity is
 * alive and not finishing. The activity answers with confirmation-code dialogs, policy-rule
 * dialogs or the confirm fragment, and passes the user's choice into the callback the operation
 * handed over. Fragments swap inside one container, the result page lives in a separate content
 * container, and backAllowed, consentAccepted, consentDone and lastResult carry state between
 * these steps and the lifecycle methods.
 */
package com.miui.euicc.ui.active;

import android.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.analytics.MqsEventReporter;
import com.miui.euicc.core.Agent;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.ProfilePolicyRulesId;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.core.internal.protocol.models.CancelReason;
import com.miui.euicc.handlers.DiscoverProfileOperation;
import com.miui.euicc.handlers.DpDownloadOperation;
import com.miui.euicc.handlers.OperationCallBack;
import com.miui.euicc.handlers.OperationContext;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.NetworkUtil;
import com.miui.euicc.util.StringSpanUtil;
import com.miui.euicc.util.ViewUtil;
import com.miui.euicc.widget.StateEditDialog;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;

import encoding.ByteFormatter;
import encoding.ValueFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;

import base.BaseActivity;
import listener.RetryListener;
import manager.EuiccManagerHolder;
import ui.DialogFactory;
import ui.PolicyTextUtils;
import ui.SharedEuiccPreferences;
import ui.UiUtil;

/**
 * Operations never receive this object directly; startOperation hands them a WeakCallbackProxy
 * that wraps it.
 */
public class ActiveStatusActivity extends BaseActivity implements OperationCallBack, RetryListener {
    private static final String TAG = "Euicc-ActiveStatusActivity";
    /**
     * Delay in milliseconds, 120000 or two minutes, after which a still-open policy dialog or an
     * unanswered confirm fragment cancels the consent with CancelReason.TIMEOUT. It is static and
     * not final, so a change affects every instance.
     */
    static int dialogTimeoutMs = 120000;
    /**
     * Set once a confirmation code was entered or was demanded by the activation code; later code
     * dialogs then pass an extra string as their second argument.
     */
    boolean codeEntered;
    TextView bottomButton;
    /**
     * consentAccepted becomes true in acceptAfterDelay, after which onUserConfirmRequired accepts
     * at once without showing anything.
     */
    boolean consentAccepted = false;
    /**
     * Set by either answer in the confirm fragment; it stops that fragment's timeout from
     * cancelling the consent.
     */
    boolean consentDone = false;
    /**
     * Callback from the latest consent or confirm request; onDestroy cancels it as POSTPONED if no
     * result was recorded yet.
     */
    Agent.UserConsentResponseCallback consentCallback;
    private OperationContext.OperationContextBuilder profileOperation;
    private DpDownloadOperation downloadOperation;
    private DiscoverProfileOperation discoverOperation;
    Handler handler = new Handler();
    String activationCode;
    String activateType;
    private String activateChannel;
    /**
     * Read from EuiccPrefs.isInProvision in parseIntent; together with the result it decides
     * whether the provisionResult extra goes to the profile list.
     */
    boolean provisionResultNeeded = false;
    /**
     * True after a resume with eSIM available, false after onPause or onDestroy.
     */
    boolean resumed = true;
    int lastUiMode;
    int lastOrientation;
    ProfilePolicyRulesId[] policyRuleIds;
    AndroidProfile profile;
    AlertDialog pprDialog;
    AlertDialog stateEditDialog;
    ImageView statusIcon;
    TextView messageText;
    TextView subMessageText;
    TextView errorText;
    TextView detailText;
    TextView eidText;
    ViewGroup contentContainer;
    ViewGroup fragmentContainer;
    ActiveConfirmFragment confirmFragment;
    ActiveLoadingFragment loadingFragment;
    NetworkErrorFragment networkErrorFragment;
    /**
     * Last result passed to onOperationCompleted; the failure path goes through onFailure and
     * leaves it unchanged.
     */
    RESULT lastResult;
    /**
     * False while the download runs after consent, as set in acceptAfterDelay; onBackPressed
     * ignores presses until onOperationCompleted or onFailure sets it back.
     */
    boolean backAllowed = true;
    /**
     * EID dialog opened from the result page; it is kept so dismissDialogs and
     * onConfigurationChanged can close it.
     */
    private Dialog pendingDialog;
    /**
     * Fragment tags used with showFragment and findFragment; onConfigurationChanged looks
     * fragments up by them to re-theme them.
     */
    String confirmTag = "loading";
    String loadingTag = "loading";
    String operateType;
    String networkErrorTag = "networkError";

    /**
     * Shown when the download operation needs a confirmation code; once codeEntered is set, the
     * dialog carries an extra string. The dialog is not cancelable, so the user must confirm or
     * cancel.
     */
    @Override
    public void onConfirmationCodeRequired() {
        this.stateEditDialog = new StateEditDialog(this, 2131755309, this.codeEntered ? getString(2131755044) : null, 2131755176, 2131755175, getString(2131755310), true, new DialogFactory.DialogCallback() {
            @Override
            public void onConfirm(String confirmationCode) {
                // Confirming restarts the same download operation with the code; downloadOperation
                // exists only when an activation code was given, as startOperation sets it up.
                ActiveStatusActivity.this.downloadOperation.setConfirmationCode(confirmationCode);
                ActiveStatusActivity.this.downloadOperation.start();
                ActiveStatusActivity.this.codeEntered = true;
            }

            @Override
            public void onCancel2() {
                // Cancel ends the activity with result 0, which is RESULT_CANCELED, and shows no
                // result page.
                ActiveStatusActivity.this.setResult(0);
                ActiveStatusActivity.this.finish();
            }
        });
        this.stateEditDialog.setCancelable(false);
        this.stateEditDialog.show();
    }

    /**
     * In this variant the operation waits on responseCallback instead of being restarted. The
     * entered code goes to setConfirmationCodeAndContinue, and cancel calls postpone before
     * finishing so the operation is not left waiting on a closed screen.
     */
    @Override
    public void onConfirmationCodeRequired(boolean isInjected, Agent.ConfirmationCodeResponseCallback responseCallback) {
        this.stateEditDialog = new StateEditDialog(this, 2131755309, this.codeEntered ? getString(2131755044) : null, 2131755176, 2131755175, getString(2131755310), true, new DialogFactory.DialogCallback() {
            @Override
            public void onConfirm(String confirmationCode) {
                ActiveStatusActivity.this.codeEntered = true;
                // An empty code while isInjected is set asks for the code once more
                if (isInjected && TextUtils.isEmpty(confirmationCode)) {
                    // The re-prompt passes false, so a second empty entry is not caught again and
                    // reaches the callback as entered.
                    ActiveStatusActivity.this.onConfirmationCodeRequired(false, responseCallback);
                } else if (responseCallback != null) {
                    responseCallback.setConfirmationCodeAndContinue(confirmationCode);
                }
            }

            @Override
            public void onCancel2() {
                ActiveStatusActivity.this.setResult(0);
                if (responseCallback != null) {
                    responseCallback.postpone();
                }
                ActiveStatusActivity.this.finish();
            }
        });
        this.stateEditDialog.setCancelable(false);
        this.stateEditDialog.show();
    }

    /**
     * Holds the activity only through a WeakReference, so a running operation does not keep it
     * alive. Each method forwards only while the activity is still reachable and not finishing.
     * Otherwise the three methods that carry a response callback call postpone on it so the
     * operation is not left waiting, while the other three drop the event.
     */
    static class WeakCallbackProxy implements OperationCallBack {
        private WeakReference activityRef;

        @Override
        public void onOperationCompleted(RESULT result) {
            WeakReference weakReference = this.activityRef;
            if (weakReference != null && weakReference.get() != null && !((ActiveStatusActivity) this.activityRef.get()).isFinishing()) {
                ((ActiveStatusActivity) this.activityRef.get()).onOperationCompleted(result);
            }
        }

        @Override
        public void onFailure(String errorMessage, String advise, String subjectCode, String reasonCode) {
            WeakReference weakReference = this.activityRef;
            if (weakReference == null || weakReference.get() == null || ((ActiveStatusActivity) this.activityRef.get()).isFinishing()) {
                return;
            }
            ((ActiveStatusActivity) this.activityRef.get()).onFailure(errorMessage, advise, subjectCode, reasonCode);
        }

        public WeakCallbackProxy(ActiveStatusActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onUserConfirmRequired(AndroidProfile profile, Agent.UserConsentResponseCallback callback) {
            WeakReference weakReference = this.activityRef;
            if (weakReference != null && weakReference.get() != null && !((ActiveStatusActivity) this.activityRef.get()).isFinishing()) {
                ((ActiveStatusActivity) this.activityRef.get()).onUserConfirmRequired(profile, callback);
            } else {
                callback.postpone();
            }
        }

        @Override
        public void onUserConsentRequired(ProfilePolicyRulesId[] policyRuleIds, Agent.UserConsentResponseCallback callback) {
            WeakReference weakReference = this.activityRef;
            if (weakReference != null && weakReference.get() != null && !((ActiveStatusActivity) this.activityRef.get()).isFinishing()) {
                ((ActiveStatusActivity) this.activityRef.get()).onUserConsentRequired(policyRuleIds, callback);
            } else {
                callback.postpone();
            }
        }

        @Override
        public void onConfirmationCodeRequired() {
            WeakReference weakReference = this.activityRef;
            if (weakReference == null || weakReference.get() == null || ((ActiveStatusActivity) this.activityRef.get()).isFinishing()) {
                return;
            }
            ((ActiveStatusActivity) this.activityRef.get()).onConfirmationCodeRequired();
        }

        @Override
        public void onConfirmationCodeRequired(boolean isInjected, Agent.ConfirmationCodeResponseCallback responseCallback) {
            WeakReference weakReference = this.activityRef;
            if (weakReference != null && weakReference.get() != null && !((ActiveStatusActivity) this.activityRef.get()).isFinishing()) {
                ((ActiveStatusActivity) this.activityRef.get()).onConfirmationCodeRequired(isInjected, responseCallback);
            } else {
                responseCallback.postpone();
            }
        }
    }

    /**
     * Shows the loading fragment and builds a fresh operation context on each call, so a retry
     * starts from scratch. A non-empty activationCode selects a download; otherwise a discovery
     * runs.
     */
    private void startOperation() {
        showFragment(2131362151, this.loadingFragment, this.confirmTag);
        this.profileOperation = new OperationContext.OperationContextBuilder(EuiccManagerHolder.getInstance());
        this.profileOperation.setCallback(new WeakCallbackProxy(this));
        if (!TextUtils.isEmpty(this.activationCode)) {
            this.downloadOperation = new DpDownloadOperation(this.activationCode, this.profileOperation.build());
            // The code is split on '$', and a fifth field of "1" asks for a confirmation code
            // before downloading. For example "1$host$match$$1" splits into five parts with index
            // 4 equal to "1", so the code dialog is shown; "1$host$match" gives three parts and
            // the download starts at once.
            String[] qrSplit = this.activationCode.split("\\$");
            if (qrSplit.length > 4 && "1".equals(qrSplit[4])) {
                showCodeDialog();
                // Marks the code as entered up front, so any later code request from the operation
                // shows the extra string in its dialog.
                this.codeEntered = true;
                return;
            } else {
                this.downloadOperation.start();
                return;
            }
        }
        LogUtil.info(TAG, "discoverProfileOperation execute");
        this.discoverOperation = new DiscoverProfileOperation(this.profileOperation.build());
        this.discoverOperation.startDiscovery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configureBeforeCreate(false);
        super.onCreate(savedInstanceState);
        setContentView(2131558428);
        // The initial uiMode and orientation are kept so onConfigurationChanged can tell whether a
        // change needs re-theming.
        this.lastUiMode = getResources().getConfiguration().uiMode;
        this.lastOrientation = getResources().getConfiguration().orientation;
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setExpandState(0);
        }
        // Intent parsing, view binding and the flow run only on a fresh start; when the activity
        // is recreated from saved state none of them run and the view fields stay null.
        if (savedInstanceState == null) {
            parseIntent();
            // parseIntent may already have called finish for a missing type, a bad channel or a
            // wrong caller; then nothing is bound or started.
            if (isFinishing()) {
                return;
            }
            bindViews();
            initFlow();
        }
    }

    /**
     * A retry runs startOperation again, which builds a new context and a new operation.
     */
    @Override
    public void onRetryRequested() {
        startOperation();
    }

    /**
     * Handles consent given in the confirm fragment. acceptAndContinue runs after millis through
     * fragmentContainer, or at once if the views were never bound. The runnable reads the
     * consentCallback field only when it runs, so a callback stored in the meantime is the one
     * accepted. Meanwhile the loading fragment shows the profile name and back is blocked; profile
     * must already be set by onUserConfirmRequired.
     */
    @Override
    public void acceptAfterDelay(long millis) {
        Agent.UserConsentResponseCallback responseCallback;
        this.consentDone = true;
        if (this.consentCallback != null) {
            this.consentAccepted = true;
            ViewGroup viewGroup = this.fragmentContainer;
            if (viewGroup != null) {
                viewGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActiveStatusActivity.this.consentCallback.acceptAndContinue();
                    }
                }, millis);
            } else {
                responseCallback = this.consentCallback;
                responseCallback.acceptAndContinue();
            }
            // The loading string is chosen by the device check in BuildUtil; both strings take the
            // profile name as their argument.
            if (BuildUtil.isNuwaOrFuxiDevice()) {
                this.loadingFragment.setLoadingText(getString(2131755055, new Object[]{this.profile.getName()}));
            } else {
                this.loadingFragment.setLoadingText(getString(2131755054, new Object[]{this.profile.getName()}));
            }
            showFragment(2131362151, this.loadingFragment, this.loadingTag);
            this.backAllowed = false;
        }
    }

    /**
     * Postponing consent from the confirm fragment postpones the operation and closes the screen;
     * consentDone also keeps the pending timeout from cancelling.
     */
    @Override
    public void onConsentPostponed() {
        this.consentDone = true;
        if (this.consentCallback != null) {
            this.consentCallback.postpone();
            finish();
        }
    }

    /**
     * The action bar home button acts like back, including the backAllowed check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * If the screen goes away before any result was recorded, the consent is cancelled as
     * POSTPONED so the operation does not wait for an answer that cannot come; then the dialogs
     * are closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.consentCallback != null && this.lastResult == null) {
            this.consentCallback.cancel(CancelReason.POSTPONED);
        }
        this.resumed = false;
        dismissDialogs();
        this.handler.removeMessages(0);
    }

    /**
     * With network the operation starts at once. Without network the flow looks for a provisioning
     * profile, class 1. If none is found, the network error shows. If one is found and no profile
     * is enabled, it is enabled in slot 0 first. If one is found while another profile is enabled,
     * the network error shows as well.
     */
    void initFlow() {
        this.networkErrorFragment = new NetworkErrorFragment(this);
        this.loadingFragment = new ActiveLoadingFragment();
        this.confirmFragment = new ActiveConfirmFragment();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Profile provisioningProfile = findProvisioningProfile(ProfileList.getProfileList());
            if (provisioningProfile == null) {
                LogUtil.info(TAG, "There is no provisioning profile on the eUICC.");
                showFragment(2131362151, this.networkErrorFragment, this.networkErrorTag);
                this.networkErrorFragment.scheduleAnnounce();
                return;
            } else {
                if (ProfileList.getEnabledProfile() == null) {
                    showFragment(2131362151, this.loadingFragment, this.loadingTag);
                    // On failure the network is checked again: if it came up in the meantime the
                    // operation starts anyway, otherwise the network error screen is shown.
                    provisioningProfile.enableWithSlot(true, 0, new Profile.ProfileCallback() {
                        @Override
                        public void onFailure(Failure failure) {
                            LogUtil.error(ActiveStatusActivity.TAG, "Enable the provisioning profile failed.");
                            if (!NetworkUtil.isNetworkAvailable(LpaApplication.getApplication())) {
                                ActiveStatusActivity.this.showFragment(2131362151, ActiveStatusActivity.this.networkErrorFragment, ActiveStatusActivity.this.networkErrorTag);
                                ActiveStatusActivity.this.networkErrorFragment.scheduleAnnounce();
                            } else {
                                ActiveStatusActivity.this.startOperation();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            LogUtil.info(ActiveStatusActivity.TAG, "Enable the provisioning profile successfully.");
                            // Blocks the calling thread for three seconds after the profile is
                            // enabled, then starts the operation.
                            SystemClock.sleep(3000L);
                            ActiveStatusActivity.this.startOperation();
                        }
                    });
                    return;
                }
                showFragment(2131362151, this.networkErrorFragment, this.networkErrorTag);
                this.networkErrorFragment.scheduleAnnounce();
                return;
            }
        }
        startOperation();
    }

    /**
     * Shown by startOperation when the activation code demands a confirmation code. Unlike the
     * operation's own prompts, it uses other button strings, and cancel completes with
     * RESULT_CANCEL, which finishes the activity.
     */
    void showCodeDialog() {
        this.stateEditDialog = new StateEditDialog(this, 2131755309, null, 2131755214, 2131755213, getString(2131755310), true, new DialogFactory.DialogCallback() {
            @Override
            public void onConfirm(String input) {
                ActiveStatusActivity.this.downloadOperation.setConfirmationCode(input);
                ActiveStatusActivity.this.downloadOperation.start();
            }

            @Override
            public void onCancel2() {
                ActiveStatusActivity.this.onOperationCompleted(RESULT.RESULT_CANCEL);
            }
        });
        this.stateEditDialog.setCancelable(false);
        this.stateEditDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses each dialog still held and clears its field, so a later timeout runnable sees a
     * null pprDialog and does nothing.
     */
    private void dismissDialogs() {
        if (this.pprDialog != null) {
            this.pprDialog.dismiss();
            this.pprDialog = null;
        }
        if (this.stateEditDialog != null) {
            this.stateEditDialog.dismiss();
            this.stateEditDialog = null;
        }
        if (this.pendingDialog != null) {
            this.pendingDialog.dismiss();
            this.pendingDialog = null;
        }
    }

    /**
     * Returns the first profile whose class is 1, cast to AndroidProfile, or null for an empty
     * list or no match; the raw list is cast element by element.
     */
    private AndroidProfile findProvisioningProfile(List list) {
        for (Profile candidate : (List<Profile>) list) {
            // Profile class 1 marks the provisioning profile
            if (candidate.getProfileClass() == 1) {
                LogUtil.debug(TAG, "isProvisioningProfileAvailable : YES");
                return (AndroidProfile) candidate;
            }
        }
        LogUtil.debug(TAG, "isProvisioningProfileAvailable : NO");
        return null;
    }

    /**
     * Reads the launch extras and calls finish on an invalid combination: no activation type, a
     * channel other than lpa, scanner or camara, or, for scanner and camara, a referrer other than
     * one fixed app URI. finish only marks the activity, so onCreate checks isFinishing
     * afterwards. The parsed values feed the analytics event sent at the end.
     */
    void parseIntent() {
        if (getIntent() != null) {
            this.activateType = getIntent().getStringExtra("com.miui.euicc.extra.ACTIVATE_TYPE");
            this.provisionResultNeeded = EuiccPrefs.isInProvision();
            if (TextUtils.isEmpty(this.activateType)) {
                finish();
            }
            this.activateChannel = getIntent().getStringExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL");
            if (!"lpa".equals(this.activateChannel) && !"scanner".equals(this.activateChannel) && !"camara".equals(this.activateChannel)) {
                finish();
                LogUtil.error(TAG, "Wrong activation channel:" + this.activateChannel);
                return;
            }
            if ("scanner".equals(this.activateChannel) || "camara".equals(this.activateChannel)) {
                // The referrer extras are set by the caller itself. Without them, getReferrer
                // gives the package that the system saw start this activity.
                getIntent().removeExtra(Intent.EXTRA_REFERRER);
                getIntent().removeExtra(Intent.EXTRA_REFERRER_NAME);
                Uri referrer = getReferrer();
                String referrerText = referrer != null ? referrer.toString() : null;
                // Only the exact string form of the referrer passes; a null referrer gives null
                // and fails the check.
                if (!"android-app://com.xiaomi.scanner".equals(referrerText)) {
                    finish();
                    LogUtil.error(TAG, "Wrong launched caller:" + referrer);
                    return;
                }
            }
            // Only manual activation carries an activation code; other types leave it null, which
            // makes startOperation run a discovery.
            if ("activate_manual".equals(this.activateType)) {
                this.activationCode = getIntent().getStringExtra("com.miui.euicc.extra.ACTIVATE_CODE");
            }
            this.operateType = getIntent().getStringExtra("com.miui.euicc.extra.OPERATE_TYPE");
            if ("auto".equals(this.operateType)) {
                setTitle(2131755599);
            }
            Bundle bundle = new Bundle();
            bundle.putString(AnalyticsKeys.operatorTypeKey, this.operateType);
            bundle.putString(AnalyticsKeys.addProfileChannelKey, this.activateChannel);
            bundle.putBoolean(AnalyticsKeys.isProvisionKey, this.provisionResultNeeded);
            EsimEventReporter.sendEvent(AnalyticsKeys.addProfileKey, bundle);
        }
    }

    /**
     * Must run before showResult, which uses these views without null checks; the layout is set in
     * onCreate.
     */
    void bindViews() {
        this.statusIcon = (ImageView) findViewById(2131362141);
        this.messageText = (TextView) findViewById(2131362500);
        this.subMessageText = (TextView) findViewById(2131362499);
        this.detailText = (TextView) findViewById(2131362486);
        this.bottomButton = (TextView) findViewById(2131361949);
        this.contentContainer = (ViewGroup) findViewById(2131362328);
        this.eidText = (TextView) findViewById(2131362493);
        this.fragmentContainer = (ViewGroup) findViewById(2131362151);
        this.errorText = (TextView) findViewById(2131362490);
        // Keeps the bottom button clear of the system bars and display cutout by setting its
        // bottom margin to the bottom inset plus a fixed dimension. With an inset of 48 px and a
        // dimension of 32 px, the margin becomes 80 px. Insets are read ignoring visibility, so
        // the margin stays the same when the bars hide, and they are returned unconsumed.
        this.contentContainer.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(v);
                if (windowInsets == null) {
                    return insets;
                }
                Insets gestureInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // The cast requires the button to sit in a ConstraintLayout.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) ActiveStatusActivity.this.bottomButton.getLayoutParams();
                marginLayoutParams.bottomMargin = gestureInsets.bottom + ActiveStatusActivity.this.getResources().getDimensionPixelSize(2131165276);
                ActiveStatusActivity.this.bottomButton.setLayoutParams(marginLayoutParams);
                return insets;
            }
        });
        // The EID label's spoken description is built by StringSpanUtil from the label text and
        // its "EID" match.
        this.eidText.setContentDescription(StringSpanUtil.INSTANCE.spaceOutMatch("EID", getString(2131755769)));
    }

    /**
     * Switches from the fragment container to the result page, fills it for the result, sends the
     * add-profile-result analytics event and wires both clickable views. RESULT_OK and
     * ENABLE_FAILED set their texts only when profile is known. Every other result, RESULT_FAILED
     * included, calls setResult(0) and shows either the generic text or the network-data failure
     * text.
     */
    void showResult(RESULT result, String errorMessage, String advise, String subjectCode, String reasonCode) {
        this.fragmentContainer.setVisibility(8);
        this.contentContainer.setVisibility(0);
        if (result == RESULT.RESULT_OK) {
            if (this.profile != null) {
                this.statusIcon.setImageResource(2131230869);
                this.subMessageText.setVisibility(8);
                this.messageText.setText(getString(2131755350, new Object[]{this.profile.getName()}));
            }
        } else if (result == RESULT.ENABLE_FAILED) {
            this.detailText.setVisibility(8);
            if (this.profile != null) {
                this.messageText.setText(getString(2131755349, new Object[]{this.profile.getName()}));
                this.subMessageText.setText(2131755348);
            }
        } else {
            setResult(0);
            boolean isNetDataError = false;
            // The network-data case needs automatic activation and subject code "2900" or "2901".
            // For example, activate_auto with "2901" shows the network-data texts and hides
            // errorMessage and advise; activate_manual with "2901" shows the generic text plus any
            // non-empty errorMessage and advise.
            if ("activate_auto".equals(this.activateType) && ("2900".equals(subjectCode) || "2901".equals(subjectCode))) {
                isNetDataError = true;
            }
            if (isNetDataError) {
                this.messageText.setText(2131755745);
                this.subMessageText.setText(getString(2131755691));
            } else {
                this.messageText.setText(2131755351);
            }
            // A non-empty errorMessage replaces the sub message in the error view.
            if (!TextUtils.isEmpty(errorMessage) && !isNetDataError) {
                this.subMessageText.setVisibility(8);
                this.errorText.setVisibility(0);
                this.errorText.setText(errorMessage);
            }
            if (!TextUtils.isEmpty(advise) && !isNetDataError) {
                this.detailText.setVisibility(0);
                this.detailText.setText(advise);
            }
            this.eidText.setVisibility(0);
        }
        Bundle bundle = new Bundle();
        // The bundle always carries the version, result, provision flag, operate type and channel.
        // Profile fields are added only when a profile is known, and subject and reason codes only
        // when a subject code is present.
        bundle.putString(AnalyticsKeys.svnKey, EuiccManagerHolder.getInstance().getVersionManager().getVersion().toString());
        AndroidProfile androidProfile = this.profile;
        if (androidProfile != null) {
            byte[] profileBytes = androidProfile.getDataBytes();
            if (profileBytes != null) {
                bundle.putString(AnalyticsKeys.mccmncKey, ByteFormatter.format(profileBytes));
            }
            bundle.putString(AnalyticsKeys.providerNameKey, this.profile.getServiceProvider());
            bundle.putString(AnalyticsKeys.pprKey, ProfileList.getFirstPolicyRuleId(this.profile));
            bundle.putString(AnalyticsKeys.iccidKey, ValueFormatter.format(this.profile.getIccid()));
        }
        if (!TextUtils.isEmpty(subjectCode)) {
            bundle.putString(AnalyticsKeys.subjectCodeKey, subjectCode);
            bundle.putString(AnalyticsKeys.reasonCodeKey, reasonCode);
        }
        bundle.putString(AnalyticsKeys.resultKey, result.toString());
        bundle.putBoolean(AnalyticsKeys.isProvisionKey, this.provisionResultNeeded);
        bundle.putString(AnalyticsKeys.operatorTypeKey, this.operateType);
        bundle.putString(AnalyticsKeys.addProfileChannelKey, this.activateChannel);
        EsimEventReporter.sendEvent(AnalyticsKeys.addProfileResultKey, bundle);
        this.bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // provisionResult is added only during provisioning, while the eSIM is not yet
                // provisioned, after RESULT_OK and with the downloaded profile enabled;
                // onBackPressed applies the same rule.
                if (ActiveStatusActivity.this.provisionResultNeeded && !EuiccDeviceHelper.isEsimProvisioned() && ActiveStatusActivity.this.lastResult == RESULT.RESULT_OK && SharedEuiccPreferences.getInstance(ActiveStatusActivity.this).isDownloadedProfileEnabled()) {
                    intent.putExtra("provisionResult", true);
                }
                CommonUtils.startProfileListActivity(ActiveStatusActivity.this, intent);
                ActiveStatusActivity.this.finish();
            }
        });
        this.eidText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is stored so dismissDialogs and a theme or orientation change can
                // close it.
                Dialog dialog = UiUtil.createDialogForCachedEid(v.getContext());
                ActiveStatusActivity.this.pendingDialog = dialog;
            }
        });
        // Announces the result title for accessibility once the texts are set.
        scheduleAnnounce();
    }

    /**
     * Posts the announcement 100 ms later on the message view; nothing is posted before bindViews
     * has run.
     */
    private void scheduleAnnounce() {
        TextView textView = this.messageText;
        if (textView != null) {
            textView.postDelayed(() -> announceTitle(), 100L);
        }
    }

    /**
     * Event type 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED, sent from the message view so
     * accessibility services announce it.
     */
    private void announceTitle() {
        this.messageText.sendAccessibilityEvent(8);
    }

    /**
     * Asks for consent to the profile's policy rules in a dialog that describes them. Confirm
     * accepts and lets the operation continue; cancel cancels as POSTPONED and completes with
     * RESULT_CANCEL, which finishes the activity. The rules are also kept for the confirm
     * fragment.
     */
    @Override
    public void onUserConsentRequired(ProfilePolicyRulesId[] ppr, Agent.UserConsentResponseCallback callback) {
        this.consentCallback = callback;
        this.policyRuleIds = ppr;
        this.pprDialog = DialogFactory.createTitledDialog(this, LpaApplication.getInstance().getString(2131755161), PolicyTextUtils.describePolicyRules(LpaApplication.getApplication(), this.policyRuleIds), LpaApplication.getInstance().getString(2131755253), LpaApplication.getInstance().getString(2131755252), new DialogFactory.DialogCallback() {
            @Override
            public void onConfirm(String input) {
                LogUtil.debug(ActiveStatusActivity.TAG, "User Consent --> Accept and Continue.");
                callback.acceptAndContinue();
            }

            @Override
            public void onCancel2() {
                LogUtil.debug(ActiveStatusActivity.TAG, "User Consent --> Postponed and Stop to continue!");
                callback.cancel(CancelReason.POSTPONED);
                ActiveStatusActivity.this.onOperationCompleted(RESULT.RESULT_CANCEL);
            }
        });
        this.pprDialog.show();
        // If the dialog is still open after dialogTimeoutMs, the consent is cancelled with TIMEOUT
        // and the dialog is closed; the activity itself is not finished here.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActiveStatusActivity.this.pprDialog != null && ActiveStatusActivity.this.pprDialog.isShowing()) {
                    callback.cancel(CancelReason.TIMEOUT);
                    ActiveStatusActivity.this.pprDialog.dismiss();
                    LogUtil.debug(ActiveStatusActivity.TAG, "ppr confirm timeout");
                }
            }
        }, dialogTimeoutMs);
    }

    /**
     * Called when the operation has a profile to confirm. If consent was already accepted in this
     * session, it continues at once. Otherwise, when an enabled profile exists and
     * ProfileList.hasPpr1 holds for it, a non-cancelable warning dialog comes first: negative
     * cancels as POSTPONED and finishes, positive opens the confirm fragment. With no enabled
     * profile or no such rule, the confirm fragment opens directly.
     */
    @Override
    public void onUserConfirmRequired(final AndroidProfile profile, final Agent.UserConsentResponseCallback callback) {
        this.profile = profile;
        this.consentCallback = callback;
        if (!this.consentAccepted) {
            AndroidProfile enabledProfile = ProfileList.getEnabledProfile();
            if (enabledProfile == null || !ProfileList.hasPpr1(enabledProfile)) {
                showConfirmFragment(callback);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(2131755291));
            builder.setMessage(getString(2131755287));
            builder.setCancelable(false);
            builder.setNegativeButton(2131755252, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.cancel(CancelReason.POSTPONED);
                    dialog.dismiss();
                    ActiveStatusActivity.this.finish();
                }
            });
            builder.setPositiveButton(2131755050, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActiveStatusActivity.this.showConfirmFragment(callback);
                }
            });
            this.pprDialog = builder.create();
            this.pprDialog.show();
            // Same two-minute timeout as the policy dialog: an unanswered warning cancels with
            // TIMEOUT and closes, leaving the activity open.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActiveStatusActivity.this.pprDialog != null && ActiveStatusActivity.this.pprDialog.isShowing()) {
                        callback.cancel(CancelReason.TIMEOUT);
                        ActiveStatusActivity.this.pprDialog.dismiss();
                        LogUtil.debug(ActiveStatusActivity.TAG, "user confirm ppr timeout");
                    }
                }
            }, dialogTimeoutMs);
            return;
        }
        callback.acceptAndContinue();
    }

    /**
     * Each resume rechecks eSIM availability; handleEsimUnavailable runs when it is missing,
     * otherwise resumed is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
        } else {
            this.resumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    /**
     * Hands the profile, this activity and the policy rules to the confirm fragment and shows it.
     * The timeout cancels with TIMEOUT only if neither acceptAfterDelay nor onConsentPostponed has
     * run and the activity is not finishing.
     */
    void showConfirmFragment(final Agent.UserConsentResponseCallback callback) {
        this.confirmFragment.setProfileData(this.profile, this, this.policyRuleIds);
        showFragment(2131362151, this.confirmFragment, this.confirmTag);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActiveStatusActivity.this.isFinishing() && !ActiveStatusActivity.this.consentDone) {
                    callback.cancel(CancelReason.TIMEOUT);
                    ActiveStatusActivity.this.confirmFragment.dismissDialog();
                }
            }
        }, dialogTimeoutMs);
    }

    /**
     * Shows the failure page with the given texts and codes, reports them to MqsEventReporter as
     * esim_add_profile_failure and re-enables back; lastResult stays unchanged.
     */
    @Override
    public void onFailure(String errorMessage, String advise, String subjectCode, String reasonCode) {
        showResult(RESULT.RESULT_FAILED, errorMessage, advise, subjectCode, reasonCode);
        HashMap hashMap = new HashMap();
        hashMap.put("errorMessage", errorMessage);
        hashMap.put("advise", advise);
        hashMap.put("subjectCode", subjectCode);
        hashMap.put("reasonCode", reasonCode);
        MqsEventReporter.getInstance().reportEvent("esim_add_profile_failure", hashMap);
        this.backAllowed = true;
    }

    /**
     * Records the result first, which also keeps onDestroy from cancelling the consent.
     * RESULT_CANCEL closes the screen with result 0; any other result shows the result page
     * without error details.
     */
    @Override
    public void onOperationCompleted(RESULT result) {
        this.lastResult = result;
        this.backAllowed = true;
        if (result == RESULT.RESULT_CANCEL) {
            setResult(0);
            finish();
            return;
        }
        showResult(result, null, null, null, null);
    }

    /**
     * Back does nothing while backAllowed is false. Otherwise it opens the profile list with the
     * same provisionResult rule as the bottom button and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (!this.backAllowed) {
            return;
        }
        Intent intent = new Intent();
        if (this.provisionResultNeeded && !EuiccDeviceHelper.isEsimProvisioned() && this.lastResult == RESULT.RESULT_OK && SharedEuiccPreferences.getInstance(this).isDownloadedProfileEnabled()) {
            intent.putExtra("provisionResult", true);
        }
        CommonUtils.startProfileListActivity(this, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Re-applies theme colors only when uiMode or orientation really changed and the views are
     * bound, as shown by a non-null messageText. A fragment is re-themed only if the one found
     * under its tag has the expected type. The EID dialog is closed rather than re-themed, and the
     * bottom margin is reset when BuildUtil.isDisabled holds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.messageText != null && (newConfig.uiMode != this.lastUiMode || newConfig.orientation != this.lastOrientation)) {
            this.lastUiMode = newConfig.uiMode;
            this.lastOrientation = newConfig.orientation;
            getWindow().getDecorView().setBackgroundColor(getColor(2131099682));
            this.messageText.setTextColor(getColor(2131101107));
            this.subMessageText.setTextColor(getColor(2131099693));
            this.errorText.setTextColor(getColor(2131099693));
            this.detailText.setTextColor(getColor(2131101107));
            if (findFragment(this.confirmTag) instanceof ActiveConfirmFragment) {
                this.confirmFragment.applyThemeColors();
            }
            if (findFragment(this.loadingTag) instanceof ActiveLoadingFragment) {
                this.loadingFragment.applyTint();
            }
            if (findFragment(this.networkErrorTag) instanceof NetworkErrorFragment) {
                this.networkErrorFragment.applyTheme();
            }
            if (this.pendingDialog != null) {
                this.pendingDialog.dismiss();
                this.pendingDialog = null;
            }
            if (BuildUtil.isDisabled()) {
                ViewUtil.setBottomMargin(this.bottomButton, getResources().getDimensionPixelSize(2131166120));
            }
        }
    }
}
