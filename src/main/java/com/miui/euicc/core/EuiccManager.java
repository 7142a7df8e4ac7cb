/*
 * Queries and maintains the eUICC in a given slot, covering its info, EID, configured addresses,
 * notifications and memory reset. Every method returns void and reports through a callback that is
 * an OperationCallback or extends one.
 */
package com.miui.euicc.core;

import java.util.EnumSet;

public interface EuiccManager {
    void getDetailedEuiccInfo(OperationCallback operationCallback, int slotId);

    void getEid(EuiccCallback euiccCallback, int slotId);

    void getEuiccConfiguredAddresses(OperationCallback operationCallback, int slotId);

    void listNotification(OperationCallback operationCallback, int slotId);

    void removeNotificationsFromList(int[] notificationIds, OperationCallback operationCallback, int slotId);

    /**
     * Takes a set, so several reset kinds can be asked for in one call; each ResetOption carries a
     * byte offset from 0 to 4, read with getOffest.
     */
    void resetEuiccMemory(EnumSet<ResetOption> options, OperationCallback operationCallback, int slotId, boolean refresh, boolean force);

    void sendAllNotifications(NotificationCallback notificationCallback, int slotId);

    void setDefaultDpAddress(String address, OperationCallback operationCallback, int slotId);

    /**
     * Answers getEid with the EID as a string of its digits, or with the failure.
     */
    public static interface EuiccCallback extends OperationCallback<String> {
    }

    public enum ResetOption {
        DELETE_OPERATIONAL_PROFILE((byte) 0),
        DELETE_FIELD_LOADED_TEST_PROFILE((byte) 1),
        RESET_DEFAULT_SMDP_ADDRESS((byte) 2),
        DELETE_PRELOADED_TEST_PROFILE((byte) 3),
        DELETE_PROVISIONING_PROFILE((byte) 4);
        
        /**
         * Package-private, so code in this package can read it directly as well as through
         * getOffest.
         */
        final byte offset;

        private ResetOption(byte offset) {
            this.offset = offset;
        }

        public byte getOffest() {
            return this.offset;
        }
    }

    /**
     * Extends the raw OperationCallback, so onResult takes Object here; onProgress adds a current
     * count out of a total while notifications are sent.
     */
    public interface NotificationCallback extends OperationCallback {
        void onProgress(int current, int total);
    }
}
