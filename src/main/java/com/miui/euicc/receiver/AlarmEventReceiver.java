/*
 * Handles the alarm broadcast by asking the shared SendNotificationOperation instance to send
 * pending notifications. It does this only when the action matches and an eSIM is available;
 * otherwise it just logs.
 */
package com.miui.euicc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.euicc.handlers.SendNotificationOperation;
import com.miui.euicc.helper.EuiccDeviceHelper;
import com.miui.euicc.util.LogUtil;

public class AlarmEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.debug("Euicc-AlarmEventReceiver", "onReceive intent:" + intent);
        // The action is checked first, so the eSIM availability query runs only for the expected
        // action. Both failure cases log the same message.
        if (!"com.miui.euicc.intent.action_SEND_ALARM_EVENT".equals(intent.getAction()) || !EuiccDeviceHelper.isEsimAvailable()) {
            LogUtil.info("Euicc-AlarmEventReceiver", "eUICC is not available now!");
        } else {
            SendNotificationOperation.getInstance().sendNotifications();
        }
    }
}
