/*
 * Reads and writes eSIM-related device state through Android system settings and TelephonyManager,
 * and describes the card in a given UICC slot. The static helpers read and write the eSIM-enable,
 * airplane-mode and provisioned flags through the application's content resolver. The instance
 * methods share one TelephonyManager taken from the application when the helper is created.
 * getLimitOperationState combines airplane mode and call state into a one-entry map: the key says
 * whether operations are blocked, and the value is the string resource that explains why.
 */
package com.miui.euicc.helper;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.text.TextUtils;

import com.miui.euicc.LpaApplication;
import com.miui.euicc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EuiccDeviceHelper {
    private Context context;

    /**
     * Fetched from the application singleton when the field is initialized, so LpaApplication must
     * already exist before any helper is constructed.
     */
    private TelephonyManager telephonyManager = ((TelephonyManager) LpaApplication.getInstance().getSystemService("phone"));
    /**
     * The same map is returned by every call to getLimitOperationState, which clears and refills
     * it, so a caller holding an earlier result sees it change on the next call.
     */
    private Map<Boolean, Integer> limitOperationState = new HashMap<>(1);

    public enum SlotType {
        REMOVABLE,
        EMBEDDED,
        NONE
    }

    /**
     * Only the exact value 1 means enabled; a missing setting falls back to -1 and reads as false.
     */
    public static boolean isEsimAvailable() {
        return Settings.Secure.getInt(LpaApplication.getInstance().getContentResolver(), "is_enable_esim_for_user", -1) == 1;
    }

    public static boolean isEsimAvailable(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "is_enable_esim_for_user", -1) == 1;
    }

    private UiccCardInfo findUiccCardInfoForSlot(List<UiccCardInfo> list, int slotIndex) {
        return null;
    }

    /**
     * Maps a numeric card state to a label: 1 gives ABSENT, 2 PRESENT, 3 ERROR, 4 RESTRICTED, and
     * any other value, for example 0, gives UNKNOWN.
     */
    private String getUiccSlotCardStateInfo(int cardState) {
        if (cardState == 1) {
            return "ABSENT";
        }
        if (cardState == 2) {
            return "PRESENT";
        }
        // If the state is not 3 and not 4, the result is UNKNOWN; if it is 4, RESTRICTED; if it is
        // 3, ERROR.
        return cardState != 3 ? cardState != 4 ? "UNKNOWN" : "RESTRICTED" : "ERROR";
    }

    public static boolean isAirplaneModeOn() {
        // Any non-zero value counts as on, and a missing setting defaults to 0, which means off.
        return android.provider.Settings.Global.getInt((LpaApplication.getApplication()).getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    public static boolean isEsimProvisioned() {
        return android.provider.Settings.Global.getInt((LpaApplication.getApplication()).getContentResolver(), "euicc_provisioned", 0) == 1;
    }

    private boolean isValidEid(String eid) {
        // Only the length is checked: any non-empty string of exactly 32 characters passes, and
        // null or empty fails.
        return (TextUtils.isEmpty(eid) || eid.length() != 32) ? false : true;
    }

    public static boolean setEsimProvisioned(boolean provisioned) {
        // Stores 1 or 0, and returns whether the settings provider accepted the write.
        return android.provider.Settings.Global.putInt((LpaApplication.getApplication()).getContentResolver(), "euicc_provisioned", provisioned ? 1 : 0);
    }

    private void switchSlots(int... slots) {
    }

    /**
     * Airplane mode is checked before the call state, so with airplane mode on during a call the
     * airplane message is reported.
     */
    public Map<Boolean, Integer> getLimitOperationState() {
        limitOperationState.clear();
        if (isAirplaneModeOn()) {
            limitOperationState.put(true, R.string.sim_airplane_not_support);
        } else if (isCalling()) {
            limitOperationState.put(true, R.string.call_state_not_support_operation);
        } else {
            // The key false with value 0 means no restriction applies and there is no message to
            // show.
            limitOperationState.put(false, 0);
        }

        return limitOperationState;
    }

    public void getPhysicalSlotsStatus() {
    }

    public boolean getRejectPprProfileFlag(int slotId) {
        return false;
    }

    /**
     * slotId here is one-based: slotId 1 matches the card whose slot index is 0. If several cards
     * match, the last one wins; if none match, the fixed missing text is returned.
     */
    public String getUiccCardInfo(int slotId) {
        String format = "eUICC Card Info Missing";
        for (UiccCardInfo uiccCardInfo : telephonyManager.getUiccCardsInfo()) {
            if (uiccCardInfo.getSlotIndex() == slotId - 1) {
                format = String.format("Card ID: %d\nEID: %s\nSlot Type: %s\nSlot Index: %d\nICCID: %s",
                        uiccCardInfo.getCardId(), uiccCardInfo.getEid(),
                        uiccCardInfo.isRemovable() ? SlotType.REMOVABLE : SlotType.EMBEDDED,
                        uiccCardInfo.getSlotIndex(), uiccCardInfo.getIccId());
            }
        }
        return format;
    }

    /**
     * Unlike getUiccCardInfo, this compares the slot index directly and skips non-eUICC cards; the
     * first eUICC found in the slot decides, and NONE means there is none.
     */
    public SlotType getUiccSlotType(int physicalSlotId) {
        for (UiccCardInfo uiccCardInfo : telephonyManager.getUiccCardsInfo()) {
            if (uiccCardInfo.getSlotIndex() == physicalSlotId && uiccCardInfo.isEuicc()) {
                if (uiccCardInfo.isRemovable()) {
                    return SlotType.REMOVABLE;
                }
                return SlotType.EMBEDDED;
            }
        }
        return SlotType.NONE;
    }

    public boolean isAnyEmbeddedSlotActive() {
        return false;
    }

    public boolean isAnyRemovableSlotActive() {
        return false;
    }

    public boolean isCalling() {
        // Any state other than idle, whether ringing or off-hook, counts as calling.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public void switchToEmbeddedSlot(int physicalSlotId) {
    }

    public void switchToRemovableSlot(int physicalSlotId) {
    }
}
