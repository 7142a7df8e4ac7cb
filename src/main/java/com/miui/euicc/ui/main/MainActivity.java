/*
 * Decides, from the launching intent, whether to skip ahead in a setup wizard, first ask the user
 * to turn on eSIM, or open the profile list for a result. Once the profile list is started, a
 * local broadcast receiver waits for the finish action. onFinish then copies the received code
 * into this activity's result and removes the task. The setup page's result feeds the same branch:
 * RESULT_OK continues to the profile list, and any other code finishes with RESULT_CANCELED.
 */
package com.miui.euicc.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.receiver.SuwActionReceiver;
import com.miui.euicc.ui.quickstart.SetupOpenESimActivity;
import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.WizardNavigator;

import base.BaseActivity;

public class MainActivity extends BaseActivity implements SuwActionReceiver.SuwFinishCallback {

    /**
     * Set from the inProvision extra in onCreate and used again by onNewIntent and
     * handleSetupResult.
     */
    private boolean miuiWizard = false;
    private SuwActionReceiver activityFinishReceiver = null;

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids turn off the exit transition on every finish, including the one
        // called from onCreate.
        overridePendingTransition(0, 0);
    }

    // Shows the setup page for turning on eSIM and waits for its result.
    private void launchSetupOpenEsim() {
        LogUtil.debug("Euicc-MainActivity", "catchEsimUnavailableAndSetupWizard");
        // registerForActivityResult must be called before the activity is STARTED; this works
        // because the only caller is onCreate.
        ActivityResultLauncher<Intent> setupOpenEsimActivityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> handleSetupResult(result));
        Intent intent = new Intent(this, SetupOpenESimActivity.class);
        setupOpenEsimActivityLauncher.launch(intent);
    }

    private void handleSetupResult(ActivityResult result) {
        // A null result counts as success and ends with RESULT_OK instead of opening the profile
        // list.
        if (result == null) {
            LogUtil.debug("Euicc-MainActivity", "result null onFinish(RESULT_OK)");
            onFinish(Activity.RESULT_OK);
        } else {
            if (result.getResultCode() == Activity.RESULT_OK) {
                LogUtil.debug("Euicc-MainActivity","result RESULT_OK");
                startProfileRequest(miuiWizard);
                registerActivityFinishReceiver();
                LogUtil.debug("Euicc-MainActivity", "onCreate toProfileListActivity");
            } else {
                LogUtil.debug("Euicc-MainActivity", "result onFinish(RESULT_CANCELED)");
                onFinish(Activity.RESULT_CANCELED);
            }
        }
    }

    private void startProfileRequest(boolean miuiWizard) {
        // Passes the original launch intent along with request code 8001.
        CommonUtils.startProfileListActivityForResult(this, getIntent(), 8001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean autoEnter = getIntent().getBooleanExtra("isAutoEnter", false);
        LogUtil.debug("Euicc-MainActivity", "LpaApplication setAutoEnter:" + autoEnter);
        // This is stored before any branch below runs, so it is set even when this activity
        // finishes at once.
        LpaApplication.getInstance().setAutoEnter(autoEnter);

        miuiWizard = getIntent().getBooleanExtra("inProvision", false);
        LogUtil.debug("Euicc-MainActivity", "onCreate isMiuiWizard：" + miuiWizard);

        boolean isWizard = WizardNavigator.shouldSkipSetup(this, getIntent());
        LogUtil.debug("Euicc-MainActivity", "onCreate isWizard:" + isWizard + "   isMiuiWizard：" + miuiWizard);
        // A wizard launch skips straight to the next page unless the inProvision flag is set.
        if (isWizard && !miuiWizard) {
            WizardNavigator.startNextPage(this, getIntent(), RESULT_OK);
            LogUtil.debug("Euicc-MainActivity", "onCreate isWizard: goToNextPage");
            finish();
            LogUtil.debug("Euicc-MainActivity", "onCreate isWizard: onFinish");
        } else {
            // For example, inProvision true with eSIM unavailable shows the setup page.
            // inProvision true with eSIM available, or a launch without the flag, goes to the
            // profile list.
            if (miuiWizard && !EuiccDeviceHelper.isEsimAvailable()) {
                LogUtil.debug("Euicc-MainActivity", "isMiuiWizard & isEsimUnavailable");
                launchSetupOpenEsim();
            } else {
                startProfileRequest(miuiWizard);
                registerActivityFinishReceiver();
                LogUtil.debug("Euicc-MainActivity", "onCreate toProfileListActivity");
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The receiver is unregistered here, and the field is cleared so a later registration
        // creates a new receiver.
        if(activityFinishReceiver != null){
            LocalBroadcastManager localBr = LocalBroadcastManager.getInstance(this);
            localBr.unregisterReceiver(activityFinishReceiver);
        }
        activityFinishReceiver = null;
    }

    private void registerActivityFinishReceiver(){
        // One receiver instance is created on first use and reused by later calls from
        // onNewIntent.
        if(activityFinishReceiver == null){
            activityFinishReceiver = new SuwActionReceiver(this);
        }
        LocalBroadcastManager localBr = LocalBroadcastManager.getInstance(this);
        localBr.registerReceiver(activityFinishReceiver,new IntentFilter("com.miui.euicc.intent.action.ACTIVITY_FINISH"));
    }

    @Override
    public void onFinish(int suwAction) {
        LogUtil.debug("Euicc-MainActivity", "onFinish suwAction:" + suwAction);
        setResult(suwAction);
        // finishAndRemoveTask also removes the task from recents, which plain finish does not.
        finishAndRemoveTask();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug("Euicc-MainActivity", "onNewIntent");
        startProfileRequest(miuiWizard);
        registerActivityFinishReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.debug("Euicc-MainActivity", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("Euicc-MainActivity", "onResume");
    }
}
