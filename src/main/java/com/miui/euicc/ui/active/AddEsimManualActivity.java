/*
 * Hosts AddEsimFragment, adding it only on first creation since a restored state already holds it.
 * On every resume it shows the eSIM-unavailable screen whenever eSIM is not available.
 */
package com.miui.euicc.ui.active;

import android.os.Bundle;

import com.miui.euicc.R;
import com.miui.euicc.helper.EuiccDeviceHelper;

import base.BaseActivity;

public class AddEsimManualActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_esim_manual);
        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new AddEsimFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EuiccDeviceHelper.isEsimAvailable()) {
            showEsimUnavailable();
        }
    }
}
