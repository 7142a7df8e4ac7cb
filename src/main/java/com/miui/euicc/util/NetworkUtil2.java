/*
 * Answers connectivity questions for the application context: whether mobile data is enabled,
 * which slot carries default data, and whether the active network has validated internet access,
 * optionally over Wi-Fi. One lazily created instance serves all callers; it holds no state, and
 * each query asks the system services afresh.
 */
package com.miui.euicc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.miui.euicc.LpaApplication;

import java.lang.reflect.Method;

import miui.telephony.SubscriptionManager;

public class NetworkUtil2 {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile NetworkUtil2 instance;

    private NetworkUtil2() {

    }

    public static NetworkUtil2 getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil2.class) {
                if (instance == null) {
                    instance = new NetworkUtil2();
                }
            }
        }
        return instance;
    }

    public boolean isDataEnabled() {
        Context context = LpaApplication.getApplication();
        // "phone" is the value of Context.TELEPHONY_SERVICE.
        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService("phone");
        try {
            // getDataEnabled is found and invoked by reflection; a missing method, an exception or
            // a null result all give false.
            Method m = telephonyService.getClass().getMethod("getDataEnabled");
            Object result = m.invoke(telephonyService);
            if (result != null) {
                LogUtil.info("Euicc-NetworkUtil", "getDataEnabled:" + result);
                return (boolean) result;
            }
        } catch (Exception e) {
            LogUtil.infoWithThrowable("Euicc-NetworkUtil", "failed to getDataEnabled", e);
        }
        return false;
    }

    public int getDefaultDataSlotId() {
        // Uses the MIUI SubscriptionManager's default instance rather than the platform class, and
        // passes its value through unchanged.
        int result = SubscriptionManager.getDefault().getDefaultDataSlotId();
        LogUtil.info("Euicc-NetworkUtil", "getDefaultDataSlotId:" + result);
        return result;
    }

    public boolean isNetworkAvailable() {
        return isNetworkConnectedAndValidated();
    }

    public boolean isNetworkConnectedAndValidated() {
        LogUtil.info("Euicc-NetworkUtil", "isNetworkConnectedAndAvailable");
        Context context = LpaApplication.getApplication();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork returns null when no network is active, and
        // getNetworkCapabilities(null) then returns null, which the check below turns into false.
        Network network = cm.getActiveNetwork();
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            LogUtil.info("Euicc-NetworkUtil", "networkCapabilities is null");
            return false;
        }

        boolean isInternetCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean isValidatedCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        LogUtil.info("Euicc-NetworkUtil", "isInternetCapability:" + isInternetCapability + "    isValidatedCapability:" + isValidatedCapability);
        // Both are needed: a network can have INTERNET before its connectivity check passes, e.g.
        // Wi-Fi behind a captive portal lacks VALIDATED and gives false.
        return (isInternetCapability && isValidatedCapability);
    }

    public boolean isWifiConnected() {
        LogUtil.info("Euicc-NetworkUtil", "isWiFiConnected");
        Context context = LpaApplication.getApplication();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
        if (networkCapabilities == null) {
            return false;
        }
        boolean isWifiTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        LogUtil.info("Euicc-NetworkUtil", "isWifiTransport:" + isWifiTransport);
        boolean isInternetCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean isValidatedCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The same validated-internet test as above plus a Wi-Fi transport, so a validated
        // cellular network returns false.
        return (isInternetCapability && isValidatedCapability && isWifiTransport);
    }
}
