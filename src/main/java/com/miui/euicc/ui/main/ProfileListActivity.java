/*
 * Runs the main eSIM screen. A ProfileLoader fetches profiles, and its callback keeps those of
 * profile class 2 (or all of them in test mode), stores them in the shared ProfileList, and puts
 * either a loading fragment ("loading") or a manage fragment ("manage") into the scrollView
 * container. onCreate sets up the window, buttons and loader, then starts the first load; later
 * loads come from onNewIntent, from onResume after a mode change, or from onProfileChanged. A
 * background task may disable every enabled profile and reset slot mapping, then posts a redraw of
 * the manage fragment to the main thread. Two receivers handle connectivity changes, which raise a
 * hint toast at most once per minute, and PUK unlocks, which refresh one profile.
 */
package com.miui.euicc.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;
import com.miui.euicc.analytics.AnalyticsKeys;
import com.miui.euicc.analytics.EsimEventReporter;
import com.miui.euicc.core.Profile;
import com.miui.euicc.core.failures.Failure;
import com.miui.euicc.handlers.SendNotificationOperation;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.ui.active.ActiveStatusActivity;
import com.miui.euicc.ui.active.AddEsimManualActivity;
import com.miui.euicc.ui.active.CaptureActivity;
import com.miui.euicc.ui.setting.EuiccSettingAcivity;
import com.miui.euicc.util.BroadcastUtil;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.NetworkUtil;
import com.miui.euicc.util.PermissionUtil;
import com.miui.euicc.util.ToastUtil;
import com.miui.euicc.util.WindowStyleHelper;

import ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

import broadcast.LocalBroadcast;

import app.euicc2.EuiccPrefs;
import app.euicc2.ProfileList;

import miuix.animation.internal.ThreadPoolUtil;

import discovery.ProfileListCallback;
import discovery.ProfileLoader;

public class ProfileListActivity extends BaseActivity {
    static String TAG = "Euicc-ProfileListActivity";
    /**
     * Created in onCreate only after the provision-result and eSIM-availability checks pass, so it
     * stays null whenever onCreate returns early; each caller of load() checks for null first.
     */
    ProfileLoader profileLoader = null;
    /**
     * Last network type seen by the connectivity receiver. It starts at 1, so the first move to
     * type 0 counts as a change; onStart sets it to 0 only when it shows the hint.
     */
    private int networkType = 1;
    /**
     * Static, so the one-minute hint throttle is shared by every instance in the process. It
     * starts at 0, so the first elapsed-time check always passes.
     */
    private static long lastConnectTime;
    /**
     * Main-thread handler used to come back from the background SEP reset and to delay the PUK
     * refresh.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Orientation last applied; compared in onConfigurationChanged so icon sizing reruns only when
     * the orientation really changes.
     */
    private int orientation;
    /**
     * Filtered result of the latest non-empty load. onFailure checks whether it is empty to decide
     * whether a fallback view is needed.
     */
    List<AndroidProfile> profileList = new ArrayList<>();
    /**
     * These views are looked up in initViews; enableButtons and updateButtonBackgrounds
     * dereference them, so both must run after initViews.
     */
    TextView addSimView;
    TextView addSimManualView;
    TextView activateView;
    TextView settingsView;
    /**
     * A new instance is created and registered on each onStart and unregistered in onStop.
     */
    private BroadcastReceiver networkReceiver;


    /**
     * Resets the SEP mode environment if it is needed.
     * <p>
     * IMPORTANT: Runs on background thread
     */
    private void resetSepMode(Context context) {
        // Only an active port 1 triggers the reset; otherwise no profile is disabled and slot
        // mapping is left as it is.
        if (!SimCardUtil.getInstance().isEsimPortActive(context, 1)) {
            Log.i(TAG, "No need to reset slot mapping for SEP mode.");
            return;
        }
        try {
            // One-second pause before touching profiles. InterruptedException is swallowed, so an
            // interrupt only shortens the wait.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Do nothing
        }

        Log.i(TAG, "Reset SEP mode environment.");
        List<AndroidProfile> enabledProfile = ProfileList.getMultiEnableProfiles();
        // With an empty list, no profile is disabled and no redraw is posted, but the slot mapping
        // below is still reset.
        if (enabledProfile.size() >= 1) {
            for (AndroidProfile profile : enabledProfile) {
                Log.i(TAG, "Start to disable profiles：" + profile.getIccid2());
                // Passes false, the profile's current state and a null callback, so the outcome of
                // each disable is not observed here.
                profile.enableWithSlot(false, profile.getState(), null);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Do nothing
            }
            // Fragment lookup and view updates must happen on the main thread, so the redraw is
            // posted from this background thread.
            mainHandler.post(() -> {
                Fragment f = findFragment("manage");
                if (f instanceof EsimManageFragment) {
                    ((EsimManageFragment) f).scheduleUpdateView();
                }
            });
        }

        // Runs whenever port 1 was active, whether or not any profile was disabled.
        SimCardUtil.getInstance().resetSlotMappingForSep(context);
    }

    private void requestNotificationPermission() {
        // The notification permission is requested only when BuildUtil reports eSIM support.
        if (BuildUtil.isEuiccSupported()) {
            PermissionUtil.getInstance().onPermissionResult(this, "android.permission.POST_NOTIFICATIONS");
        }
    }

    private Intent createSettingsIntent() {
        // Implicit intent used as the fallback target of the add-SIM button when the scanner
        // package cannot be found or its lookup throws.
        Intent intent = new Intent("com.miui.home.settings.action.DELETED_SYSTEM_APPS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private Intent createScannerIntent() {
        // Scanner intent carrying module index 0 and this app as the source. It is chosen by the
        // add-SIM button when isTurkeyRegion() is true and the scanner package is installed.
        Intent intent = new Intent("miui.intent.action.scanner");
        intent.putExtra("extra_intent_module_index", 0);
        intent.putExtra("miref", "Euicc");
        intent.putExtra("fromApp", "com.miui.euicc");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Resets the SEP mode environment.
     *
     * IMPORTANT: Runs on background thread
     */
    private void resetSepModeForApp() {
        // Passes the application context rather than the activity to the background work.
        resetSepMode(getApplicationContext());
    }

    private void registerUnlockReceiver() {
        // Registered on the local broadcast bus in onCreate and unregistered in onDestroy; only
        // the PUK-unlock action is filtered.
        unlockReceiver = new ListUnlockReceiver();
        LocalBroadcast.getInstance(this).registerReceiver(unlockReceiver,
                new IntentFilter("com.miui.euicc.intent.action_UNLOCK_PUK"));
    }

    private void initEuiccService() {
        SendNotificationOperation.getInstance().sendNotifications();
    }

    /**
     * An existing loading fragment is just asked to show its content; otherwise a new one is
     * marked pending-show and placed in the scrollView container.
     */
    private void showLoadingFragment() {
        Fragment f = findFragment("loading");
        if (f instanceof MainLoadingFragment) {
            ((MainLoadingFragment) f).showContent();
        } else {
            MainLoadingFragment mainLoadingFragment = new MainLoadingFragment();
            mainLoadingFragment.markPendingShow();
            replaceFragment(R.id.scrollView, mainLoadingFragment, "loading");
        }
    }


    /**
     * Receives the outcome of ProfileLoader.load(). Both the success path and the failure path end
     * by re-enabling the buttons.
     */
    ProfileListCallback profileCallback = new ProfileListCallback() {
        @Override
        public void onSuccess(Profile[] profiles) {
            Log.d(TAG, "GetProfileList result length:" + profiles.length);
            // An empty array marks the device unprovisioned and clears the shared ProfileList, but
            // it leaves the local profileList field untouched.
            if (profiles.length >= 1) {
                profileList.clear();
                for (Profile profile : profiles) {
                    // Keeps only class-2 profiles unless test mode keeps all of them. For example,
                    // classes 2, 1, 2 leave two entries. The cast throws if a profile is not an
                    // AndroidProfile.
                    if (EuiccPrefs.isInTestMode() || profile.getProfileClass() == 2) {
                        profileList.add((AndroidProfile) profile);
                    }
                }
                Log.d(TAG, "GetProfileList valid length:" + profileList.size());
                ProfileList.setProfiles(profileList);
                // If filtering removes every profile, the loading view is shown, yet
                // euicc_provisioned is still set to 1 below because the raw array was non-empty.
                if (profileList.size() > 0) {
                    Fragment f = findFragment("manage");
                    // An existing manage fragment is redrawn in place; otherwise a new one takes
                    // the scrollView container.
                    if (f instanceof EsimManageFragment) {
                        ((EsimManageFragment) f).scheduleUpdateView();
                    } else {
                        f = new EsimManageFragment();
                        replaceFragment(R.id.scrollView, f, "manage");
                    }
                } else {
                    Log.d(TAG, "show empty");
                    showLoadingState(ProfileListActivity.this);
                }
                Settings.Global.putInt(LpaApplication.getInstance().getContentResolver(),
                        "euicc_provisioned", 1);
            } else {
                Settings.Global.putInt(LpaApplication.getInstance().getContentResolver(),
                        "euicc_provisioned", 0);
                showLoadingState(ProfileListActivity.this);
                ProfileList.clearProfiles();
            }
            enableButtons();
        }

        @Override
        public void onFailure(Failure failure) {
            Log.w(TAG, "GetProfileList onFailure" + failure);
            // The view changes only when no load has succeeded in this activity. In that case the
            // shared ProfileList chooses between the manage view and the loading view. If
            // profileList already holds entries, the current view stays.
            if (profileList.size() == 0) {
                Fragment f;
                List<AndroidProfile> list = ProfileList.getProfileList();
                if (list != null && list.size() > 0) {
                    f = findFragment("manage");
                    if (f instanceof EsimManageFragment) {
                        ((EsimManageFragment) f).scheduleUpdateView();
                    } else {
                        f = new EsimManageFragment();
                        replaceFragment(R.id.scrollView, f, "manage");
                    }
                } else {
                    showLoadingState(ProfileListActivity.this);
                }
            }
            enableButtons();
        }
    };

    /**
     * The close button is shown only during provisioning. A tap broadcasts an activity-finish
     * result of RESULT_OK and finishes this activity. If either view is missing from the layout,
     * nothing is changed.
     */
    private void setupCloseButton(boolean inProvision) {
        View closeButtonLayout = findViewById(R.id.close_button_layout);
        View closeButton = findViewById(R.id.close_button);
        if (closeButtonLayout == null || closeButton == null) {
            return;
        }
        closeButtonLayout.setVisibility(inProvision ? View.VISIBLE : View.GONE);
        if (inProvision) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.sendActivityFinishBroadcast(ProfileListActivity.this,
                            RESULT_OK);
                    ProfileListActivity.this.finish();
                }
            });
        }
    }

    private void showHintToast() {
        String message = getResources().getString(R.string.connectivity_hint);
        ToastUtil.makeToast(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Static bridges that let the anonymous receiver, the click handlers and the callback reach
     * private instance members and the static connect time.
     */
    static void showLoadingState(ProfileListActivity instance) {
        instance.showLoadingFragment();
    }

    static void notifyNetworkChanged(ProfileListActivity instance) {
        instance.showHintToast();
    }

    static Intent createScannerIntentFor(ProfileListActivity instance) {
        return instance.createScannerIntent();
    }

    static long getLastConnectTime() {
        return lastConnectTime;
    }

    static void setLastConnectTime(long value) {
        lastConnectTime = value;
    }

    static int getNetworkType(ProfileListActivity instance) {
        return instance.networkType;
    }

    static void setNetworkType(ProfileListActivity instance, int value) {
        instance.networkType = value;
    }

    static Intent createSettingsIntentFor(ProfileListActivity instance) {
        return instance.createSettingsIntent();
    }

    private void updateButtonBackgrounds() {
        // When the transfer button is visible, activate gets the filled background and transfer
        // gets the bordered one; otherwise activate alone gets the bordered one.
        if (settingsView.getVisibility() == View.VISIBLE) {
            activateView.setBackgroundResource(R.drawable.bg_button);
            settingsView.setBackgroundResource(R.drawable.bg_button_border);
        } else {
            activateView.setBackgroundResource(R.drawable.bg_button_border);
        }
    }

    private class ListUnlockReceiver extends BroadcastReceiver {
        /**
         * Refreshes the profile state after the PUK code is unlocked.
         *
         * @param intent The body contains the Iccid of the profile.
         */
        private void refreshProfileState(Intent intent) {
            // Acts only when a manage fragment exists when the delayed task runs. It passes the
            // Iccid extra with false to setProfileSelected.
            Fragment f = findFragment("manage");
            if (f instanceof EsimManageFragment) {
                String iccid = intent.getStringExtra("Iccid");
                Log.d(TAG, "start to refresh profile state");
                ((EsimManageFragment) f).setProfileSelected(iccid, false);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.miui.euicc.intent.action_UNLOCK_PUK".equals(intent.getAction())) {
                Log.i(TAG, "Refresh the state of profile list after unlocking PUK code.");
                // Waits 1.5 s on the main handler. The captured intent is read only when the task
                // runs.
                mainHandler.postDelayed(() -> refreshProfileState(intent), 1500);
            }
        }
    }

    /**
     * Set by registerUnlockReceiver, which onCreate reaches only after its early-return checks.
     */
    private ListUnlockReceiver unlockReceiver;

    boolean handleProvisionResult(Intent intent) {
        // A true provisionResult extra sets RESULT_OK and finishes the activity. Returning true
        // makes onCreate and onNewIntent stop; a null intent or a missing extra gives false.
        if (null != intent && intent.getBooleanExtra("provisionResult", false)) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    void showLoadingAndLoad() {
        // A fresh loading fragment is placed before the load starts, so the callback later either
        // replaces it with the manage fragment or shows it again.
        replaceFragment(R.id.scrollView, new MainLoadingFragment(), "loading");
        if (profileLoader != null) {
            profileLoader.load();
        }
    }

    void initViews() {
        // The settings icon is built in code and set as the action bar's end view. The dark or
        // light drawable is chosen once, when the views are created.
        ImageView imageView = new ImageView(this);
        imageView.setContentDescription(getString(R.string.main_euicc_setting));
        if (UiUtil.isDarkMode(this)) {
            imageView.setImageResource(miuix.appcompat.R.drawable.miuix_appcompat_icon_settings_dark);
        } else {
            imageView.setImageResource(miuix.appcompat.R.drawable.miuix_appcompat_icon_settings_light);
        }
        if (getAppCompatActionBar() != null) {
            getAppCompatActionBar().setEndView(imageView);
        }
        imageView.setOnClickListener((v) -> {
            Intent settingIntent = new Intent(ProfileListActivity.this,
                    EuiccSettingAcivity.class);
            startActivity(settingIntent);
        });

        addSimView = findViewById(R.id.main_add_sim_layout);
        addSimManualView = findViewById(R.id.main_add_sim_manual_layout);
        activateView = findViewById(R.id.main_activate_sim_layout);
        Log.i(TAG, "Is TR version: " + BuildUtil.isTurkeyRegion());
        if (BuildUtil.isTurkeyRegion()) {
            Log.i(TAG, "TR version: modify text");
            addSimView.setText(R.string.main_add_sim_tr_version);
        }
        // The region decides the target. If isTurkeyRegion() is true, the scanner intent is used
        // when the scanner package is found; otherwise, or when the lookup throws
        // (getApplicationInfo reports a missing package by throwing NameNotFoundException), the
        // settings intent is used. Other builds open CaptureActivity. The click is reported with
        // an empty bundle after startActivity.
        addSimView.setOnClickListener(v -> {
            Intent intent;
            if (BuildUtil.isTurkeyRegion()) {
                Log.i(TAG, "TR version mAddSim onClink: enter Scanner app");

                try {
                    ApplicationInfo applicationInfo =
                            LpaApplication.getInstance().getPackageManager().getApplicationInfo("com.xiaomi.scanner", 0);
                    if (applicationInfo != null) {
                        Log.i(TAG, "Scanner app found");
                        intent = createScannerIntentFor(this);
                    } else {
                        Log.i(TAG, "Scanner app not found");
                        intent = createSettingsIntentFor(this);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "get scanner app info failed: " + e);
                    intent = createSettingsIntentFor(this);
                }
            } else {
                Log.i(TAG, "Others version mAddSim onClink: enter CaptureActivity");
                intent = new Intent(ProfileListActivity.this, CaptureActivity.class);
            }
            startActivity(intent);
            Bundle bundle = new Bundle();
            EsimEventReporter.sendEvent(AnalyticsKeys.clickAddEsimKey, bundle);
        });

        // The manual-entry button is made visible and wired up only in this branch; enableButtons
        // later enables it only when it is visible.
        if (BuildUtil.isTurkeyRegion()) {
            Log.i(TAG, "TR version mAddSimManual VISIBLE and onClink: enter AddEsimManualActivity");
            addSimManualView.setVisibility(View.VISIBLE);
            addSimManualView.setOnClickListener(v -> {
                Intent intent = new Intent(ProfileListActivity.this, AddEsimManualActivity.class);
                startActivity(intent);
            });
        }

        // Starts automatic activation in ActiveStatusActivity, with extras for activation type,
        // operation type and channel.
        activateView.setOnClickListener(v -> {
            Intent intent = new Intent(ProfileListActivity.this, ActiveStatusActivity.class);
            intent.putExtra("com.miui.euicc.extra.ACTIVATE_TYPE", "activate_auto");
            intent.putExtra("com.miui.euicc.extra.OPERATE_TYPE", "auto");
            intent.putExtra("com.miui.euicc.extra.ACTIVATE_CHANNEL", "lpa");
            startActivity(intent);
            Bundle bundle = new Bundle();

            EsimEventReporter.sendEvent(AnalyticsKeys.clickDiscoveryEsimKey, bundle);
        });

        settingsView = findViewById(R.id.main_settings_layout);
        // The transfer button appears only when isAutoEnter() is true. Its visibility drives
        // updateButtonBackgrounds and enableButtons, so it must be set before either runs.
        if (LpaApplication.getInstance().isAutoEnter()) {
            settingsView.setVisibility(View.VISIBLE);
            settingsView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                EsimEventReporter.sendEvent(AnalyticsKeys.clickTransferEsimKey, bundle);
                CommonUtils.startGoogleLpaTransfer(this);
            });
        } else {
            settingsView.setVisibility(View.GONE);
        }
        updateButtonBackgrounds();
    }

    /**
     * Public hook that reloads the list; it does nothing before the loader exists.
     */
    public void onProfileChanged() {
        if (profileLoader != null) {
            profileLoader.load();
        }
    }

    void resetSepModeInBackground() {
        // resetSepMode sleeps and changes slot mapping, so it runs on ThreadPoolUtil's pool
        // instead of the main thread.
        ThreadPoolUtil.post(() -> resetSepModeForApp());
    }

    /**
     * Runs at the end of both callback paths. Optional buttons are enabled and recoloured only
     * when visible.
     */
    void enableButtons() {
        addSimView.setEnabled(true);
        activateView.setEnabled(true);
        addSimView.setTextColor(getColorStateList(R.color.button_text_color));
        if (addSimManualView.getVisibility() == View.VISIBLE) {
            addSimManualView.setEnabled(true);
            addSimManualView.setTextColor(getColorStateList(R.color.button_text_color));
        }
        activateView.setTextColor(getColorStateList(R.color.button_text_color));
        if (settingsView.getVisibility() == View.VISIBLE) {
            settingsView.setEnabled(true);
            settingsView.setTextColor(getColorStateList(R.color.button_text_color));
        }
    }

    void initUi() {
        // initViews must come before the load, because the callback calls enableButtons, which
        // uses the views it finds.
        initViews();
        showLoadingAndLoad();

        requestNotificationPermission();
        resetSepModeInBackground();
    }

    @Override
    public void onBackPressed() {
        // Closes the app's other activities through CommonUtils, then this one, instead of the
        // default back behaviour.
        CommonUtils.closeAllActivities(this);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged" + "  initOrientation:" + orientation
                + "   newConfig.orientation:" + newConfig.orientation);
        // Example: going from portrait to landscape updates the stored value and resizes the
        // loading icons; a configuration change with the same orientation does nothing here.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            Fragment f = findFragment("loading");
            if (f instanceof MainLoadingFragment) {
                ((MainLoadingFragment) f).applyIconSize();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window configuration is applied before super.onCreate.
        configureBeforeCreate(false);
        super.onCreate(savedInstanceState);
        Log.i(TAG, "LPA version:v" + UiUtil.getAppVersionName()
                + ",eSIM enabled state:" + EuiccDeviceHelper.isEsimAvailable());
        // Captured before the early returns, so onConfigurationChanged always has a baseline.
        orientation = getResources().getConfiguration().orientation;
        if (handleProvisionResult(getIntent())) {
            return;
        }
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
            return;
        }

        boolean inProvision = getIntent().getBooleanExtra("inProvision",
                false);
        // Stored on every create, including false, so a non-provisioning launch clears an earlier
        // true.
        EuiccPrefs.setInProvision(inProvision);
        if (inProvision) {
            WindowStyleHelper.applyTranslucentWindow(this);
        }

        // The loader must exist before initUi, since showLoadingAndLoad calls load() on it.
        profileLoader = new ProfileLoader(profileCallback);

        // The layout must be set before setupCloseButton and initUi look up their views.
        setContentView(R.layout.layout_main);
        setupCloseButton(inProvision);

        initUi();

        initEuiccService();
        registerUnlockReceiver();
    }

    @Override
    protected void onDestroy() {
        // Detach the callback so that no result reaches the destroyed activity
        if (profileLoader != null) {
            profileLoader.callback = null;
        }
        // Balances registerUnlockReceiver from onCreate.
        LocalBroadcast.getInstance(this).unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (handleProvisionResult(intent)) {
            return;
        }
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
            return;
        }
        Log.d(TAG, "onNewIntent" + "  referrer:" + getReferrer());
        // An intent coming from com.android.phone finishes this instance and starts a new
        // ProfileListActivity instead of reloading in place.
        if (getReferrer() != null
                && "com.android.phone".equals(getReferrer().getHost())) {
            Log.d(TAG, "onNewIntent" + "  referrer is TelephonyPhone.CALLER_PACKAGE_NAME");
            finish();
            CommonUtils.startProfileListActivity(this, null);
            return;
        }

        // Any other new intent reloads the list into the existing fragments.
        if (profileLoader != null) {
            profileLoader.load();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "onOptionsItemSelected:" + "back");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
            return;
        }

        // If the mode has changed, refresh the profile list view.
        if (EuiccPrefs.isEuiccModeChanged()) {
            Log.i(TAG, "There exists a mode changed, so refresh the whole list view.");
            if (profileLoader != null) {
                profileLoader.load();
            }
            // The flag is cleared after the reload, so one mode change causes only one refresh.
            EuiccPrefs.setEuiccModeChanged(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: last hint at 100000 ms and start at 150000 ms gives 50000, which is not over
        // 60000, so no toast and networkType is unchanged.
        long currentTimeMillis = System.currentTimeMillis();
        // Network type 0 is the mobile network
        if (NetworkUtil.getNetworkType(this) == 0
                && currentTimeMillis - lastConnectTime > 60000) {
            networkType = 0;
            showHintToast();
            lastConnectTime = currentTimeMillis;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Toasts only on a move into type 0 from another type, and only if more than 60 s have
        // passed since the last hint. networkType is updated on every broadcast while connected
        // and left alone while disconnected.
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isConnected = NetworkUtil.isNetworkAvailable(context);
                if (isConnected) {
                    int type = NetworkUtil.getNetworkType(context);
                    long currentTimeMillis = System.currentTimeMillis();
                    if (type == 0 && type !=
                            getNetworkType(ProfileListActivity.this)
                            && currentTimeMillis - getLastConnectTime() > 60000) {
                        Log.i(TAG, "Network state is changed to mobile network.");
                        notifyNetworkChanged(ProfileListActivity.this);
                        setLastConnectTime(currentTimeMillis);
                    }
                    setNetworkType(ProfileListActivity.this, type);
                }
            }
        };
        // Registered through BroadcastUtil and released in onStop with unregisterReceiver.
        BroadcastUtil.registerReceiver(this, networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(networkReceiver);
    }
}
