/*
 * Reports whether the caller runs on the main thread by comparing loopers.
 */
package com.miui.euicc.util;

import android.os.Looper;

public abstract class ThreadUtil {
    public static boolean isMainThread() {
        Looper myLooper = Looper.myLooper();
        return Looper.getMainLooper().equals(myLooper);
    }
}
