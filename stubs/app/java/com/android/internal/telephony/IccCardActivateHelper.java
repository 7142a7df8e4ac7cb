package com.android.internal.telephony;

import android.app.ActivityThread;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the MIUI framework's IccCardActivateHelper (MIUI can't be had): turns the card in
 * a SIM slot on or off through Android's TelephonyManager.
 */
public class IccCardActivateHelper {
    public static void setIccCardActivate(int slotIndex, boolean active) {
        TelephonyManager telephonyManager = ActivityThread.currentApplication()
                .getSystemService(TelephonyManager.class);
        telephonyManager.setSimPowerStateForSlot(slotIndex,
                active ? TelephonyManager.CARD_POWER_UP : TelephonyManager.CARD_POWER_DOWN);
    }
}
