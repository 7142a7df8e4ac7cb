package com.miui.euicc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Static network checks: whether the device is online, on which network type, and whether a
 * server address (host or host:port, HTTPS port 443 by default) takes a connection.
 */
public final class NetworkUtil {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil2.getInstance().isNetworkAvailable();
    }

    /**
     * ConnectivityManager.TYPE_MOBILE (0) or TYPE_WIFI (1) of the active network; -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public static boolean isConnected(String address) {
        int colon = address == null ? -1 : address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(colon < 0 ? new InetSocketAddress(address, 443)
                    : new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
