/*
 * Hosts EuiccSettingFragment in scrollView through showFragment, on first creation only, so the
 * fragment manager restores it after recreation. On each resume it calls handleEsimUnavailable
 * when EuiccDeviceHelper reports no eSIM.
 */
package com.miui.euicc.ui.setting;

import android.os.Bundle;

import base.BaseActivity;

import com.miui.euicc.helper.EuiccDeviceHelper;

import miuix.flexible.R;

public class EuiccSettingAcivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558430);
        if (savedInstanceState == null) {
            showFragment(R.id.scrollView, new EuiccSettingFragment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            handleEsimUnavailable();
        }
    }
}
