/*
 * Hosts AdvancedSettingFragment in the scrollView container. On each resume it calls
 * handleEsimUnavailable when EuiccDeviceHelper reports no eSIM.
 */
package com.miui.euicc.ui.setting;

import android.os.Bundle;

import base.BaseActivity;

import com.miui.euicc.helper.EuiccDeviceHelper;

import miuix.flexible.R;

public class AdvancedSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558430);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.scrollView, new AdvancedSettingFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
        }
    }
}
