/*
 * Flips the GCF test mode held by GcfTestController each time the secret-code broadcast carries
 * the matching host, and logs the old and new modes. Other codes are ignored without logging.
 */
package com.miui.euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.euicc.handlers.GcfTestController;
import com.miui.euicc.util.LogUtil;

import app.euicc2.EuiccPrefs;

public class OpenGcfTestModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.provider.Telephony.SECRET_CODE".equals(intent.getAction()) || intent.getData() == null || intent.getData().getHost() == null) {
            LogUtil.info("Euicc-OpenGcfTestModeReceiver", "Unsupported intent: " + intent);
            return;
        }
        // The host is known to be non-null here because of the guard above.
        if (intent.getData().getHost().equals("3746423")) {
            boolean isTestModeOpen = GcfTestController.getInstance().isTestModeOpen();
            boolean enableTestMode = !isTestModeOpen;
            StringBuilder sb = new StringBuilder();
            sb.append("Current version:");
            sb.append(isTestModeOpen ? "GCF mode" : "Business mode");
            sb.append(",now it changes to");
            sb.append(enableTestMode ? " GCF mode" : " Business mode");
            LogUtil.info("Euicc-OpenGcfTestModeReceiver", sb.toString());
            // Leaving GCF mode clears the stored default SM-DS address before the controller
            // switches back to business mode.
            if (!enableTestMode) {
                EuiccPrefs.setDefaultSmDsAddress("");
            }
            GcfTestController.getInstance().setTestMode(enableTestMode);
        }
    }
}
