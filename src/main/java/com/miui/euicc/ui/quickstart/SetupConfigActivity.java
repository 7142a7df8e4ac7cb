/*
 * A setup-wizard page with cancel, next and open-eSIM buttons. Open-eSIM goes straight to the
 * profile list when EsimStateUtil.getEsimGpioState() returns 0. Otherwise it launches
 * SetupOpenESimActivity first and goes on to the list only if that screen returns RESULT_OK. Next
 * forwards the "source_intent" extra through WizardNavigator, or just finishes when the extra is
 * absent. The page is hidden while paused and shown again on resume.
 */
package com.miui.euicc.ui.quickstart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import base.BaseActivity;

import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.EsimStateUtil;
import com.miui.euicc.util.LogUtil;
import com.miui.euicc.util.WizardNavigator;

@Deprecated
public class SetupConfigActivity extends BaseActivity {
    private View pageView;
    private ActivityResultLauncher<Intent> resultLauncher;
    private Intent sourceIntent;

    private void registerResultLauncher() {
        // The Activity Result API requires launchers to be registered before the activity reaches
        // STARTED, which is why this runs from onCreate.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleResult);
    }

    private void bindViews() {
        pageView = findViewById(2131362338);
    }

    private void handleResult(ActivityResult result) {
        // -1 is RESULT_OK; a cancelled or null result leaves the user on this page.
        if (result != null && result.getResultCode() == -1) {
            launchSettings();
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onNextClick(View v) {
        toNextPage();
    }

    private void onOpenEsimClick(View v) {
        // A GPIO state of 0 skips the enable step entirely.
        if (EsimStateUtil.getEsimGpioState() == 0) {
            launchSettings();
        } else {
            Intent intent = new Intent(this, SetupOpenESimActivity.class);
            resultLauncher.launch(intent);
        }
    }

    private void setupClickListeners() {
        findViewById(2131362488).setOnClickListener(this::onCancelClick);
        findViewById(2131362496).setOnClickListener(this::onNextClick);
        findViewById(2131362483).setOnClickListener(this::onOpenEsimClick);
    }

    private void launchSettings() {
        CommonUtils.startProfileListActivity(this, null);
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE, so toggling it on pause and resume
     * causes no reflow.
     */
    private void setPageVisible(boolean visible) {
        if (pageView != null) {
            if (visible) {
                pageView.setVisibility(View.VISIBLE);
            } else {
                pageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void toNextPage() {
        LogUtil.debug("Euicc-SetupConfigActivity", "toNextPage  sourceIntent == null:" + (sourceIntent == null));
        if (sourceIntent == null) {
            finish();
        } else {
            WizardNavigator.startNextPage(this, sourceIntent, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("Euicc-SetupConfigActivity", "onResume");
        setPageVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("Euicc-SetupConfigActivity", "onPause");
        setPageVisible(false);
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.debug("Euicc-SetupConfigActivity", "finish");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("Euicc-SetupConfigActivity", "onCreate");
        setContentView(2131558438);
        bindViews();
        // Read before the listeners are attached so that toNextPage can see it; it is null when
        // the page was started without the extra.
        sourceIntent = getIntent().getParcelableExtra("source_intent");
        registerResultLauncher();
        setupClickListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.debug("Euicc-SetupConfigActivity", "onRestart");
    }
}
