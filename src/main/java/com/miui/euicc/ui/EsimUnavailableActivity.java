/*
 * Screen shown when eSIM is unavailable. It shows an OS-specific message and a button that opens
 * the phone app's mobile network settings. It also leaves for the main activity as soon as
 * onResume finds eSIM available. Outside full-screen gesture mode, the confirm button's bottom
 * margin is raised by the navigation-bar inset, both from an insets listener and again on each
 * resume. Back and the action bar home arrow both send the finish broadcast before closing.
 */
package com.miui.euicc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.miui.euicc.R;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.util.BuildUtil;
import com.miui.euicc.util.CommonUtils;
import com.miui.euicc.util.LogUtil;

import miuix.core.util.MiuixUIUtils;

import base.BaseActivity;

public class EsimUnavailableActivity extends BaseActivity {
    private static final String TAG = "Euicc-EsimUnavailableActivity";

    private TextView messageView;
    private Button confirmButton;
    private ConstraintLayout rootLayout;

    @Override
    public void onBackPressed() {
        // The broadcast with RESULT_OK is sent before finish. onOptionsItemSelected routes the
        // home arrow here, so both exits behave the same.
        CommonUtils.sendActivityFinishBroadcast(this, RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esim_unavailable);
        // A single space keeps the action bar title blank instead of showing the activity label.
        getAppCompatActionBar().setTitle(" ");
        messageView = findViewById(R.id.message);
        confirmButton = findViewById(R.id.confirm);
        rootLayout = findViewById(R.id.esim_unavailable_root);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent jumpIntent = new Intent();
                // The settings screen belongs to another package and is started from this
                // activity's context in a new task.
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.setClassName("com.android.phone", "com.android.phone.settings.MobileNetworkSettings");
                startActivity(jumpIntent);
            }
        });

        // The message resource depends only on BuildUtil.isMiOsDevice.
        messageView.setText(BuildUtil.isMiOsDevice() ? R.string.esim_unavailable_mi_os : R.string.esim_unavailable_other_os);

        setupInsetsListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            LogUtil.debug(TAG, "onOptionsItemSelected:back");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupInsetsListener() {
        // setupInsetsListener runs after findViewById, so a layout without the root id leaves
        // insets handling off entirely.
        if (rootLayout == null) {
            return;
        }

        rootLayout.setFitsSystemWindows(true);

        // In full-screen gesture mode no listener is registered, so the button keeps the margin
        // from its layout.
        if (!MiuixUIUtils.isFullScreenGestureMode(this)) {
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (view, insets) -> handleWindowInsets(view, insets));
        }
    }

    private WindowInsetsCompat handleWindowInsets(View view, WindowInsetsCompat insets) {
        adjustBottomButtonMargin(insets);
        // Insets are returned unconsumed so other views still receive them.
        return insets;
    }

    private void adjustBottomButtonMargin(WindowInsetsCompat insets) {
        try {
            if (confirmButton == null) {
                return;
            }

            Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // With no bottom navigation inset the margin is left untouched.
            if (navigationBarInsets.bottom <= 0) {
                return;
            }

            // The base margin is read from resources each time, not from the current params, so
            // repeated calls do not stack. For example, a base of 24 px and a 48 px navigation bar
            // give 72 px on every call.
            int originalBottomMargin = getResources().getDimensionPixelOffset(R.dimen.esim_active_check_button_margin_bottom);

            int newBottomMargin = originalBottomMargin + navigationBarInsets.bottom;

            // The cast expects ConstraintLayout params; a ClassCastException, like any other
            // failure here, is caught below and only logged.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
            layoutParams.bottomMargin = newBottomMargin;
            confirmButton.setLayoutParams(layoutParams);

            LogUtil.debug(TAG, "Adjusted bottom button margin: " + newBottomMargin +
                        " (original: " + originalBottomMargin + ", navBar: " + navigationBarInsets.bottom + ")");
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, "adjustBottomButtonMargin: ", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rootLayout != null && !MiuixUIUtils.isFullScreenGestureMode(this)) {
            // getRootWindowInsets returns null while the view is not attached, so the margin
            // update is skipped then.
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(rootLayout);
            if (rootInsets != null) {
                adjustBottomButtonMargin(rootInsets);
            }
        }
        // Checked on every resume, for example after returning from the network settings. When
        // eSIM is available, the main activity opens with no transition and this screen closes.
        if (EuiccDeviceHelper.isEsimAvailable()) {
            CommonUtils.startMainActivity(this, null);
            overridePendingTransition(0, 0);
            finish();
        }
    }
}
