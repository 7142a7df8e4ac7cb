/*
 * Gives readable names to integer command codes and exposes a fixed sixteen-byte constant. The
 * class has no instance members, so it is used only through its static members.
 */
package com.miui.euicc.core.internal.protocol;

public abstract class EuiccCommand {
    /**
     * A public static array, so every reader shares the same sixteen-byte instance rather than a
     * copy.
     */
    public static final byte[] isdrAid = new byte[]{(byte) -96, (byte) 0, (byte) 0, (byte) 5, (byte) 89, (byte) 16, (byte) 16, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -119, (byte) 0, (byte) 0, (byte) 1, (byte) 0};

    // Readable name of a command code; unknown codes are returned as their number
    public static String commandName(int command) {
        // Codes run without gaps from 1 to 23. Anything else, such as 0, 24 or -5, falls to
        // default and comes back as its decimal text, so commandName(24) returns "24". Code 15
        // carries a MSG_ prefix, so matching it by name needs "MSG_GET_EUICC_INFO_2".
        switch (command) {
            case 1:
                return "GET_ALL_PROFILES";
            case 2:
                return "GET_PROFILE";
            case 3:
                return "DISABLE_PROFILE";
            case 4:
                return "SWITCH_TO_PROFILE";
            case 5:
                return "GET_EID";
            case 6:
                return "SET_NICK_NAME";
            case 7:
                return "DELETE_PROFILE";
            case 8:
                return "RESET_MEMORY";
            case 9:
                return "GET_DEFAULT_SMDP_ADDRESS";
            case 10:
                return "GET_SMDS_ADDRESS";
            case 11:
                return "SET_DEFAULT_SMDP_ADDRESS";
            case 12:
                return "GET_RAT";
            case 13:
                return "GET_EUICC_CHALLENGE";
            case 14:
                return "GET_EUICC_INFO_1";
            case 15:
                return "MSG_GET_EUICC_INFO_2";
            case 16:
                return "AUTHENTICATE_SERVER";
            case 17:
                return "PREPARE_DOWNLOAD";
            case 18:
                return "LOAD_BOUND_PROFILE_PACKAGE";
            case 19:
                return "CANCEL_SESSION";
            case 20:
                return "LIST_NOTIFICATIONS";
            case 21:
                return "RETRIEVE_NOTIFICATION_LIST";
            case 22:
                return "RETRIEVE_NOTIFICATION";
            case 23:
                return "REMOVE_NOTIFICATION_FROM_LIST";
            default:
                return String.valueOf(command);
        }
    }
}
