/*
 * After boot completes, sends pending notifications through the shared SendNotificationOperation
 * if an eSIM is available. Otherwise it only logs, through android.util.Log.
 */
package com.miui.euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.euicc.handlers.SendNotificationOperation;
import com.miui.euicc.helper.EuiccDeviceHelper;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Euicc-RebootReceiver", "rebootReceiver onReceive" + intent);
        if (!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || !EuiccDeviceHelper.isEsimAvailable()) {
            Log.i("Euicc-RebootReceiver", "eUICC is not available now!");
        } else {
            SendNotificationOperation.getInstance().sendNotifications();
        }
    }
}
