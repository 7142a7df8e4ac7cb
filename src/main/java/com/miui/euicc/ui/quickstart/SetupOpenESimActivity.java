/*
 * Runs EsimStateUtil.setEsimState(0) on the disk IO executor as soon as the screen is created.
 * Back on the main thread it finishes with RESULT_OK when that call returned 0, and
 * RESULT_CANCELED otherwise. SetupConfigActivity's result launcher reads this outcome, and the
 * back button stays usable while the call is pending.
 */
package com.miui.euicc.ui.quickstart;

import android.os.Bundle;
import android.view.View;

import androidx.arch.core.executor.ArchTaskExecutor;

import base.BaseActivity;

import com.miui.euicc.util.EsimStateUtil;

public class SetupOpenESimActivity extends BaseActivity {
    private void onEnableResult(int result) {
        finishWithResult(result == 0);
    }

    // Runs on the disk IO thread; the result is handed back on the main thread.
    private void queryEsimStatus() {
        int result = EsimStateUtil.setEsimState(0);
        ArchTaskExecutor.getInstance().postToMainThread(() -> onEnableResult(result));
    }

    private void finishWithResult(boolean success) {
        // -1 is RESULT_OK and 0 is RESULT_CANCELED, the values the caller's launcher checks.
        setResult(success ? -1 : 0);
        finish();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558439);
        findViewById(2131362488).setOnClickListener(this::onBackClick);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> queryEsimStatus());
    }
}
