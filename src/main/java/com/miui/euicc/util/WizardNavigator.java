/*
 * Builds the intent that moves a setup wizard to its next step and starts it from an activity. It
 * also decides whether setup-only screens should be skipped. Each next-step intent carries the
 * wizard extras copied from the incoming intent, plus a result code. Provisioning is read from the
 * secure device_provisioned setting.
 */
package com.miui.euicc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public abstract class WizardNavigator {
    private static void copyWizardExtras(Intent originIntent, Intent targetIntent) {
        targetIntent.putExtra("wizardBundle", originIntent.getBundleExtra("wizardBundle"));
        targetIntent.putExtra("theme", originIntent.getStringExtra("theme"));
        targetIntent.putExtra("firstRun", originIntent.getBooleanExtra("firstRun", false));
        targetIntent.putExtra("scriptUri", originIntent.getStringExtra("scriptUri"));
        targetIntent.putExtra("actionId", originIntent.getStringExtra("actionId"));
    }

    private static Intent buildResultIntent(Intent originIntent, int resultCode) {
        // With no next intent, the result carries only the copied wizard extras and the result
        // code.
        return buildNextIntent(originIntent, resultCode, null);
    }

    private static Intent buildNextIntent(Intent originIntent, int resultCode, Intent nextIntent) {
        Intent intent = new Intent("com.android.wizard.NEXT");
        copyWizardExtras(originIntent, intent);
        intent.putExtra("com.android.setupwizard.ResultCode", resultCode);
        if (nextIntent!= null) {
            Bundle extras = nextIntent.getExtras();
            if (extras != null) {
                // putExtras overwrites keys of the same name, so extras from nextIntent can
                // replace the copied wizard values and the result code.
                intent.putExtras(extras);
            }
        }
        // Written after the merge so the origin's theme wins even if nextIntent carried its own
        // theme extra.
        intent.putExtra("theme",originIntent.getStringExtra("theme"));
        return intent;
    }

    public static void startNextPage(Activity activity, Intent intent, int resultCode){
        if(activity==null||intent==null){
            throw new IllegalArgumentException("fragment or originIntent cannot be null when go to next page in SetupWizard");
        }
        activity.startActivity(buildResultIntent(intent, resultCode));
    }

    public static boolean shouldSkipSetup(Context context, Intent intent) {
        // True when the intent flags isSetupFlow, or whenever the device is not provisioned; a
        // null intent with a provisioned device gives false.
        return (intent != null && intent.getBooleanExtra("isSetupFlow", false)) || !isDeviceProvisioned(context);
    }

    public static boolean isDeviceProvisioned(Context context) {
        // A missing setting falls back to 0 and counts as not provisioned.
        return Settings.Secure.getInt(context.getContentResolver(), "device_provisioned", 0) != 0;
    }
}
