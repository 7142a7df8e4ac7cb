/*
 * Registers broadcast receivers with an explicit exported or not-exported flag, as the platform's
 * three-argument registerReceiver overload takes; registerReceiver always asks for exported.
 */
package com.miui.euicc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class BroadcastUtil {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        registerExportedReceiver(context, receiver, intentFilter, true);
    }

    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, boolean isExported) {
        // A null context or receiver is logged and skipped, so nothing is registered and the
        // caller is not told.
        if (context == null || receiver == null) {
            LogUtil.warn("Euicc-BroadcastUtil", "registerReceiver happen error,context or receiver should not null!");
            return;
        }
        context.registerReceiver(receiver, intentFilter, isExported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
    }
}
