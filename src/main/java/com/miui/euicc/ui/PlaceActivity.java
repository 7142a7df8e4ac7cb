/*
 * Sets the window background from a drawable resource and finishes immediately, so the activity
 * never stays visible.
 */
package com.miui.euicc.ui;

import android.os.Bundle;

import base.BaseActivity;

public class PlaceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(2131230845);
        finish();

    }
}
