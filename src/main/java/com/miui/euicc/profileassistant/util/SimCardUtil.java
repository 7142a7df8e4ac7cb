/*
 * Wraps the Android telephony services in a lazily created singleton. It reads and rewrites the
 * mapping between logical SIM slots, physical slots and eUICC ports, and looks up subscriptions by
 * ICCID. The slot-mapping writers read the current list from TelephonyManager.getSimSlotMapping,
 * directly or through getSimSlotMappings. They build a two-entry replacement list and call
 * setSimSlotMapping; setSlotMappingType and reviseSlotMappingPortIndex call it only when the new
 * list differs from the current one. getCarrierName, getDisplayName, getSimSlotIndex and
 * setDisplayNameByIccId all resolve their ICCID through getSubscriptionInfoByIccId.
 * resetSlotMappingForSep, setSlotMappingType, getSlotMappingType and reviseSlotMappingPortIndex
 * lock on the instance, but resetSlotMapping does not.
 */
package com.miui.euicc.profileassistant.util;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;
import android.telephony.UiccPortInfo;
import android.telephony.UiccSlotInfo;
import android.telephony.UiccSlotMapping;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.IccCardActivateHelper;
import com.miui.euicc.profileassistant.android.AndroidProfile;

import app.telephony.TelephonyUtils;
import app.telephony.ReflectionUtils;

import model.EuiccPortSlot;

import app.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import miui.telephony.SubscriptionManagerEx;

public class SimCardUtil {
    /**
     * The field is volatile so that the unlocked first check in getInstance cannot see a reference
     * to a partly constructed object.
     */
    private static volatile SimCardUtil instance;
    private static final String TAG = "Euicc-SimCardUtil";

    /**
     * In the mapping code, ESIM_SINGLE puts logical slot 0 on physical slot 0. ESIM_DUAL puts both
     * logical slots on physical slot 1, each on its own port.
     */
    public enum SlotMappingType {
        ESIM_SINGLE,
        ESIM_DUAL
    }

    private SimCardUtil() {
    }

    /**
     * Fallback physical slot index that getEid uses when the caller passes a negative slot.
     */
    private int getDefaultSlot() {
        return 1;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static SimCardUtil getInstance() {
        if (instance == null) {
            synchronized (SimCardUtil.class) {
                if (instance == null) {
                    instance = new SimCardUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing at SDK 33 or below. It keeps each entry whose logical slot is not 0 and
     * replaces the logical slot 0 entry with port 0, physical 0. Example: [port1/phys1/log0,
     * port0/phys1/log1] becomes [0/0/0, 0/1/1]. If logical slot 0 is already on port 0, physical
     * 0, it returns without writing.
     */
    public void resetSlotMapping(Context context) {
        if (Build.VERSION.SDK_INT <= 33) {
            return;
        }
        List<UiccSlotMapping> arrayList = new ArrayList<>(2);
        for (UiccSlotMapping uiccSlotMapping : (List<UiccSlotMapping>) getSimSlotMappings()) {
            if (uiccSlotMapping.getLogicalSlotIndex() != 0) {
                arrayList.add(uiccSlotMapping);
            } else if (uiccSlotMapping.getPhysicalSlotIndex() == 0 && uiccSlotMapping.getPortIndex() == 0) {
                Log.i(TAG, "Current slot mapping satisfy requirement, so no need to reset!");
                return;
            } else {
                arrayList.add(new UiccSlotMapping(0, 0, 0));
            }
        }
        // A single entry here means only logical slot 0 was reported. The list is padded with
        // logical slot 1 on physical slot 1, port 0, so that two logical slots are always
        // requested.
        if (1 == arrayList.size()) {
            arrayList.add(new UiccSlotMapping(0, 1, 1));
        }
        // A failure from setSimSlotMapping is only logged, so callers cannot tell whether the
        // reset happened.
        try {
            Log.i(TAG, "Reset slot mapping for physical slot 1 to be active!");
            context.getSystemService(TelephonyManager.class).setSimSlotMapping(arrayList);
        } catch (RuntimeException e) {
            Log.e(TAG, "One exception occurs in process of setting slot mapping.");
            e.printStackTrace();
        }
    }

    /**
     * Requests logical 0 on physical 0, port 0 and logical 1 on physical 1, port 0 without reading
     * the current mapping first. Any exception is downgraded to a warning.
     */
    public synchronized void resetSlotMappingForSep(Context context) {
        List<UiccSlotMapping> arrayList = new ArrayList<>();
        arrayList.add(new UiccSlotMapping(0, 0, 0));
        arrayList.add(new UiccSlotMapping(0, 1, 1));
        try {
            Log.i(TAG, "Reset slot mapping for SEP mode");
            context.getSystemService(TelephonyManager.class).setSimSlotMapping(arrayList);
        } catch (Exception unused) {
            Log.w(TAG, "Reset slot mapping for SEP failed");
        }
    }

    /**
     * Returns true only when a new mapping was actually sent. It returns false below Android T,
     * when there is no TelephonyManager, when the mapping is empty, when nothing would change, or
     * when setting throws.
     */
    public synchronized boolean setSlotMappingType(SlotMappingType slotMappingType) {
        Log.i(TAG, "setSlotMappingType  slotMappingType:" + slotMappingType.ordinal());
        if (!TelephonyUtils.isAtLeastT()) {
            Log.i(TAG, "lower than android T");
            return false;
        }
        TelephonyManager telephonyManager = AppContext.getContext().getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            Log.i(TAG, "telephonyManager is null");
            return false;
        }
        List<UiccSlotMapping> simSlotMapping = (List<UiccSlotMapping>) telephonyManager.getSimSlotMapping();
        if (simSlotMapping.isEmpty()) {
            Log.e(TAG, "setSlotMappingType oldUiccSlotMappings isEmpty");
            return false;
        }
        // The list is sorted in place. logicalOnePortIndex reflects logical slot 1 only if that
        // entry is visited before the logical slot 0 entry; otherwise it is still 0 when logical
        // slot 0 is handled.
        simSlotMapping.sort(new Comparator<UiccSlotMapping>() {
            @Override
            public int compare(UiccSlotMapping first, UiccSlotMapping second) {
                return second.getLogicalSlotIndex() - first.getPhysicalSlotIndex();
            }
        });
        Iterator<UiccSlotMapping> it = simSlotMapping.iterator();
        int logicalOnePortIndex = 0;
        UiccSlotMapping uiccSlotMapping = null;
        UiccSlotMapping uiccSlotMapping2 = null;
        while (it.hasNext()) {
            UiccSlotMapping next = it.next();
            if (next.getLogicalSlotIndex() == 1) {
                logicalOnePortIndex = next.getPortIndex();
                // The logical slot 1 entry is copied unchanged; only logical slot 0 is remapped.
                uiccSlotMapping = new UiccSlotMapping(next.getPortIndex(), next.getPhysicalSlotIndex(), next.getLogicalSlotIndex());
            }
            if (next.getLogicalSlotIndex() == 0) {
                // Dual eSIM maps logical slot 0 to the eUICC port not used by logical slot 1
                int physicalSlotIndex = 1;
                // Example: ESIM_DUAL with logical slot 1 on port 0 gives port 1, so logical 0
                // becomes port1/phys1. With logical slot 1 on port 1 it gives port 0. ESIM_SINGLE
                // always gives port 0 on physical slot 0.
                int portIndex = (slotMappingType == SlotMappingType.ESIM_SINGLE || logicalOnePortIndex != 0) ? 0 : 1;
                if (slotMappingType == SlotMappingType.ESIM_SINGLE) {
                    physicalSlotIndex = 0;
                }
                uiccSlotMapping2 = new UiccSlotMapping(portIndex, physicalSlotIndex, next.getLogicalSlotIndex());
            }
        }
        // The new list is ordered logical slot 1 first, then logical slot 0.
        List<UiccSlotMapping> arrayList = new ArrayList<>();
        arrayList.add(uiccSlotMapping);
        arrayList.add(uiccSlotMapping2);
        try {
            // Arrays.equals compares position by position using equals, so identical mappings in a
            // different order still count as a change and trigger a write.
            if (!Arrays.equals(arrayList.toArray(), simSlotMapping.toArray())) {
                Log.i(TAG, "UiccSlotMapping disaffinity call telephonyManager.setSlotMappingType");
                telephonyManager.setSimSlotMapping(arrayList);
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "setSlotMappingType failed to set slot mapping", e);
            return false;
        }
    }

    /**
     * Looks up the active subscription on the given logical slot index through
     * SubscriptionManager.
     */
    public SubscriptionInfo getSubscriptionInfoForSlot(int slotIndex) {
        return ((SubscriptionManager) AppContext.getContext().getApplicationContext().getSystemService("telephony_subscription_service")).getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
    }

    /**
     * Matches the ICCID case-insensitively, unlike getSubscriptionInfoByIccId, and returns that
     * subscription's card id. It returns -2 when the list is null or empty or nothing matches.
     */
    public int getCardId(String str) {
        List availableSubscriptionInfoList = ((SubscriptionManager) AppContext.getContext().getApplicationContext().getSystemService("telephony_subscription_service")).getAvailableSubscriptionInfoList();
        if (availableSubscriptionInfoList != null && !availableSubscriptionInfoList.isEmpty()) {
            Iterator it = availableSubscriptionInfoList.iterator();
            while (it.hasNext()) {
                SubscriptionInfo subscriptionInfo = (SubscriptionInfo) it.next();
                if (str.equalsIgnoreCase(subscriptionInfo.getIccId())) {
                    Log.i(TAG, "Card Id:" + subscriptionInfo.getCardId());
                    return subscriptionInfo.getCardId();
                }
            }
        }
        return -2;
    }

    /**
     * Returns an empty string for an empty or unknown ICCID, or when either the carrier name or
     * the country ISO is empty. A name without a country is treated as unusable.
     */
    public String getCarrierName(String iccId) {
        if (TextUtils.isEmpty(iccId)) {
            return "";
        }
        SubscriptionInfo subscriptionInfoByIccId = getSubscriptionInfoByIccId(iccId);
        if (subscriptionInfoByIccId == null) {
            return "";
        }
        String carrierName = subscriptionInfoByIccId.getCarrierName().toString();
        String countryIso = subscriptionInfoByIccId.getCountryIso();
        Log.i(TAG, "The carrierName in subInfo is " + carrierName + ", countryIso: " + countryIso);
        if (carrierName.isEmpty() || TextUtils.isEmpty(countryIso)) {
            return "";
        }
        return carrierName;
    }

    /**
     * slotIndex is used directly as an index into getUiccSlotsInfo, so it is a physical slot. The
     * card id is returned only for an eUICC slot whose id passes isValidEid, and only its first 8
     * characters are logged. Otherwise the result is null.
     */
    public String getEid(Context context, int slotIndex) {
        Log.i(TAG, "get EID for slot " + slotIndex);
        if (slotIndex < 0) {
            slotIndex = getDefaultSlot();
        }
        UiccSlotInfo[] uiccSlotsInfo = context.getSystemService(TelephonyManager.class).getUiccSlotsInfo();
        if (uiccSlotsInfo == null || slotIndex >= uiccSlotsInfo.length) {
            return null;
        }
        UiccSlotInfo uiccSlotInfo = uiccSlotsInfo[slotIndex];
        if (uiccSlotInfo != null && uiccSlotInfo.getIsEuicc()) {
            String cardId = uiccSlotInfo.getCardId();
            if (isValidEid(cardId)) {
                Log.i(TAG, "EID of slot " + slotIndex + " : " + cardId.substring(0, 8));
                return cardId;
            }
        }
        return null;
    }

    /**
     * Outside MEP mode it answers port 0 on logical slot 1 without querying ports. In MEP mode it
     * scans the first eUICC's ports. The loop does not break, so the last qualifying port wins.
     * The result is (-1, -1) when the list is empty or no port qualifies.
     */
    public EuiccPortSlot getEsimFreeActivePort(Context context) {
        if (!TelephonyUtils.isDeviceInMepMode(context)) {
            Log.i(TAG, "The free port in SEP mode is:0");
            return new EuiccPortSlot(0, 1);
        }
        List<UiccPortInfo> esimPortList = getEsimPortList(context);
        if (esimPortList.isEmpty()) {
            Log.i(TAG, "The portInfoList isEmpty");
            return new EuiccPortSlot(-1, -1);
        }
        int freePortIndex = -1;
        int logicalSlotIndex = -1;
        for (UiccPortInfo uiccPortInfo : esimPortList) {
            Log.i(TAG, "getEsimFreeActivePort eUiccPort:" + uiccPortInfo.toString());
            String iccId = uiccPortInfo.getIccId();
            // A port is free when it is active but holds no profile
            if (uiccPortInfo.isActive() && (TextUtils.isEmpty(iccId) || iccId.toUpperCase().equals("FFFFFFFFFFFFFFFFFFFF"))) {
                Log.i(TAG, "The free port in MEP mode is:" + uiccPortInfo.getPortIndex());
                freePortIndex = uiccPortInfo.getPortIndex();
                logicalSlotIndex = uiccPortInfo.getLogicalSlotIndex();
            }
        }
        if (freePortIndex <= -1) {
            Log.i(TAG, "getEsimFreeActivePort INVALID_PORT_ID");
            return new EuiccPortSlot(-1, -1);
        }
        Log.i(TAG, "Return the final free port:" + freePortIndex);
        return new EuiccPortSlot(freePortIndex, logicalSlotIndex);
    }

    /**
     * Only the first card reporting isEuicc is used. If no card is an eUICC, the result is a new
     * empty list, which callers test with isEmpty.
     */
    public List getEsimPortList(Context context) {
        for (UiccCardInfo uiccCardInfo : context.getSystemService(TelephonyManager.class).getUiccCardsInfo()) {
            Log.i(TAG, "getEsimPortList eUiccCard:" + uiccCardInfo.toString());
            if (uiccCardInfo.isEuicc()) {
                return (List) uiccCardInfo.getPorts();
            }
        }
        Log.e(TAG, "Get UiccPortInfo list failed by UiccCardInfo!");
        return new ArrayList();
    }

    /**
     * Returns the first subscription that is not embedded and has a non-empty ICCID. It returns
     * null when there is none or the list is null or empty.
     */
    public SubscriptionInfo getNonEmbeddedSubscriptionInfo() {
        SubscriptionManager subscriptionManager = (SubscriptionManager) AppContext.getContext().getApplicationContext().getSystemService("telephony_subscription_service");
        List<SubscriptionInfo> availableSubscriptionInfoList = subscriptionManager.getAvailableSubscriptionInfoList();
        if (availableSubscriptionInfoList != null && !availableSubscriptionInfoList.isEmpty()) {
            for (int i = 0; i < availableSubscriptionInfoList.size(); i++) {
                SubscriptionInfo subscriptionInfo = availableSubscriptionInfoList.get(i);
                Log.d(TAG, "getAvailableSubscriptionInfoList index" + i);
                Log.d(TAG, subscriptionInfo.toString());
                if (!subscriptionInfo.isEmbedded() && !TextUtils.isEmpty(subscriptionInfo.getIccId())) {
                    return subscriptionInfo;
                }
            }
        } else {
            Log.e(TAG, "subscriptionInfoList isEmpty");
        }
        return null;
    }

    /**
     * Returns -1 when no available subscription has this ICCID.
     */
    public int getSimSlotIndex(String iccId) {
        SubscriptionInfo subscriptionInfoByIccId = getSubscriptionInfoByIccId(iccId);
        if (subscriptionInfoByIccId == null) {
            return -1;
        }
        return subscriptionInfoByIccId.getSimSlotIndex();
    }

    /**
     * Returns null below Android T or without a TelephonyManager; callers that iterate the result
     * directly rely on neither case happening. Each entry is logged as port/physical/logical.
     */
    public List getSimSlotMappings() {
        if (!TelephonyUtils.isAtLeastT()) {
            return null;
        }
        TelephonyManager telephonyManager = AppContext.getContext().getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return null;
        }
        List<UiccSlotMapping> simSlotMapping = (List<UiccSlotMapping>) telephonyManager.getSimSlotMapping();
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<UiccSlotMapping> it = simSlotMapping.iterator();
        while (it.hasNext()) {
            UiccSlotMapping next = it.next();
            stringBuffer.append(next.getPortIndex() + "/" + next.getPhysicalSlotIndex() + "/" + next.getLogicalSlotIndex() + " ");
        }
        Log.i(TAG, "Current slot mapping[port/physicalSlot/logicalSlot]:" + stringBuffer);
        return simSlotMapping;
    }

    /**
     * Anything below Android T, or without a TelephonyManager, counts as ESIM_SINGLE.
     */
    public synchronized SlotMappingType getSlotMappingType() {
        SlotMappingType mappingType;
        Log.i(TAG, "getSlotMappingType");
        if (!TelephonyUtils.isAtLeastT()) {
            Log.i(TAG, "lower than android T");
            mappingType = SlotMappingType.ESIM_SINGLE;
        } else {
            TelephonyManager telephonyManager = AppContext.getContext().getSystemService(TelephonyManager.class);
            if (telephonyManager == null) {
                Log.i(TAG, "telephonyManager is null");
                mappingType = SlotMappingType.ESIM_SINGLE;
            } else {
                List<UiccSlotMapping> simSlotMapping = (List<UiccSlotMapping>) telephonyManager.getSimSlotMapping();
                simSlotMapping.sort(new Comparator<UiccSlotMapping>() {
                    @Override
                    public int compare(UiccSlotMapping first, UiccSlotMapping second) {
                        return first.getLogicalSlotIndex() - second.getLogicalSlotIndex();
                    }
                });
                // Dual eSIM when both logical slots map to physical slot 1
                int eUiccMappingCount = 0;
                // Example: [port0/phys1/log0, port1/phys1/log1] counts 2, giving ESIM_DUAL. Once
                // logical 0 is on physical 0, the count is zeroed and the loop stops, giving
                // ESIM_SINGLE. The list is sorted by logical slot, so logical 0 is checked before
                // any logical 1 entry is counted.
                for (UiccSlotMapping uiccSlotMapping : simSlotMapping) {
                    if (uiccSlotMapping.getLogicalSlotIndex() == 0 && uiccSlotMapping.getPhysicalSlotIndex() == 0) {
                        eUiccMappingCount = 0;
                        break;
                    }
                    if (uiccSlotMapping.getLogicalSlotIndex() == 0 && uiccSlotMapping.getPhysicalSlotIndex() == 1) {
                        eUiccMappingCount++;
                    }
                    if (uiccSlotMapping.getLogicalSlotIndex() == 1 && uiccSlotMapping.getPhysicalSlotIndex() == 1) {
                        eUiccMappingCount++;
                    }
                }
                mappingType = eUiccMappingCount == 2 ? SlotMappingType.ESIM_DUAL : SlotMappingType.ESIM_SINGLE;
            }
        }
        return mappingType;
    }

    /**
     * Applies the same rule as getCarrierName: the display name is returned only when both it and
     * the country ISO are non-empty, and an empty string otherwise.
     */
    public String getDisplayName(String iccId) {
        if (TextUtils.isEmpty(iccId)) {
            return "";
        }
        SubscriptionInfo subscriptionInfoByIccId = getSubscriptionInfoByIccId(iccId);
        if (subscriptionInfoByIccId == null) {
            return "";
        }
        String displayName = subscriptionInfoByIccId.getDisplayName().toString();
        String countryIso = subscriptionInfoByIccId.getCountryIso();
        Log.i(TAG, "The displayName in subInfo is " + displayName + ", countryIso: " + countryIso);
        if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(countryIso)) {
            return "";
        }
        return displayName;
    }

    /**
     * Matches the ICCID exactly and case-sensitively, skipping null entries and entries without an
     * ICCID. It returns the first match, or null when none matches or the list is null or empty.
     */
    public SubscriptionInfo getSubscriptionInfoByIccId(String iccId) {
        List availableSubscriptionInfoList = ((SubscriptionManager) AppContext.getContext().getApplicationContext().getSystemService("telephony_subscription_service")).getAvailableSubscriptionInfoList();
        if (availableSubscriptionInfoList != null && !availableSubscriptionInfoList.isEmpty()) {
            for (int i = 0; i < availableSubscriptionInfoList.size(); i++) {
                SubscriptionInfo subscriptionInfo = (SubscriptionInfo) availableSubscriptionInfoList.get(i);
                if (subscriptionInfo != null && !TextUtils.isEmpty(subscriptionInfo.getIccId()) && subscriptionInfo.getIccId().equals(iccId)) {
                    return subscriptionInfo;
                }
            }
        } else {
            Log.e(TAG, "subscriptionInfoList isEmpty");
        }
        return null;
    }

    /**
     * Returns the first slot that has any port mapped to the requested logical slot, or null when
     * none does.
     */
    public UiccSlotInfo getUiccSlotInfoByLogicalSlot(int logicalSlotIndex) {
        UiccSlotInfo[] uiccSlotsInfo = AppContext.getContext().getSystemService(TelephonyManager.class).getUiccSlotsInfo();
        for (UiccSlotInfo uiccSlotInfo : uiccSlotsInfo) {
            Log.i(TAG, "UiccSlot detail information: " + uiccSlotInfo.toString());
            List<UiccPortInfo> ports = (List<UiccPortInfo>) uiccSlotInfo.getPorts();
            if (!ports.isEmpty()) {
                int size = ports.size();
                for (int i = 0; i < size; i++) {
                    if (ports.get(i).getLogicalSlotIndex() == logicalSlotIndex) {
                        return uiccSlotInfo;
                    }
                }
            }
        }
        return null;
    }

    public boolean isSubActive(int subId) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) AppContext.getContext().getApplicationContext().getSystemService("telephony_subscription_service");
        return subscriptionManager.isActiveSubId(subId);
    }

    /**
     * For a SubscriptionInfo, the active flag is read by reflection, and an embedded subscription
     * also needs a port index of at least 0. Any reflection failure yields false. An
     * AndroidProfile answers through isEnabled, and any other type is inactive.
     */
    public boolean isSubscriptionActive(Parcelable parcelable) {
        if (parcelable instanceof SubscriptionInfo) {
            try {
                boolean active = (Boolean) ReflectionUtils.invokeMethod(parcelable, boolean.class, "isActive", null);
                if (((SubscriptionInfo) parcelable).isEmbedded()) {
                    Log.d(TAG, "Current subscription is " + (!active ? "not active" : "active") + " portIdx:" + ((SubscriptionInfo) parcelable).getPortIndex());
                    if (!active || ((SubscriptionInfo) parcelable).getPortIndex() < 0) {
                        return false;
                    }
                    return true;
                }
                Log.d(TAG, "Current subscription is " + (!active ? "not active" : "active"));
                return active;
            } catch (Exception e) {
                Log.e(TAG, "Reflect isActive: Exception:" + e.getMessage());
                return false;
            }
        } else if (!(parcelable instanceof AndroidProfile)) {
            return false;
        } else {
            Log.d(TAG, "obj instanceof AndroidProfile");
            return ((AndroidProfile) parcelable).isEnabled();
        }
    }

    /**
     * If any mapping puts logical 0 on physical 0, the answer is true whatever slotIndex is.
     * Otherwise SIM states 0, 1 and 8 mean unavailable and every other state means available.
     */
    public boolean isAvailableSimSlot(Context context, int slotIndex) {
        for (UiccSlotMapping uiccSlotMapping : (List<UiccSlotMapping>) getSimSlotMappings()) {
            if (uiccSlotMapping.getLogicalSlotIndex() == 0 && uiccSlotMapping.getPhysicalSlotIndex() == 0) {
                Log.i(TAG, "current slotIndex is physicalSlotIndex , return true");
                return true;
            }
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return false;
        }
        int simState = telephonyManager.getSimState(slotIndex);
        Log.i(TAG, "isAvailableSimSlot-simState:" + simState + "  slotIndex:" + slotIndex);
        return (simState == 0 || simState == 1 || simState == 8) ? false : true;
    }

    /**
     * An EID counts as valid only when it is exactly 32 characters long; the content is not
     * checked.
     */
    public boolean isValidEid(String eid) {
        return !TextUtils.isEmpty(eid) && eid.length() == 32;
    }

    /**
     * Only ports of the first eUICC are searched. The result is false when that list is empty or
     * no port has the index.
     */
    public boolean isEsimPortActive(Context context, int portIndex) {
        List<UiccPortInfo> esimPortList = getEsimPortList(context);
        if (esimPortList.isEmpty()) {
            return false;
        }
        for (UiccPortInfo uiccPortInfo : esimPortList) {
            if (uiccPortInfo.getPortIndex() == portIndex) {
                return uiccPortInfo.isActive();
            }
        }
        Log.e(TAG, "Esim port " + portIndex + " is not found!");
        return false;
    }

    /**
     * A subId of -1 is rejected before any service call. Otherwise the result is true when either
     * the service state or the data registration state equals 0. Any exception is logged and
     * reported as false.
     */
    public boolean isSubscriptionInService(int subId) {
        try {
            if (subId == -1) {
                Log.i(TAG, "subId is inValid.");
                return false;
            }
            TelephonyManager telephonyManager = AppContext.getContext().getSystemService(TelephonyManager.class);
            if (telephonyManager == null) {
                Log.i(TAG, "telephonyManager is null");
                return false;
            }
            ServiceState serviceState = telephonyManager.createForSubscriptionId(subId).getServiceState();
            if (serviceState == null) {
                return false;
            }
            if (serviceState.getState() == 0 || serviceState.getDataRegState() == 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "exception :" + e);
            return false;
        }
    }

    /**
     * Only the first removable non-eUICC slot is decided; eUICC and fixed slots are skipped. For
     * that slot, an empty port list yields false. Card state 1 or 3 yields the first port's active
     * flag from Android T on, or the slot's active flag before T. Any other card state yields
     * false.
     */
    public boolean isPhysicalSimSlotEmpty(Context context) {
        UiccSlotInfo[] uiccSlotsInfo = context.getSystemService(TelephonyManager.class).getUiccSlotsInfo();
        for (UiccSlotInfo uiccSlotInfo : uiccSlotsInfo) {
            if (!uiccSlotInfo.getIsEuicc() && uiccSlotInfo.isRemovable()) {
                List<UiccPortInfo> ports = (List<UiccPortInfo>) uiccSlotInfo.getPorts();
                if (!ports.isEmpty()) {
                    Iterator<UiccPortInfo> it = ports.iterator();
                    if (it.hasNext()) {
                        UiccPortInfo uiccPortInfo = it.next();
                        if (uiccSlotInfo.getCardStateInfo() == 1 || uiccSlotInfo.getCardStateInfo() == 3) {
                            Log.i(TAG, "Current pSlot has not any pSIM card inserted.");
                            if (TelephonyUtils.isAtLeastT()) {
                                return uiccPortInfo.isActive();
                            }
                            return uiccSlotInfo.getIsActive();
                        }
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds every mapping with its port index set equal to its logical slot index. Example:
     * [0/1/0, 0/1/1] becomes [0/1/0, 1/1/1], which differs, so the new list is written and the
     * method returns true.
     */
    public boolean reviseSlotMappingPortIndex() {
        synchronized (this) {
            TelephonyManager telephonyManager = AppContext.getContext().getSystemService(TelephonyManager.class);
            if (telephonyManager == null) {
                Log.i(TAG, "telephonyManager is null");
                return false;
            }
            List<UiccSlotMapping> simSlotMappings = getSimSlotMappings();
            List<UiccSlotMapping> arrayList = new ArrayList<>();
            // Port index is aligned to the logical slot index
            for (UiccSlotMapping uiccSlotMapping : simSlotMappings) {
                int logicalSlotIndex = uiccSlotMapping.getLogicalSlotIndex();
                arrayList.add(new UiccSlotMapping(logicalSlotIndex, uiccSlotMapping.getPhysicalSlotIndex(), uiccSlotMapping.getLogicalSlotIndex()));
            }
            try {
                if (!Arrays.equals(arrayList.toArray(), simSlotMappings.toArray())) {
                    Log.i(TAG, "reviseSlotMappingPortIndexAlignAtLogicalSlotIndex: UiccSlotMapping disaffinity call telephonyManager.setSlotMappingType");
                    telephonyManager.setSimSlotMapping(arrayList);
                    return true;
                }
                return false;
            } catch (Exception e) {
                Log.e(TAG, "reviseSlotMappingPortIndex failed to set slot mapping", e);
                return false;
            }
        }
    }

    /**
     * Only a positive result from SubscriptionManagerEx counts as success.
     */
    public boolean setDisplayName(String displayName, int subId) {
        int displayNameForSubscription = SubscriptionManagerEx.getDefault().setDisplayNameForSubscription(displayName, subId);
        Log.d(TAG, "setDisplayName result:" + displayNameForSubscription);
        if (displayNameForSubscription > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without calling setDisplayName when the ICCID matches no available
     * subscription.
     */
    public boolean setDisplayNameByIccId(String displayName, String iccId) {
        SubscriptionInfo subscriptionInfoByIccId = getSubscriptionInfoByIccId(iccId);
        if (subscriptionInfoByIccId != null) {
            return setDisplayName(displayName, subscriptionInfoByIccId.getSubscriptionId());
        }
        return false;
    }

    /**
     * Returns true whenever the helper returns without throwing. Any exception is logged and
     * mapped to false.
     */
    public boolean setIccCardActivate(int index, boolean isActive) {
        try {
            IccCardActivateHelper.setIccCardActivate(index, isActive);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "setIccCardActivate Exception:" + e.getMessage());
            return false;
        }
    }
}
