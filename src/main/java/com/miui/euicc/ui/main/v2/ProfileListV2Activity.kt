/*
 * Hosts the eSIM profile screen. It loads profiles through a ProfileLoader, filters them into
 * profileList, and swaps R.id.container between a loading view, an empty view and the profile list
 * fragment. Loads start from initPage in onCreate, onNewIntent, onResume and three local EUICC
 * broadcasts; the broadcasts and onResume are debounced through mainHandler message 1.
 * discoveryCallback picks the view from the result and hasPhysicalSim, and on an auto-enter start
 * it may first disable enabled profiles and re-align slot mapping. A connectivity receiver, live
 * from onStart to onStop, shows a downloading toast at most once per 60 seconds while on a mobile
 * network.
 */
package com.miui.euicc.ui.main.v2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import app.euicc2.EuiccPrefs
import app.euicc2.ProfileList
import com.miui.euicc.LpaApplication
import com.miui.euicc.R
import com.miui.euicc.analytics.AnalyticsKeys
import com.miui.euicc.analytics.EsimEventReporter
import com.miui.euicc.core.Profile
import com.miui.euicc.core.failures.Failure
import com.miui.euicc.handlers.SendNotificationOperation
import com.miui.euicc.helper.EuiccDeviceHelper
import com.miui.euicc.profileassistant.android.AndroidProfile
import com.miui.euicc.profileassistant.util.SimCardUtil
import com.miui.euicc.scope.AndroidScope
import com.miui.euicc.ui.active.ActiveStatusActivity
import com.miui.euicc.ui.active.AddEsimManualActivity
import com.miui.euicc.ui.active.CaptureActivity
import com.miui.euicc.ui.main.MainLoadingFragment
import com.miui.euicc.ui.setting.EuiccSettingAcivity
import com.miui.euicc.util.BroadcastUtil
import com.miui.euicc.util.BuildUtil
import com.miui.euicc.util.CommonUtils
import com.miui.euicc.util.NetworkUtil
import com.miui.euicc.util.PermissionUtil
import com.miui.euicc.util.ProfileUtil
import com.miui.euicc.util.SimSlotAvailableWaiter
import com.miui.euicc.util.ToastUtil
import com.miui.euicc.util.WindowStyleHelper

import euicc.receiver.AbsentReceiver as EuiccAbsentReceiver
import euicc.receiver.RefreshedReceiver as EuiccRefreshedReceiver
import euicc.receiver.SimSlotStatusReceiver as EuiccSlotReceiver

import base.BaseActivity

import discovery.ProfileListCallback
import discovery.ProfileLoader

import ui.SharedEuiccPreferences
import ui.UiUtil

import broadcast.LocalBroadcast

import miuix.appcompat.R as MiuixR

/**
 * Open so subclasses can override handleProvisionResult, initViews, initPage,
 * showLoadingAndRefresh, refreshList and updateButtonsEnabled.
 */
open class ProfileListV2Activity : BaseActivity() {

    companion object {
        var TAG = "Euicc-ProfileListV2Activity"
            private set
    }

    /**
     * Stays null when onCreate returns early, and refreshList then does nothing because it goes
     * through discoverer?.let.
     */
    private var discoverer: ProfileLoader? = null
    private var addSimButton: TextView? = null
    private var addSimManualButton: TextView? = null
    private var autoActivateButton: TextView? = null
    private var helpButton: TextView? = null
    /**
     * Starts at TYPE_WIFI, so the first connectivity broadcast that reports mobile counts as a
     * change in the receiver's check.
     */
    private var networkType = ConnectivityManager.TYPE_WIFI
    private var connectivityReceiver: BroadcastReceiver? = null
    /**
     * Time in milliseconds of the last downloading toast. At 0, the first mobile check in onStart
     * always clears the 60000 ms gap.
     */
    private var lastCheckTime: Long = 0
    /**
     * Written in showLoadingAndRefresh and onSuccess, and read by onFailure and
     * showLoadingFragmentAndSetEmpty, so onFailure sees the value from the most recent of those
     * two.
     */
    private var hasPhysicalSim = false
    /**
     * Created lazily by reviseSlotMapping and reused across loads, then cancelled and dropped in
     * onDestroy.
     */
    private var slotWaiter: SimSlotAvailableWaiter? = null
    private var androidScope: AndroidScope? = null
    /**
     * Tracks the last seen orientation so onConfigurationChanged reacts only when it actually
     * changes.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        setTranslucent(false)
        super.onCreate(savedInstanceState)
        Log.i(TAG, "LPA version:v${UiUtil.getAppVersionName()} , eSIM enabled state:${EuiccDeviceHelper.isEsimAvailable()}")
        orientation = resources.configuration.orientation

        // A provisionResult extra finishes the activity before any view, loader or receiver is set
        // up.
        if (handleProvisionResult(intent)) return

        // Without eSIM support, nothing below runs, so discoverer stays null and the EUICC
        // receivers are never registered.
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable()
            return
        }

        // The extra is also stored in EuiccPrefs, and it drives the translucent window and the
        // bottom bar visibility.
        val inProvision = readInProvisionExtra()
        if (inProvision) {
            WindowStyleHelper.applyTranslucentWindow(this)
        }

        // Must be created before initPage, because initPage reaches refreshList and a null
        // discoverer would skip the first load.
        discoverer = ProfileLoader(discoveryCallback)

        // The layout must be set before setBottomBarVisible and initViews, which look up views by
        // id and leave them null otherwise.
        setContentView(R.layout.activity_profile_list_v2)
        setBottomBarVisible(inProvision)

        initPage()
        scheduleDelayedNotification()
        registerEuiccReceivers()
    }

    override fun onStart() {
        super.onStart()

        // 检查当前时间
        val now = System.currentTimeMillis()

        // 检查当前激活的网络
        if (NetworkUtil.getNetworkType(this@ProfileListV2Activity) == ConnectivityManager.TYPE_MOBILE &&
            now - lastCheckTime > 60000
        ) {
            // Reached only on a mobile network more than 60000 ms after the last toast. For
            // example, returning 45000 ms after a toast shows nothing and leaves lastCheckTime
            // unchanged.
            networkType = ConnectivityManager.TYPE_MOBILE
            showLoadingToast()
            lastCheckTime = now
        }

        // 监听网络切换
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // A new receiver is built and registered on each onStart, and onStop unregisters it, so
        // only one is active while the activity is started.
        connectivityReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    val type = NetworkUtil.getNetworkType(context)

                    // 检查当前时间
                    val now = System.currentTimeMillis()

                    // Toasts only on a switch into mobile. For example, wifi to mobile two minutes
                    // after the last toast shows one, while a second mobile broadcast does not,
                    // because networkType already equals mobile.
                    if (type == ConnectivityManager.TYPE_MOBILE &&
                        type != networkType &&
                        now - lastCheckTime > 60000
                    ) {
                        Log.i(TAG, "Network state is changed to mobile network.")
                        showLoadingToast()
                        lastCheckTime = now
                    }
                    // Updated on every broadcast with an available network, even without a toast.
                    // Broadcasts without a network leave the previous type in place.
                    networkType = type
                }
            }
        }
        BroadcastUtil.registerReceiver(this, connectivityReceiver, filter)
    }

    private fun showLoadingToast() {
        ToastUtil.makeToast(this, getString(R.string.eap_downloading_profile_msg), Toast.LENGTH_LONG)
            .show()
    }

    override fun onResume() {
        super.onResume()
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable()
            return
        }

        // Reloads at once and clears the flag so the next resume does not repeat it;
        // scheduleRefresh below still queues another load one second later.
        if (EuiccPrefs.isEuiccModeChanged()) {
            Log.i(TAG, "There exists a mode changed, so refresh the whole list view.")
            refreshList()
            EuiccPrefs.setEuiccModeChanged(false)
        }
        // Each resume queues a debounced reload, which also picks up state changed while the
        // screen was hidden.
        scheduleRefresh()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Same order as onCreate: a provision result finishes first, then eSIM availability is
        // checked.
        if (handleProvisionResult(newIntent)) return
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable()
            return
        }
        Log.d(TAG, "onNewIntent  referrer:$referrer")

        // When launched from the com.android.phone package, the activity restarts itself through
        // CommonUtils.startProfileListActivity instead of refreshing in place.
        if (referrer?.host == "com.android.phone") {
            Log.d(TAG, "onNewIntent  referrer is TelephonyPhone.CALLER_PACKAGE_NAME")
            finish()
            CommonUtils.startProfileListActivity(this, null)
            return
        }

        // Reloads directly, without the one-second debounce used by scheduleRefresh.
        refreshList()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the BroadcastUtil registration made in onStart.
        unregisterReceiver(connectivityReceiver)
    }

    override fun onDestroy() {
        // Clears the loader's reference to discoveryCallback, which captures this activity.
        discoverer?.callback = null

        // Cancels any slot wait started by reviseSlotMapping and drops the waiter, so a later call
        // would build a new one.
        slotWaiter?.apply {
            cancel()
            slotWaiter = null
        }
        androidScope?.let {
            it.cancel()
            androidScope = null
        }

        unregisterEuiccReceivers()

        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back, and the home item below, close every activity through CommonUtils before this one
        // finishes.
        CommonUtils.closeAllActivities(this)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                Log.d(TAG, "onOptionsItemSelected:back")
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The empty view is found by the same tag showEmptyFragment uses; the loading and profile
        // list fragments get no icon update.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation
            // when screen orientation is changed, update the orientation of icon
            val emptyFragment = findFragmentByTag("FRAGMENT_LOADING_EMPTY_VIEW")
            if (emptyFragment is MainLoadingV2Fragment) {
                emptyFragment.updateIcon()
            }
        }
    }

    /**
     * Runs on the main looper. Message 1 triggers a reload and other message codes are ignored.
     * The Runnable from scheduleDelayedNotification goes through this handler too, but
     * removeMessages(1) does not cancel it.
     */
    private val mainHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    refreshAllSim()
                    return
                }
            }
        }
    }

    /**
     * All three EUICC receivers below funnel into scheduleRefresh, so bursts of these broadcasts
     * cause one reload.
     */
    private val refreshReceiver = object : EuiccRefreshedReceiver() {
        override fun onAction() {
            Log.d(TAG, "EuiccRefreshedReceiver refreshAllSim")
            scheduleRefresh()
        }
    }
    private val absentReceiver = object : EuiccAbsentReceiver() {
        override fun onAction() {
            Log.d(TAG, "EuiccAbsentReceiver refreshAllSim")
            scheduleRefresh()
        }
    }
    private val slotReceiver = object : EuiccSlotReceiver() {
        override fun onAction() {
            Log.d(TAG, "EuiccSlotReceiver refreshAllSim")
            scheduleRefresh()
        }
    }

    private fun registerEuiccReceivers() {
        // Each receiver is activated just before registration and deactivated just before
        // unregistration in unregisterEuiccReceivers.
        refreshReceiver.setActivated(true)
        LocalBroadcast.getInstance(this)
            .registerReceiver(refreshReceiver, IntentFilter("com.miui.euicc.app.EUICC_REFRESHED"))
        absentReceiver.setActivated(true)
        LocalBroadcast.getInstance(this)
            .registerReceiver(absentReceiver, IntentFilter("com.miui.euicc.app.EUICC_ABSENT"))
        slotReceiver.setActivated(true)
        LocalBroadcast.getInstance(this)
            .registerReceiver(slotReceiver, IntentFilter("com.miui.euicc.app.EUICC_SIM_SLOT_STATUS_CHANGED"))
    }

    private fun unregisterEuiccReceivers() {
        refreshReceiver.setActivated(false)
        LocalBroadcast.getInstance(this).unregisterReceiver(refreshReceiver)
        absentReceiver.setActivated(false)
        LocalBroadcast.getInstance(this).unregisterReceiver(absentReceiver)
        slotReceiver.setActivated(false)
        LocalBroadcast.getInstance(this).unregisterReceiver(slotReceiver)
    }

    /**
     * Holds the profiles kept by modifyAndFormatSubscriptionName. It is rebuilt only when a result
     * is non-empty, so an empty result leaves earlier entries in place.
     */
    private val profileList = mutableListOf<AndroidProfile>()
    /**
     * Given to ProfileLoader in onCreate; it maps each load outcome to a fragment and re-enables
     * the buttons.
     */
    private val discoveryCallback = object : ProfileListCallback {
        override fun onSuccess(result: Array<Profile>?) {
            // Re-reads the physical SIM state on every successful load, before deciding between
            // the empty and list views.
            val physicalSim = SimCardUtil.getInstance().nonEmbeddedSubscriptionInfo
            hasPhysicalSim = physicalSim != null
            Log.d(
                TAG,
                "GetProfileList result length:${result?.size} hasPhysicalSim:$hasPhysicalSim"
            )
            // A null result skips provisioning, view changes and disableAutoEnter; only
            // updateButtonsEnabled runs.
            result?.let {
                if (it.isNotEmpty()) {
                    EuiccDeviceHelper.setEsimProvisioned(true)
                } else {
                    EuiccDeviceHelper.setEsimProvisioned(false)
                    // On an empty result, the cached ProfileList is cleared, which onFailure later
                    // reads as having no profiles.
                    ProfileList.clearProfiles()
                }

                // An empty result with no physical SIM goes straight to the empty path, which
                // still runs reviseSlotMapping first.
                if (it.isEmpty() && !hasPhysicalSim) {
                    Log.d(
                        TAG,
                        "result isNullOrEmpty or no hasPhysicalSim-showLoadingFragmentAndSetEmpty"
                    )
                    showLoadingFragmentAndSetEmpty()
                } else {
                    modifyAndFormatSubscriptionName(it)
                    // This can be non-empty even for an empty result. For example, an empty result
                    // with a physical SIM keeps the earlier slot-2 profiles and still takes the
                    // list path.
                    if (profileList.isNotEmpty()) {
                        Log.d(TAG, "list isNotEmpty")
                        // Order is disable enabled profiles, then revise slot mapping, then show
                        // the list. Both Boolean results are ignored.
                        autoEnterDisableAllProfileForce {
                            reviseSlotMapping {
                                Log.d(
                                    TAG,
                                    "list.isNotEmpty()-showProfileListFragment"
                                )
                                showProfileListFragment()
                            }
                        }
                    } else {
                        showLoadingFragmentAndSetEmpty()
                    }
                }
                // Runs right after the chain starts. isAutoEnter was read synchronously inside
                // autoEnterDisableAllProfileForce, so the forced disable can run only on the first
                // non-null result after auto-enter is set.
                disableAutoEnter()
            }
            updateButtonsEnabled()
        }

        private fun modifyAndFormatSubscriptionName(
            result: Array<Profile>
        ) {
            // Read once before the loop, so every profile in this call sees the same value.
            val correct = SharedEuiccPreferences.getInstance(this@ProfileListV2Activity)
                .isDisplayNameCorrected

            if (result.isNotEmpty()) {
                profileList.clear()
                for (profile: Profile in result) {
                    // Outside test mode, only slot 2 profiles are kept; with slots 0 and 2, only
                    // the slot-2 profile survives. Each kept profile must be an AndroidProfile, or
                    // the cast throws.
                    if (EuiccPrefs.isInTestMode() || profile.getSlotId() == 2) {
                        val p = profile as AndroidProfile
                        profileList.add(p)
                        // the subscription display name is synced to the profile name only once
                        if (!correct) {
                            // Writes the profile's name into the subscription display name only
                            // when the name is non-null and differs from the current display name
                            // for that ICCID.
                            if (p.subscriptionName != null && p.subscriptionName !=
                                SimCardUtil.getInstance().getDisplayName(p.iccidString)
                            ) {
                                val s = SimCardUtil.getInstance()
                                    .setDisplayNameByIccId(p.subscriptionName, p.iccidString)
                                Log.d(TAG, "subinfo setDisplayName:$s")
                            }
                        }
                    }
                }
                Log.d(TAG, "GetProfileList valid length:${profileList.size}")
                // The cache is replaced only on a non-empty result; the empty case is cleared in
                // onSuccess instead.
                ProfileList.setProfiles(profileList)
            }

            // Set after the first call even when the result was empty or nothing was renamed, so
            // later calls never sync names.
            if (!correct) {
                SharedEuiccPreferences.getInstance(this@ProfileListV2Activity)
                    .isDisplayNameCorrected = true
            }
        }

        // Shows the list when a physical SIM exists, otherwise the empty view, in both cases after
        // reviseSlotMapping completes.
        private fun showLoadingFragmentAndSetEmpty() {
            reviseSlotMapping {
                Log.d(TAG, "list isEmpty")
                if (hasPhysicalSim) {
                    Log.d(TAG, "hasPhysicalSim-showProfileListFragment")
                    showProfileListFragment()
                } else {
                    Log.d(TAG, "show empty")
                    showEmptyFragment()
                }
            }
        }

        override fun onFailure(failure: Failure) {
            Log.w(TAG, "GetProfileList onFailure$failure")
            // Together the two checks show the empty view exactly when there is no physical SIM
            // and the cached ProfileList is null or empty. For example, no physical SIM, two
            // entries in profileList and an empty cache still show the empty view.
            if (profileList.isEmpty() && !hasPhysicalSim &&
                (ProfileList.getProfileList()?.size ?: 0) <= 0
            ) {
                showEmptyFragment()
            } else {
                val profiles = ProfileList.getProfileList()
                if (!hasPhysicalSim && (profiles == null || profiles.size <= 0)) {
                    showEmptyFragment()
                } else {
                    showProfileListFragment()
                }
            }
            updateButtonsEnabled()
        }
    }

    /**
     * Only non-Mediatek devices where isXuanyuanFamilyDevice is true try to revise the port
     * mapping; every other path calls back synchronously with false.
     */
    private fun reviseSlotMapping(callback: (Boolean) -> Unit) {
        if (!BuildUtil.isMediatekPlatform() && BuildUtil.isXuanyuanFamilyDevice()) {
            Log.d(TAG, "reviseSlotMappingPortIndexAlignAtLogicalSlotIndex isAutoEnter")
            val slot = SimCardUtil.getInstance().reviseSlotMappingPortIndex()
            Log.d(TAG, "reviseSlotMappingPortIndexAlignAtLogicalSlotIndex changed:$slot")
            if (slot) {
                if (slotWaiter == null) {
                    slotWaiter = SimSlotAvailableWaiter()
                }
                // Waits only when reviseSlotMappingPortIndex reported a change. The callback
                // always receives true, whatever result the waiter reports.
                slotWaiter?.waitSimSlotAvailable(
                    1,
                    { result ->
                        Log.d(
                            TAG,
                            "reviseSlotMappingPortIndexAlignAtLogicalSlotIndex waitSimSlotAvailable finish result:$result"
                        )
                        callback(true)
                    },
                    5_000
                )
            } else {
                callback(false)
            }
        } else {
            Log.d(TAG, "reviseSlotMappingPortIndexAlignAtLogicalSlotIndex isMTK false revise")
            callback(false)
        }
    }

    /**
     * Acts only on an auto-enter start with multiple enabled profiles cached, and calls back with
     * false whenever it does nothing.
     */
    private fun autoEnterDisableAllProfileForce(callback: (Boolean) -> Unit) {
        if (isAutoEnter()) {
            Log.d(TAG, "autoEnterDisableAllProfileForce isAutoEnter")
            val enableList = ProfileList.getMultiEnableProfiles()
            if (!enableList.isNullOrEmpty()) {
                // Mediatek uses the forced disable; other platforms use the plain disable, unless
                // the slot mapping is ESIM_DUAL, where nothing is disabled.
                if (BuildUtil.isMediatekPlatform()) {
                    ProfileUtil.getInstance().disableAllProfileForceAsync(
                        this@ProfileListV2Activity,
                        true
                    ) { result ->
                        if (result) {
                            Log.d(TAG, "disableAllProfileForceAsync reset cache data")
                            // After a successful disable, the cached profiles are marked disabled
                            // so the list shown next matches the card.
                            ProfileList.disableEnabledProfiles()
                        }
                        callback(result)
                    }
                } else {
                    if (SimCardUtil.getInstance()
                            .getSlotMappingType() == SimCardUtil.SlotMappingType.ESIM_DUAL
                    ) {
                        callback(false)
                    } else {
                        ProfileUtil.getInstance().disableAllProfileAsync(
                            this@ProfileListV2Activity,
                            true
                        ) { result ->
                            if (result) {
                                Log.d(TAG, "disableAllProfileAsync reset cache data")
                                ProfileList.disableEnabledProfiles()
                            }
                            callback(result)
                        }
                    }
                }
            } else {
                Log.d(TAG, "autoEnterDisableAllProfileForce enableList isNullOrEmpty")
                callback(false)
            }
        } else {
            Log.d(TAG, "autoEnterDisableAllProfileForce isAutoEnter false")
            callback(false)
        }
    }

    private fun isAutoEnter(): Boolean {
        Log.d(TAG, "isAutoEnter start")
        val autoEnter = LpaApplication.getInstance().isAutoEnter
        Log.d(TAG, "isAutoEnter:$autoEnter")
        return autoEnter
    }

    /**
     * Clears the application-wide flag, so later loads in this process skip the forced disable.
     */
    private fun disableAutoEnter() {
        LpaApplication.getInstance().setAutoEnter(false)
    }

    private fun requestNotificationPermission() {
        // The permission request is made only when BuildUtil.isEuiccSupported is true.
        if (!BuildUtil.isEuiccSupported()) {
            return
        }

        PermissionUtil.getInstance()
            .onPermissionResult(this, "android.permission.POST_NOTIFICATIONS")
    }

    private fun createDeletedAppsSettingsIntent(): Intent {
        // Used as the add-button fallback when the scanner package is missing;
        // FLAG_ACTIVITY_NEW_TASK is added to its launch.
        return Intent("com.miui.home.settings.action.DELETED_SYSTEM_APPS_SETTINGS").apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Returns false for a null intent or a missing extra. When true, it sets RESULT_OK and
     * finishes, and callers must return at once.
     */
    open fun handleProvisionResult(newIntent: Intent?): Boolean {
        val provisionResult = newIntent?.getBooleanExtra("provisionResult", false)
        if (provisionResult == true) {
            setResult(RESULT_OK)
            finish()
            return true
        }
        return false
    }

    private fun readInProvisionExtra(): Boolean {
        val inProvision = intent.getBooleanExtra("inProvision", false)
        EuiccPrefs.setInProvision(inProvision)
        return inProvision
    }

    private fun scheduleDelayedNotification() {
        // Posted as a Runnable, so the 1000 ms delay is separate from the message-1 refresh
        // debounce.
        mainHandler.postDelayed({
            Log.i(TAG, "post delay 1s to sending notification.")
            SendNotificationOperation.getInstance().sendNotifications()
        }, 1000)
    }

    open fun showLoadingAndRefresh() {
        // Refreshes hasPhysicalSim before the load, so an immediate onFailure does not use a stale
        // value.
        hasPhysicalSim = SimCardUtil.getInstance().nonEmbeddedSubscriptionInfo != null
        // display the loading view while the list is refreshed
        replaceFragment(
            R.id.container,
            MainLoadingFragment(),
            "loading"
        )
        // The loading fragment uses the tag "loading", so showEmptyFragment and
        // showProfileListFragment never reuse it and always replace it.
        refreshList()
    }

    private fun setBottomBarVisible(visible: Boolean) {
        // The bottom bar exists only in provision mode; its back button broadcasts a finish with
        // RESULT_OK before closing this activity.
        findViewById<View?>(R.id.bottom_bar_container)?.visibility =
            if (visible) View.VISIBLE else View.GONE

        if (visible) {
            findViewById<View?>(R.id.action_sidebar_back)?.setOnClickListener {
                CommonUtils.sendActivityFinishBroadcast(this@ProfileListV2Activity, RESULT_OK)
                finish()
            }
        }
    }

    open fun initViews() {
        // The settings icon follows dark mode when the view is built; it does not change with
        // later theme switches while this activity lives.
        val setStartButton = ImageView(this).apply {
            contentDescription = getString(R.string.eap_setting)
            if (UiUtil.isDarkMode(this@ProfileListV2Activity)) {
                setImageResource(MiuixR.drawable.miuix_appcompat_icon_settings_dark)
            } else {
                setImageResource(MiuixR.drawable.miuix_appcompat_icon_settings_light)
            }
        }

        val appCompatActionBar = appCompatActionBar
        appCompatActionBar?.setEndView(setStartButton)

        setStartButton.setOnClickListener {
            startActivity(Intent(this, EuiccSettingAcivity::class.java))
        }

        addSimButton = findViewById(R.id.btn_add_sim)
        addSimManualButton = findViewById(R.id.btn_add_sim_manual)
        autoActivateButton = findViewById(R.id.btn_esim_auto_active)

        // TR版本
        Log.i(TAG, "Is TR version: ${BuildUtil.isTurkeyRegion()}")
        // When isTurkeyRegion is true, the add button gets alternate text, opens the scanner flow,
        // and the manual-entry button is shown.
        if (BuildUtil.isTurkeyRegion()) {
            Log.i(TAG, "TR version: modify text")
            addSimButton?.text = getString(R.string.add_esim1)
        }
        addSimButton?.setOnClickListener {
            val intent = if (BuildUtil.isTurkeyRegion()) {
                // TR版本走扫描码流程，调用扫码APP扫描
                Log.i(TAG, "TR version mAddSim onClink: enter Scanner app")
                // getApplicationInfo throws when the scanner package is absent; the catch then
                // opens the intent from createDeletedAppsSettingsIntent.
                try {
                    LpaApplication.getInstance().packageManager
                        .getApplicationInfo("com.xiaomi.scanner", 0)
                    Log.i(TAG, "Scanner app found")
                    createScannerIntent()
                } catch (e: Exception) {
                    Log.e(TAG, "get scanner app info failed: ", e)
                    createDeletedAppsSettingsIntent()
                }
            } else {
                Log.i(TAG, "Others version mAddSim onClink: enter CaptureActivity")
                Intent(this, CaptureActivity::class.java)
            }

            startActivity(intent)
            // The click event is reported after startActivity returns, whichever intent was
            // chosen.
            val bundle = Bundle()
            EsimEventReporter.sendEvent(AnalyticsKeys.clickAddEsimKey, bundle)
        }

        addSimManualButton?.let { manualButton ->
            if (BuildUtil.isTurkeyRegion()) {
                // TR版本走手动扫码入口
                Log.i(
                    TAG,
                    "TR version mAddSimManual VISIBLE and onClink: enter AddEsimManualActivity"
                )
                manualButton.visibility = View.VISIBLE
                manualButton.setOnClickListener {
                    startActivity(Intent(this, AddEsimManualActivity::class.java))
                }
            } else {
                manualButton.visibility = View.GONE
            }
        }

        // Launches ActiveStatusActivity with the auto-activate extras and then reports the
        // discovery click event.
        autoActivateButton?.setOnClickListener {
            val intent = Intent(this, ActiveStatusActivity::class.java).apply {
                putExtra("com.miui.euicc.extra.ACTIVATE_TYPE", "activate_auto")
                putExtra("com.miui.euicc.extra.OPERATE_TYPE", "auto")
                putExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL", "lpa")
            }
            startActivity(intent)
            val bundle = Bundle()
            EsimEventReporter.sendEvent(AnalyticsKeys.clickDiscoveryEsimKey, bundle)
        }

        helpButton = findViewById(R.id.btn_esim_old_phone)
        helpButton?.let { helpBtn ->
            if (LpaApplication.getInstance().isMiuiBuild) {
                helpBtn.visibility = View.VISIBLE
                helpBtn.setOnClickListener {
                    val bundle = Bundle()
                    EsimEventReporter.sendEvent(AnalyticsKeys.clickTransferEsimKey, bundle)
                    CommonUtils.startGoogleLpaTransfer(this)
                }
            } else {
                helpBtn.visibility = View.GONE
            }

            // Runs only when the help button view exists, since it sits inside the let block.
            updateButtonBackgrounds()
        }
    }

    /**
     * Views are bound before the first load, so updateButtonsEnabled has buttons to enable when
     * the callback returns.
     */
    open fun initPage() {
        initViews()
        showLoadingAndRefresh()
        requestNotificationPermission()
    }

    private fun refreshAllSim() {
        Log.d(TAG, "refreshAllSim")
        refreshList()
    }

    /**
     * An existing empty fragment is shown in place; a new one is marked content-ready before it
     * replaces the container.
     */
    private fun showEmptyFragment() {
        var fragment =
            findFragmentByTag("FRAGMENT_LOADING_EMPTY_VIEW")
        if (fragment is MainLoadingV2Fragment) {
            fragment.showContent()
        } else {
            fragment = MainLoadingV2Fragment()
            fragment.markContentReady()
            replaceFragment(
                R.id.container,
                fragment,
                "FRAGMENT_LOADING_EMPTY_VIEW"
            )
        }
    }

    /**
     * An existing list fragment reloads itself; otherwise a new one replaces whatever fills the
     * container.
     */
    private fun showProfileListFragment() {
        val fragment =
            findFragmentByTag("FRAGMENT_NAME_PROFILE_LIST")
        if (fragment != null && fragment is ProfileListV2Fragment) {
            fragment.refreshList()
        } else {
            replaceFragment(
                R.id.container,
                ProfileListV2Fragment(),
                "FRAGMENT_NAME_PROFILE_LIST"
            )
        }
    }

    open fun refreshList() {
        discoverer?.let {
            Log.d(TAG, "refreshList discoverSubscription")
            it.load()
        }
    }

    /**
     * Debounces reloads. For example, broadcasts at 0, 400 and 900 ms give one load at about 1900
     * ms, because each call drops the pending message 1.
     */
    private fun scheduleRefresh() {
        mainHandler.removeMessages(1)
        mainHandler.sendEmptyMessageDelayed(1, 1000)
    }

    /**
     * Called after every load outcome. The add and auto-activate buttons are always enabled; the
     * manual and help buttons are enabled only when visible.
     */
    open fun updateButtonsEnabled() {
        addSimButton?.isEnabled = true
        autoActivateButton?.isEnabled = true

        addSimButton?.setTextColor(getColorStateList(R.color.wifi_signal_text_color_enable_style))

        addSimManualButton?.takeIf { it.visibility == View.VISIBLE }?.let { btnManual ->
            btnManual.isEnabled = true
            btnManual.setTextColor(getColorStateList(R.color.wifi_signal_text_color_enable_style))
        }

        autoActivateButton?.setTextColor(getColorStateList(R.color.wifi_signal_text_color_enable_style))

        helpButton?.takeIf { it.visibility == View.VISIBLE }?.let { btnHelp ->
            btnHelp.isEnabled = true
            btnHelp.setTextColor(getColorStateList(R.color.wifi_signal_text_color_enable_style))
        }
    }

    /**
     * Launches the scanner app in a new task, with extras identifying this app as the caller.
     */
    private fun createScannerIntent(): Intent {
        return Intent("miui.intent.action.scanner").apply {
            putExtra("extra_intent_module_index", 0)
            putExtra("miref", "Euicc")
            putExtra("fromApp", "com.miui.euicc")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * With help visible, the auto-activate button takes the single main style and help takes the
     * operate style; otherwise auto-activate takes the operate style.
     */
    private fun updateButtonBackgrounds() {
        if (helpButton?.visibility == View.VISIBLE) {
            autoActivateButton?.setBackgroundResource(R.drawable.v2_button_main_single)
            helpButton?.setBackgroundResource(R.drawable.v2_button_operate)
        } else {
            autoActivateButton?.setBackgroundResource(R.drawable.v2_button_operate)
        }
    }
}
