/*
 * Reaches eSIM controls in miui.telephony.TelephonyManagerEx by reflection: each call looks up the
 * class, gets its default instance and invokes one method. Failures are logged and replaced by a
 * fixed fallback, so callers cannot tell a failure from a real return of that value.
 */
package com.miui.euicc.util;

import android.os.SystemProperties;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class EsimStateUtil {

    private static final boolean esimModeEnabled;

    static {
        // Read once when the class loads; true only for the exact value "1", so an unset property
        // gives false.
        esimModeEnabled = "1".equals(SystemProperties.get("ro.vendor.miui.esim_mode", ""));
    }

    public static int getEsimGpioState() {
        // Returned unchanged when the reflective call fails.
        int ret = 1;
        try {
            Class telephonyManagerEx = Class.forName("miui.telephony.TelephonyManagerEx");
            Method getDefault = telephonyManagerEx.getMethod("getDefault");
            // getDefault is static, so it is invoked with a null receiver.
            Object o = getDefault.invoke(null);
            Method getEsimGPIOState = telephonyManagerEx.getMethod("getEsimGPIOState");
            ret = (int) getEsimGPIOState.invoke(o);
        } catch (Exception e) {
            LogUtil.errorWithThrowable("Euicc-EsimStateUtil", "getEsimGPIOState: ", e);
        }
        LogUtil.debug("Euicc-EsimStateUtil", " the getEsimGPIOState return value is " + ret);
        return ret;
    }

    public static boolean isPsimToEsimAvailable(int slotId) {
        // False on any failure, the same as a real "not available" answer.
        boolean ret = false;
        try {
            Class telephonyManagerEx = Class.forName("miui.telephony.TelephonyManagerEx");
            Method getDefault = telephonyManagerEx.getMethod("getDefault");
            Object o = getDefault.invoke(null);
            Method isPsim2EsimAvailable = telephonyManagerEx.getMethod("isPsim2EsimAvailable", int.class);
            ret = (boolean) isPsim2EsimAvailable.invoke(o,slotId);
        } catch (Exception e) {
            Log.e("Euicc-EsimStateUtil", "isPsim2EsimAvailable: ", e);
        }
        Log.d("Euicc-EsimStateUtil", " the isPsim2EsimAvailable return value is " + ret);
        return ret;
    }

    public static int setEsimState(int value) {
        // -1 is returned when the call fails; otherwise the platform's own return code passes
        // through.
        int ret = -1;
        try {
            Class telephonyManagerEx = Class.forName("miui.telephony.TelephonyManagerEx");
            Method getDefault = telephonyManagerEx.getMethod("getDefault");
            Object o = getDefault.invoke(null);
            Method setEsimState = telephonyManagerEx.getMethod("setEsimState", int.class);
            ret = (int) setEsimState.invoke(o, value);
        } catch (Exception e) {
            LogUtil.errorWithThrowable("Euicc-EsimStateUtil", "setEsimState: ", e);
        }
        LogUtil.debug("Euicc-EsimStateUtil", " the setEsimState return value is " + ret);
        return ret;
    }
}
