/*
 * Shows one SIM subscription, picked by the ICCID in the fragment arguments, and lets the user
 * turn it on or off, rename it, delete it or convert a physical SIM to an eSIM. loadProfile finds
 * the SubscriptionInfo and, if there is one, the eUICC profile from ProfileList, and sets
 * `embedded`. refreshContent then copies that state into the views. User actions go to
 * ESimControllerPresenter, which reports back through the ESimControllerView callbacks in this
 * class; most of them end in loadProfile or restoreSwitchState so the switch matches the real SIM
 * state again. Receivers registered in onAttach and removed in onDestroyView pass SIM and eUICC
 * changes through a debounced handler message that reloads the page.
 */
package com.miui.euicc.ui.main.v2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.telephony.SubscriptionInfo
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import broadcast.LocalBroadcast
import simslot.ESimControllerView
import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.failures.EuiccFailureDescription
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.core.internal.protocol.models.DisableProfileRespResult
import com.miui.euicc.policy.EsimDeletePolicyController
import com.miui.euicc.policy.EsimDeletePolicyController.DeletePolicy
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.scope.util.launchScopeWithFragment
import com.miui.euicc.scope.util.runOnMainThread
import com.miui.euicc.scope.util.withIoContext
import com.miui.euicc.scope.util.withMainContext
import com.miui.euicc.ui.BaseFragment
import com.miui.euicc.ui.mvp.presenter.ESimControllerPresenter
import com.miui.euicc.util.BuildUtil
import com.miui.euicc.util.CommonUtils
import com.miui.euicc.util.EsimStateUtil
import com.miui.euicc.util.GlobalSettingsUtil
import com.miui.euicc.util.LogUtil
import com.miui.euicc.util.ProfileUtil
import com.miui.euicc.util.ToastUtil
import ui.DialogFactory
import ui.UiUtil
import kotlinx.coroutines.delay
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.ProgressDialog
import miuix.slidingwidget.widget.SlidingSwitch
import app.euicc2.ProfileList
import euicc.receiver.AbsentReceiver as EuiccAbsentReceiver
import euicc.receiver.RefreshedReceiver as EuiccRefreshedReceiver
import euicc.receiver.ServiceProvidersUpdatedReceiver as EuiccServiceProviderReceiver
import euicc.receiver.SimSlotStatusReceiver as EuiccSlotReceiver
import util.HexUtil

/**
 * Implements ESimControllerView so the presenter can open dialogs, show progress and deliver
 * enable, disable, rename and delete results back into this screen.
 */
class ProfileManageV2Fragment : BaseFragment(), ESimControllerView {

    /**
     * Main-looper handler whose only handled message, what = 1, is the debounced reload posted by
     * scheduleSimRefresh; onDestroyView clears its pending messages.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            when (message.what) {
                1 -> {
                    loadProfile()
                }
            }
        }
    }

    /**
     * Assigned in onCreate only when arguments exist, and it must be set before loadProfile reads
     * it, or the lateinit access throws.
     */
    private lateinit var iccid: String

    private var switchTitle: TextView? = null

    private var switchLayout: ViewGroup? = null

    private var slidingSwitch : SlidingSwitch? = null

    private var switchClickArea: View? = null

    private var topDivider: View? = null

    private var bottomDivider: View? = null

    private var carrierNameView: TextView? = null

    private var statusText: TextView? = null

    private var iccidView: TextView? = null

    private var cardLayout: ViewGroup? = null

    private var nicknameView: TextView? = null
    private var deleteButton: TextView? = null
    private var convertButton: TextView? = null
    private var progressDialog: ProgressDialog? = null
    private var deleteDialog: AlertDialog? = null

    /**
     * True when the subscription reports itself as embedded or ProfileList knows a profile for
     * this ICCID. Enable, disable and rename take their eSIM paths only when this is true and
     * `profile` is also non-null.
     */
    private var embedded: Boolean = false

    private var subscriptionInfo: SubscriptionInfo? = null

    /**
     * Null for a physical SIM, and also for an embedded subscription that ProfileList does not
     * list.
     */
    private var profile: AndroidProfile? = null

    /**
     * Created with this fragment as its view; onDestroyView releases it through
     * presenter.onDestroy.
     */
    private val presenter = ESimControllerPresenter(this)

    /**
     * Holds the 60-second progress-dialog timeout started in showStatus; each new call cancels and
     * replaces it.
     */
    private var scope: AndroidScope? = null

    /**
     * This receiver and the next two go through LocalBroadcast and do nothing but schedule a
     * debounced reload, so a burst of eUICC events causes a single loadProfile.
     */
    private val refreshedReceiver: EuiccRefreshedReceiver = object : EuiccRefreshedReceiver() {
        override fun onAction() {
            LogUtil.debug(TAG, "EuiccRefreshedReceiver refreshAllSim")
            scheduleSimRefresh()
        }
    }

    private val absentReceiver: EuiccAbsentReceiver = object : EuiccAbsentReceiver() {
        override fun onAction() {
            LogUtil.debug(TAG, "EuiccAbsentReceiver refreshAllSim")
            scheduleSimRefresh()
        }
    }

    private val slotReceiver: EuiccSlotReceiver = object : EuiccSlotReceiver() {
        override fun onAction() {
            LogUtil.debug(TAG, "EuiccSlotReceiver refreshAllSim")
            scheduleSimRefresh()
        }
    }

    /**
     * Registered with the platform context instead of LocalBroadcast. It refreshes only the
     * carrier name, and only when there is no eUICC profile to show, because refreshContent
     * prefers the profile's service provider name.
     */
    private val serviceProviderReceiver: EuiccServiceProviderReceiver =
        object : EuiccServiceProviderReceiver() {

            override fun onAction() {
                LogUtil.debug(TAG, "EuiccServiceProviderUpdateReceiver refreshAllSim")
                if (!embedded || profile == null) {
                    subscriptionInfo = SimCardUtil.getInstance().getSubscriptionInfoByIccId(iccid)
                    subscriptionInfo?.run {
                        carrierNameView?.text = this.carrierName
                    }
                }
            }
        }

    /**
     * The switch stays off while the presenter runs; cancelling in showDisableConfirm, or a
     * failure in onDisableResult, turns it back on.
     */
    private fun disableProfile() {
        // The presenter asks for a confirmation first (showDisableConfirm).
        presenter.refreshProfile(profile)
    }

    /**
     * For an eSIM profile, a locked ICCID shows a dialog and puts the switch back off; otherwise
     * the presenter enables the profile. For a physical SIM, slot 0 is checked. With no
     * subscription there, or an inactive one, action 0 switches straight in. An active slot-0
     * subscription whose ICCID has PPR1 gives action 48, which refuses. Any other active slot-0
     * subscription gives action 1, which asks before replacing it.
     */
    private fun enableProfile() {
        if (embedded && profile != null) {
            if (UiUtil.isLockedInSet(profile!!.iccidString)) {
                UiUtil.showConfirmDialog(requireActivity())
                slidingSwitch?.isChecked = false
            } else {
                presenter.enableProfile()
            }
        } else {
            // processAction returns Unit, so `?: return processAction(0)` runs the action and
            // leaves the method in a single expression.
            val info = SimCardUtil.getInstance().getSubscriptionInfoForSlot(0)
                ?: return processAction(0)
            if (!SimCardUtil.getInstance().isSubscriptionActive(info)) {
                return processAction(0)
            }
            if (ProfileList.hasPpr1ByName(info.iccId)) {
                processAction(48)
            } else {
                processAction(1)
            }
        }
    }

    /**
     * Reached from onActivityResult once the device password has been confirmed.
     */
    private fun onPasswordConfirmed() {
        showDeleteConfirmDialog()
    }

    /**
     * The analytics event is sent before the double-click check, so every tap is counted,
     * including ones that are then ignored. The platform convert-to-embedded action is started
     * with this subscription's id. Any exception, for example when no activity handles the action,
     * is only logged. Nothing happens when subscriptionInfo is null.
     */
    private fun onConvertClick(view: View) {
        val properties = Bundle()
        EsimEventReporter.sendEvent(AnalyticsKeys.clickConvertToEsimKey, properties)

        if (CommonUtils.isFastDoubleClick()) {
            return
        }
        subscriptionInfo?.let {
            val subId = it.subscriptionId
            try {
                val intent = Intent("android.telephony.euicc.action.CONVERT_TO_EMBEDDED_SUBSCRIPTION")
                intent.putExtra("subId", subId)
                context?.startActivity(intent)
                LogUtil.info(TAG, "pSIM startConvert")
            } catch (e: Exception) {
                LogUtil.errorWithThrowable(TAG, "startConvert Failure: ", e)
            }
        }
    }

    /**
     * Ignores fast repeat taps and taps while busy, then clicks the switch for the user. That
     * fires the perform-checked-change listener, which calls onSwitchCheckedChange.
     */
    private fun onSwitchLayoutClick(view: View?) {
        LogUtil.debug(TAG, "mSwitchLayout Click")
        if (CommonUtils.isFastDoubleClick()) {
            return
        }
        if (isBusy()) {
            return
        }
        slidingSwitch?.performClick()
    }

    /**
     * Turning the switch on always goes to enableProfile. Turning it off disables an eSIM profile;
     * a physical SIM cannot be turned off here, so the switch is set back to on.
     */
    private fun onSwitchCheckedChange(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        LogUtil.debug(
            TAG,
            "isChecked:$isChecked  isEmbedded:$embedded" + "  mProfile != null:${profile != null}"
        )
        if (isChecked) {
            enableProfile()
            return
        }

        if (embedded && profile != null) {
            disableProfile()
        } else {
            slidingSwitch?.isChecked = true
        }
    }

    /**
     * Passes taps on the overlay to switchLayout, so they go through the same double-click and
     * busy checks.
     */
    private fun onSwitchAreaClick(view: View?) {
        switchLayout?.performClick()
    }

    private fun onNicknameClick(view: View?) {
        if (CommonUtils.isFastDoubleClick()) {
            return
        }
        showRenameDialog()
    }

    /**
     * The delete policy decides the path. ALLOW_MANDATORY asks for the device password first,
     * through the Settings confirmation activity, when the device is secure; otherwise it shows
     * the confirmation dialog at once. The network and Wi-Fi policies show a notice and delete
     * nothing. Any other policy does nothing.
     */
    private fun onDeleteClick(view: View?) {
        if (CommonUtils.isFastDoubleClick()) {
            return
        }
        if (isBusy()) {
            return
        }
        profile?.run {
            val policy = presenter.getDeletePolicy(this)

            when (policy) {
                EsimDeletePolicyController.DeletePolicy.DELETE_POLICY_ALLOW_MANDATORY -> {
                    if (UiUtil.isDeviceSecure()) {
                        startActivityForResult(
                                Intent().apply {
                                    component = ComponentName("com.android.settings",
                                        "com.android.settings.MiuiConfirmCommonPassword")
                                },
                                REQUEST_CODE_PASSWORD_CONFIRM
                        )
                    } else {
                        showDeleteConfirmDialog()
                    }
                }
                EsimDeletePolicyController.DeletePolicy.DELETE_POLICY_NETWORK_CONNECTED_MANDATORY,
                EsimDeletePolicyController.DeletePolicy.DELETE_POLICY_WIFI_CONNECTED_MANDATORY -> {
                    showDeletePolicyDialog(policy)
                }
                else -> {}
            }
        }
    }

    /**
     * Only a RESULT_OK for the password request counts. The confirmation dialog opens 300 ms later
     * through a new main-looper Handler, not the `handler` field, so onDestroyView does not cancel
     * it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PASSWORD_CONFIRM && resultCode == Activity.RESULT_OK) {
            Handler(Looper.getMainLooper()).postDelayed({
                onPasswordConfirmed()
            }, 300)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Finishes the host activity when the ICCID is empty or no subscription matches it. onCreate
     * passes false because the views do not exist yet; onViewInflated fills them later.
     */
    private fun loadProfile(refreshContent: Boolean = true) {
        if (TextUtils.isEmpty(iccid)) {
            LogUtil.debug(TAG, "mIccid is isEmpty")
            activity?.finish()
            return
        }
        subscriptionInfo = SimCardUtil.getInstance().getSubscriptionInfoByIccId(iccid)
        if (subscriptionInfo == null) {
            LogUtil.debug(TAG, "mSubscriptionInfo is null")
            activity?.finish()
            return
        }
        LogUtil.debug(TAG, "current page mSubscriptionInfo:$subscriptionInfo")
        profile = ProfileList.getProfile(iccid)
        // For example, a physical SIM with no listed profile gives false. An embedded subscription
        // that ProfileList does not list gives true while `profile` stays null, so the paths that
        // need both values treat it as a physical SIM.
        embedded = subscriptionInfo?.isEmbedded == true  || profile != null
        LogUtil.debug(TAG, "current page " +
                    "isEmbedded:$embedded   mProfile != null:${profile != null}")
        if (refreshContent) refreshContent()
    }

    /**
     * Registering here and unregistering in onDestroyView means the receivers outlive a view that
     * is destroyed and rebuilt while the fragment stays attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerReceivers()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
        arguments?.run {
            // The string template turns a missing "iccid" key into the text "null", not an empty
            // string, so loadProfile's empty check passes and the lookup by ICCID then finds no
            // subscription.
            iccid = "${getString("iccid")}"
        }
        loadProfile(false)
    }

    /**
     * Drops the delete dialog reference as well as dismissing it, so the next
     * showDeleteConfirmDialog builds a new dialog from current data.
     */
    override fun onStop() {
        super.onStop()
        deleteDialog?.run {
            if (deleteDialog!!.isShowing) {
                LogUtil.info(TAG, "onStop delete dialog dismiss")
                deleteDialog!!.dismiss()
            }
        }
        deleteDialog = null
    }

    /**
     * Runs its cleanup before super: stops broadcasts, drops any pending reload, closes the
     * progress dialog and releases the presenter.
     */
    override fun onDestroyView() {
        unregisterReceivers()
        handler.removeCallbacksAndMessages(null)
        progressDialog?.dismiss()
        progressDialog = null
        presenter.onDestroy()

        super.onDestroyView()
    }

    /**
     * Binds every view and wires the clicks. The overlay passes taps to switchLayout, which passes
     * them to slidingSwitch; the card opens rename, and the buttons start convert and delete.
     */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_profile_manage_v2, container, false)
        switchTitle = rootView.findViewById(R.id.profile_manage_v2_title)
        switchLayout = rootView.findViewById(R.id.profile_manage_v2_switch_layout)
        slidingSwitch = rootView.findViewById(R.id.profile_manage_v2_switch)
        switchClickArea = rootView.findViewById(R.id.profile_manage_v2_switch_v_layer)
        topDivider = rootView.findViewById(R.id.profile_manage_v2_divider)
        bottomDivider = rootView.findViewById(R.id.card_layout_divider)
        carrierNameView = rootView.findViewById(R.id.profile_manage_v2_card_other_account)
        statusText = rootView.findViewById(R.id.profile_manage_v2_card_status)
        iccidView = rootView.findViewById(R.id.profile_manage_v2_card_iccid)
        cardLayout = rootView.findViewById(R.id.profile_manage_v2_card)
        nicknameView = rootView.findViewById(R.id.profile_manage_v2_card_nickname)
        deleteButton = rootView.findViewById(R.id.profile_manage_v2_card_delete)
        convertButton = rootView.findViewById(R.id.profile_manage_v2_card_convert)

        convertButton?.setOnClickListener { onConvertClick(it) }
        switchLayout?.let {
            // Makes screen readers treat the whole row as a checkable toggle, with its checked
            // state read from slidingSwitch each time the node info is built.
            ViewCompat.setAccessibilityDelegate(
                it,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.setClickable(true)
                        info.setCheckable(true)
                        info.setChecked(slidingSwitch != null && slidingSwitch!!.isChecked)
                    }
            })
        }
        switchLayout?.setOnClickListener { v -> onSwitchLayoutClick(v) }
        switchLayout?.requestFocus()
        // Switch changes made by the user reach onSwitchCheckedChange through this listener.
        slidingSwitch?.setOnPerformCheckedChangeListener(
            SlidingSwitch.OnPerformCheckedChangeListener { buttonView, isChecked ->
                onSwitchCheckedChange(
                    buttonView,
                    isChecked
                )
            })
        switchClickArea?.setOnClickListener { v -> onSwitchAreaClick(v) }
        cardLayout?.setOnClickListener { v -> onNicknameClick(v) }
        deleteButton?.setOnClickListener { v -> onDeleteClick(v) }
        return rootView
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        refreshContent()
    }

    /**
     * The carrier name uses the profile's service provider when it is non-empty and otherwise the
     * subscription's carrier name. For example, an empty service provider with carrier name "X"
     * shows "X". The display name comes from the profile when there is one. restoreSwitchState
     * must run before refreshStatusViews, because refreshStatusViews reads the switch's checked
     * state.
     */
    fun refreshContent() {
        val carrierName = if (profile?.serviceProvider?.isNotEmpty() == true) {
            profile?.serviceProvider
        } else {
            subscriptionInfo?.carrierName
        }

        carrierNameView?.text = carrierName
        val iccid = this@ProfileManageV2Fragment.iccid
        iccidView?.text = iccid
        val rawDisplayName = if (profile != null) profile!!.displayName else subscriptionInfo?.displayName
        nicknameView?.text = rawDisplayName

        val activity = activity
        if (activity is ProfileManageV2Activity) {
            val actionBar = activity.appCompatActionBar

            if (actionBar != null) {
                // The action bar title formats the name through HexUtil.format, while the activity
                // title below gets the raw display name.
                actionBar.title = activity.getString(R.string.card_details_with_name,
                    HexUtil.format(rawDisplayName.toString()))
                getActivity()?.setTitle(
                    activity.getString(
                        R.string.card_details_with_name,
                        rawDisplayName
                    )
                )
            }
        }

        // The `== false` comparison also rules out a null subscriptionInfo, which makes the `!!`
        // in the next line safe.
        if (subscriptionInfo?.isEmbedded == false &&
            EsimStateUtil.isPsimToEsimAvailable(subscriptionInfo!!.subscriptionId)) {
            convertButton?.visibility = View.VISIBLE
        } else {
            convertButton?.visibility = View.GONE
        }

        restoreSwitchState()

        refreshStatusViews()

        // A physical SIM that is already enabled has no switch row
        if (!embedded && slidingSwitch?.isChecked == true) {
            // With the switch row hidden, both dividers get a top margin of the dp_8 dimension to
            // close the gap the row leaves.
            switchLayout?.visibility = View.GONE
            context?.run {
                val topMargin = this.resources
                    .getDimensionPixelSize(R.dimen.dp_8)
                val topDividerLayoutParams =
                    topDivider?.layoutParams as? MarginLayoutParams
                topDividerLayoutParams?.topMargin = topMargin
                val bottomDividerLayoutParams =
                    bottomDivider?.layoutParams as? MarginLayoutParams
                bottomDividerLayoutParams?.topMargin = topMargin
            }
        }
    }

    /**
     * On success for an eSIM profile in slot 0, the host activity's result is set to RESULT_OK.
     * The profile's notification flag is cleared and the page reloads. On failure, a 0x9000 status
     * word with PROFILE_NOT_IN_ENABLE_STATE means the profile is already off, so the page reloads.
     * Other eUICC failures just reset the switch. Failures that are not eUICC failures reset the
     * switch and show a toast. Every failure is reported to analytics.
     */
    override fun onDisableResult(success: Boolean, failure: Failure?) {
        if (success) {
            if (embedded && profile != null) {
                if (profile!!.slotId == 0) {
                    activity?.setResult(Activity.RESULT_OK)
                }
                GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0)
                EsimEventReporter.reportDisableProfile(AnalyticsKeys.successValue, profile!!)
            }
            loadProfile()
        } else {
            if (failure != null && failure.description is EuiccFailureDescription) {
                val description = failure.description as EuiccFailureDescription
                if (description.statusWord == 0x9000 &&
                    description.code ==
                        DisableProfileRespResult.PROFILE_NOT_IN_ENABLE_STATE.asByte().toInt()
                ) {
                    loadProfile()
                } else {
                    restoreSwitchState()
                }
            } else {
                restoreSwitchState()

                ToastUtil.makeToast(activity, getString(R.string.disabled_failed),
                    Toast.LENGTH_LONG).show()
            }
            EsimEventReporter.reportDisableProfile(AnalyticsKeys.failValue, profile)
        }
    }

    /**
     * An eSIM profile sets the switch from its enabled flag. A physical SIM sets it from whether
     * its subscription is active, and once that is on, the switch, title and row are all disabled
     * so it cannot be turned off. Nothing changes when both profile and subscriptionInfo are null.
     */
    fun restoreSwitchState() {
        profile?.apply {
            slidingSwitch?.isChecked = profile!!.isEnabled
        } ?: run {
            subscriptionInfo?.apply {
                slidingSwitch?.isChecked =
                    SimCardUtil.getInstance().isSubActive(subscriptionInfo!!.subscriptionId)
                if (slidingSwitch != null && slidingSwitch!!.isChecked) {
                    slidingSwitch?.isEnabled = false
                    switchTitle?.isEnabled = false
                    switchLayout?.isEnabled = false
                }
            }
        }
    }

    /**
     * Two branches, one for a profile and one for a plain subscription, set the status text, its
     * color, the switch lock and whether delete is shown. After both, the status is marked
     * selected when the subscription is active, and the card background is updated.
     */
    private fun refreshStatusViews() {
        var isEnabled = false
        profile?.apply {
            this@ProfileManageV2Fragment.statusText?.text = ProfileUtil.getInstance().getStatusText(profile!!)

            // For example, an enabled profile whose ICCID is locked gets false here, so it is
            // shown in the plain status color.
            isEnabled = !UiUtil.isLockedInSet(profile!!.iccidString) && profile!!.isEnabled

            context?.apply {
                this@ProfileManageV2Fragment.statusText?.setTextColor(ContextCompat.getColor(
                        this,
                        if (isEnabled) R.color.profile_status_enabled_color else R.color.profile_status_color))
            }

            // An enabled profile whose policy rules include rule 1 cannot be switched off, so its
            // controls are disabled. In every other case on this branch, the controls are enabled
            // again.
            if (slidingSwitch != null && slidingSwitch!!.isChecked) {
                val hasPolicyRule1 = if (profile != null) {
                    ProfileUtil.getInstance().hasPolicyRule1(profile!!.policyRules)
                } else {
                    false
                }
                slidingSwitch?.isEnabled = !hasPolicyRule1
                switchTitle?.isEnabled = !hasPolicyRule1
                switchLayout?.isEnabled = !hasPolicyRule1
            } else {
                slidingSwitch?.isEnabled = true
                switchTitle?.isEnabled = true
                switchLayout?.isEnabled = true
            }

            val hasPolicyRule2 = if (profile != null) {
                ProfileUtil.getInstance().hasPolicyRule2(profile!!.policyRules)
            } else {
                false
            }
            // Profiles whose policy rules include rule 2 cannot be deleted here, so the button is
            // hidden.
            deleteButton?.visibility = if (hasPolicyRule2) View.GONE else View.VISIBLE
        } ?: run {
            subscriptionInfo?.apply {
                isEnabled = SimCardUtil.getInstance()
                    .isSubActive(subscriptionInfo!!.subscriptionId)
                statusText?.text = getString(if (isEnabled) R.string.enabled else R.string.disabled)

                context?.apply {
                    statusText?.setTextColor(ContextCompat.getColor(
                            this,
                            if (isEnabled) R.color.profile_status_enabled_color else R.color.profile_status_color))
                }

                // Without a profile, delete is offered only when the subscription still reports
                // itself as embedded.
                deleteButton?.visibility = if (subscriptionInfo!!.isEmbedded) View.VISIBLE else View.GONE
            }
        }

        statusText?.isSelected = SimCardUtil.getInstance()
            .isSubscriptionActive(subscriptionInfo)
        updateCardBackground()
    }

    /**
     * A failed rename leaves the page as it is.
     */
    override fun onNickNameChanged(success: Boolean, nickName: String) {
        if (success) {
            loadProfile()
        }
    }

    /**
     * Success reloads the page. Failure shows a toast through the application context and clears
     * the notification flag; the switch is not reset here.
     */
    override fun setLoading(success: Boolean, failure: Failure?) {
        if (success) {
            LogUtil.debug(TAG, "switch success")
            loadProfile()
            return
        }
        ToastUtil.makeToast(LpaApplication.getApplication(), getString(R.string.switch_failed),
            Toast.LENGTH_LONG).show()
        GlobalSettingsUtil.setNotificationFlagForProfile(profile, 0)
    }

    /**
     * After a successful delete, the profile list opens with no transition animation and this
     * activity finishes. A failed delete changes nothing here.
     */
    override fun onDeleteResult(success: Boolean, failure: Failure?) {
        LogUtil.debug(TAG, "onDeleteProfileResult success:$success")
        if (success) {
            CommonUtils.startProfileListActivity(activity, null)
            getActivity()?.overridePendingTransition(0, 0)
            getActivity()?.finish()
        }
    }

    /**
     * Action codes as the branches handle them. -1 resets the switch and shows a toast. 0 and 16
     * switch this subscription straight into slot 0 or 1. 1 and 17 check slot 0 or 1 for an active
     * subscription and ask before replacing it. 32 lets the user choose which slot to replace. 48
     * refuses because of multiple PPR profiles. Any other code is ignored.
     */
    override fun processAction(action: Int) {
        if (action == -1) {
            restoreSwitchState()

            ToastUtil.showToastFromResource(R.string.operation_failed, 2000)
            return
        }
        when (action) {
            0, 16 -> {
                subscriptionInfo?.run {
                    val slotId = if (action == 16) 1 else 0
                    presenter.switchSlot(this, null, slotId)
                }
            }

            1, 17 -> {
                val slotId = if (action == 17) 1 else 0
                val replacedSubInfo = SimCardUtil.getInstance().getSubscriptionInfoForSlot(slotId)

                LogUtil.debug(TAG, "processEnableProfileAction change sim :" +
                            "$slotId  replacedSubInfo!=null:${replacedSubInfo != null}")

                // Only an active subscription in the target slot needs the replace dialog; the
                // dialog shows both display names.
                if (replacedSubInfo != null &&
                        SimCardUtil.getInstance().isSubscriptionActive(replacedSubInfo)) {
                    val msg1 = ProfileUtil
                        .getInstance().getDisplayName(replacedSubInfo)
                    val msg2 = ProfileUtil
                        .getInstance().getDisplayName(subscriptionInfo)

                    val dialog = DialogFactory.createOkCancelDialog(activity,
                        HexUtil.format(msg1),
                        HexUtil.format(msg2),
                        object : DialogFactory.DialogCallback {
                            override fun onCancel2() {
                                restoreSwitchState()
                            }

                            override fun onConfirm(textStr: String) {
                                subscriptionInfo?.run {
                                    presenter.switchSlot(this, replacedSubInfo, slotId)
                                }
                            }
                        })
                    dialog.show()
                } else {
                    // With no active subscription to replace, the code falls through to a direct
                    // switch. For example, 17 with slot 1 idle becomes processAction(16), which
                    // calls switchSlot(info, null, 1).
                    processAction(if (action == 1) 0 else 16)
                }
            }

            32 -> {
                val slot0Info = SimCardUtil.getInstance().getSubscriptionInfoForSlot(0)
                val slot1Info = SimCardUtil.getInstance().getSubscriptionInfoForSlot(1)

                val dialog = DialogFactory.createConfirmDialog(this@ProfileManageV2Fragment.context,
                    HexUtil.format(ProfileUtil.getInstance().getDisplayName(slot0Info)),
                    slot0Info?.isEmbedded == true,
                    HexUtil.format(ProfileUtil.getInstance().getDisplayName(slot1Info)),
                    slot1Info?.isEmbedded == true,
                    HexUtil.format(profile?.displayName),
                    object : DialogFactory.SelectionCallback {
                        override fun onSelect(selectedIndex: Int) {
                            // Index 0 picks slot 0, and any other index picks slot 1. The index is
                            // also passed to switchSlot as the slot number.
                            val replacedSubInfo = if (selectedIndex == 0) slot0Info else slot1Info
                            if (replacedSubInfo != null && subscriptionInfo != null) {
                                presenter.switchSlot(subscriptionInfo!!, replacedSubInfo, selectedIndex)
                            } else {
                                // A missing subscription on either side is treated as a failed
                                // switch, so setLoading(false) shows the toast.
                                setLoading(false, null)
                            }
                        }

                        override fun onCancel() {
                            restoreSwitchState()
                        }
                    })
                dialog.show()
                // The dialog is shown first, then its buttons are restyled: blue background for
                // the positive button and the transition background for the neutral and negative
                // ones.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.miuix_appcompat_dialog_button_btn_bg_assist_blue)
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setBackgroundResource(R.drawable.miuix_appcompat_progress_dialog_transition_bg)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.miuix_appcompat_progress_dialog_transition_bg)
            }

            48 -> {
                restoreSwitchState()

                ToastUtil.showToastFromResource(R.string.disable_multiple_ppr_enabled_profiles,
                    2000)
            }

            else -> {
            }
        }
    }

    /**
     * The red point appears only when a non-embedded subscription with a non-empty name exists and
     * `type` is 0. Confirming forces the disable; cancelling turns the switch back on.
     */
    override fun showDisableConfirm(type: Int, disableProfile: AndroidProfile) {
        val replacedSubInfo = SimCardUtil.getInstance().nonEmbeddedSubscriptionInfo

        val targetName = replacedSubInfo?.displayName?.toString() ?: ""
        val showRedPoint = !TextUtils.isEmpty(targetName) && type == 0

        val dialog = DialogFactory.createMessageDialog(context, HexUtil.format(disableProfile.displayName),
            showRedPoint, object : DialogFactory.DialogCallback {
                override fun onCancel2() {
                    restoreSwitchState()
                }

                override fun onConfirm(textStr: String) {
                    presenter.forceDisableProfile(disableProfile)
                }
            })
        dialog.show()
    }

    /**
     * Runs on the main thread and does nothing once the fragment is detached or its activity is
     * finishing. The dialog is created on the first call only, so later calls reuse it with the
     * text it was created with. Showing starts a 60-second timer that closes a dialog still open;
     * hiding cancels the timer and closes the dialog.
     */
    override fun showStatus(action: Int, showTextResId: Int, showProgressBar: Boolean) {
        runOnMainThread {
            LogUtil.debug(TAG, "onProgress action:$action " +
                        " showTextResId:$showTextResId" + "   showProgressBar:$showProgressBar")
            if (this.context == null || this.activity == null || this.activity!!.isFinishing) {
                return@runOnMainThread
            }
            if (progressDialog == null) {
                progressDialog = DialogFactory.createProgressDialog(this@ProfileManageV2Fragment.context,
                    showTextResId, false)
            }

            if (showProgressBar) {
                scope?.cancel()
                scope = launchScopeWithFragment {
                    progressDialog?.show()
                    withIoContext {
                        delay(60000L)
                    }
                    withMainContext {
                        progressDialog?.let {
                            if (it.isShowing) {
                                LogUtil.debug(TAG, "onProgress withTimeout progressDialog dismiss")
                                progressDialog?.dismiss()
                                progressDialog = null
                            }
                        }
                    }
                }
            } else {
                scope?.cancel()
                // The dialog was created just above if it was null, so `!!` cannot fail here.
                if (progressDialog!!.isShowing) progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Each receiver's `activated` flag is set before it is registered. Three receivers go through
     * LocalBroadcast, and the service-provider one goes through the platform, so
     * unregisterReceivers must undo each on the same channel.
     */
    private fun registerReceivers() {
        context?.apply {
            refreshedReceiver.activated = true
            LocalBroadcast.getInstance(this).registerReceiver(refreshedReceiver,
                IntentFilter("com.miui.euicc.app.EUICC_REFRESHED"))
            absentReceiver.activated = true
            LocalBroadcast.getInstance(this).registerReceiver(absentReceiver,
                IntentFilter("com.miui.euicc.app.EUICC_ABSENT"))
            slotReceiver.activated = true
            LocalBroadcast.getInstance(this).registerReceiver(slotReceiver,
                IntentFilter("com.miui.euicc.app.EUICC_SIM_SLOT_STATUS_CHANGED"))
            serviceProviderReceiver.activated = true
            registerReceiver(serviceProviderReceiver,
                IntentFilter("android.telephony.action.SERVICE_PROVIDERS_UPDATED"))
        }
    }

    private fun unregisterReceivers() {
        context?.apply {
            refreshedReceiver.activated = false
            LocalBroadcast.getInstance(this).unregisterReceiver(refreshedReceiver)
            absentReceiver.activated = false
            LocalBroadcast.getInstance(this).unregisterReceiver(absentReceiver)
            slotReceiver.activated = false
            LocalBroadcast.getInstance(this).unregisterReceiver(slotReceiver)
            serviceProviderReceiver.activated = false
            unregisterReceiver(serviceProviderReceiver)
        }
    }

    /**
     * Debounce. Every event drops the pending reload and posts a new one 2000 ms later. For
     * example, events at 0, 500 and 1200 ms give a single reload at about 3200 ms.
     */
    private fun scheduleSimRefresh() {
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, 2000)
    }

    /**
     * The input starts with the subscription's display name, or with the profile's name for an
     * eSIM. Nothing opens when subscriptionInfo is null.
     */
    private fun showRenameDialog() {
        subscriptionInfo?.run {
            var name = "${subscriptionInfo?.displayName}"
            if (embedded && profile != null) {
                name = profile!!.displayName
            }
            DialogFactory.createInputDialog(activity, R.string.rename_profile_dialog_title,
                true, R.string.miuix_appcompat_ok, R.string.miuix_appcompat_cancel, name,
                object : DialogFactory.DialogCallback {
                    override fun onCancel2() {}

                    override fun onConfirm(textStr: String) {
                        subscriptionInfo?.run {
                            var newNickname = textStr
                            // An empty nickname falls back to the carrier or service provider name
                            if (TextUtils.isEmpty(newNickname)) {
                                subscriptionInfo?.let { newNickname = it.carrierName.toString() }
                                // This assignment comes after the carrier name, so when a profile
                                // exists, an empty entry becomes its service provider name.
                                profile?.let { newNickname = it.serviceProvider }
                            }
                            // `subscriptionId` comes from the enclosing `run` on subscriptionInfo,
                            // so the rename uses the subscription that was current when the user
                            // confirmed.
                            presenter.renameProfile(subscriptionId, newNickname, profile)
                        }
                    }
                }).show()
        }
    }

    /**
     * Picks the message by policy and by whether this is an international build; the network
     * message is formatted with the argument 1. Any other policy is logged and no dialog opens.
     * The single button only closes the dialog.
     */
    private fun showDeletePolicyDialog(
        deletePolicy: DeletePolicy
    ) {
        val title = getString(R.string.dialog_delete_esim_alert_title)
        val message: String
        val buttonMessage = getString(R.string.dialog_delete_esim_alert_close)

        when (deletePolicy) {
            DeletePolicy.DELETE_POLICY_NETWORK_CONNECTED_MANDATORY -> {
                message = getString(
                    if (BuildUtil.isInternationalBuild()) {
                        R.string.delete_profile_network_policy_global
                    } else {
                        R.string.delete_profile_network_policy
                    }, 1
                )
            }
            DeletePolicy.DELETE_POLICY_WIFI_CONNECTED_MANDATORY -> {
                message = getString(
                    if (BuildUtil.isInternationalBuild()) {
                        R.string.delete_profile_wifi_policy_global
                    } else {
                        R.string.delete_profile_wifi_policy
                    }
                )
            }
            else -> {
                LogUtil.error(TAG,
                    "Policy $deletePolicy is invalid, and does not process it further.")
                return
            }
        }
        val dialog = DialogFactory.createSingleButtonDialog(requireContext(), title, message,
            buttonMessage, NoOpDialogCallback())
        dialog.show()
    }

    /**
     * Reuses an existing dialog instead of building a second one. The local `iccid` holds the
     * profile's display name, or an empty string when there is no profile. doubleConfirm is true
     * only when a named non-embedded subscription exists and this subscription sits in slot 0.
     */
    private fun showDeleteConfirmDialog() {
        if (deleteDialog == null) {
            val simInfo = SimCardUtil.getInstance().nonEmbeddedSubscriptionInfo
            val iccid = if (profile != null) profile!!.displayName else ""
            var doubleConfirm = false
            if (simInfo != null && !TextUtils.isEmpty(simInfo.displayName)) {
                doubleConfirm = subscriptionInfo?.simSlotIndex == 0
            }
            deleteDialog = DialogFactory.createTimerDialog(context, HexUtil.format(iccid), doubleConfirm,
                object : DialogFactory.DialogCallback {
                    override fun onCancel2() {
                        deleteDialog = null
                    }
                    override fun onConfirm(textStr: String) {
                        // Delete permission is checked again on confirm, because conditions may
                        // have changed while the timer dialog was open.
                        if (!EsimDeletePolicyController.getInstance().isDeleteAllowed()) {
                            LogUtil.info(TAG, "isNetworkAvailableOrDataEnabled is false")
                            ToastUtil.makeToastFromResource(
                                context, R.string.mobile_unavailable, Toast.LENGTH_LONG)
                                .show()
                            // Returning here keeps deleteDialog set, so the next call shows the
                            // same dialog again.
                            return
                        }
                        if (profile != null && subscriptionInfo != null) {
                            presenter.deleteProfile(profile!!)
                        }
                        deleteDialog = null
                    }
                })
            // Not cancelable, so the dialog closes only through its own buttons or onStop.
            deleteDialog?.setCancelable(false)
        }
        deleteDialog?.show()
    }

    /**
     * Shows the plain card background when neither action button is visible. Otherwise the card
     * gets a background with room for buttons, and the delete button gets the bottom-button
     * background.
     */
    private fun updateCardBackground() {
        val isDeleteVisible = deleteButton?.visibility == View.VISIBLE
        val isConvertVisible = convertButton?.visibility == View.VISIBLE

        if (!isDeleteVisible && !isConvertVisible) {
            cardLayout?.setBackgroundResource(R.drawable.bg_card_item)
        } else {
            cardLayout?.setBackgroundResource(R.drawable.bg_card_item_with_button)
            deleteButton?.setBackgroundResource(R.drawable.bg_bottom_button)
        }
    }

    /**
     * Callback that does nothing, used by the single-button delete-policy dialog.
     */
    private class NoOpDialogCallback : DialogFactory.DialogCallback {
        override fun onCancel2() {}
        override fun onConfirm(textStr: String) {}
    }

    companion object {
        private const val TAG = "Euicc-ProfileManageV2Fragment"

        /**
         * Request code for the password check started in onDeleteClick and matched in
         * onActivityResult.
         */
        private const val REQUEST_CODE_PASSWORD_CONFIRM = 1001
    }
}
