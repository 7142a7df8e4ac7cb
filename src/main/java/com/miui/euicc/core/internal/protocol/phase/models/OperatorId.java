/*
 * Decodes an operator identifier from a TLV blob into MCC/MNC, GID1 and GID2 byte arrays and
 * decides whether it matches another identifier. The constructor precomputes two flags, a full
 * wildcard and the presence of any E nibble in MCC/MNC, and matches uses them to choose between
 * wildcard, per-nibble pattern, GID or plain MCC/MNC comparison. Instances can only be built
 * through Decoder.
 */
package com.miui.euicc.core.internal.protocol.phase.models;

import util.TlvNode;
import util.TlvStringCodec;
import util.HexUtil;

import java.util.Arrays;

public final class OperatorId {
    /**
     * Regex character class put in place of each wildcard nibble, so one E stands for exactly one
     * hex digit.
     */
    private static final String HEX_STRING_REGEX = "[A-Fa-f0-9]";
    private static final String HEX_WILD_CARD_NIBBLE = "E";
    /**
     * Three all-E bytes, built in the static block; an MCC/MNC equal to this with empty GIDs marks
     * a whole-operator wildcard.
     */
    private static final byte[] WILD_CARD_MCC_MNC;

    private final byte[] gid1;

    private final byte[] gid2;

    private final byte[] mccMnc;

    /**
     * True only when MCC/MNC equals WILD_CARD_MCC_MNC and both GIDs are empty.
     */
    private final boolean operatorIdWildCard;

    /**
     * True when the hex form of MCC/MNC contains an E anywhere, so it is also true for the full
     * wildcard.
     */
    private final boolean wildCardDigitAvailable;

    public static final class Decoder {
        private final byte[] operatorIdTlv;
        /**
         * Empty defaults mean a null or empty TLV decodes to an identifier with three empty
         * arrays, which is neither wildcard nor wildcard-digit.
         */
        private byte[] mccMnc = new byte[0];
        private byte[] gid1 = new byte[0];
        private byte[] gid2 = new byte[0];

        public Decoder(byte[] operatorIdTlv) {
            this.operatorIdTlv = operatorIdTlv;
        }

        /**
         * Each call parses the TLV again and overwrites the three fields before building a new
         * instance.
         */
        public OperatorId decode() {
            byte[] tlv = this.operatorIdTlv;
            if (tlv != null && tlv.length > 0) {
                TlvNode tlvNode = new TlvNode(tlv);
                // Children tagged 128, 129 and 130 supply MCC/MNC, GID1 and GID2 in that order.
                this.mccMnc = TlvStringCodec.getBytes(tlvNode.getChild(128, true));
                this.gid1 = TlvStringCodec.getBytes(tlvNode.getChild(129, true));
                this.gid2 = TlvStringCodec.getBytes(tlvNode.getChild(130, true));
            }
            return new OperatorId(this.mccMnc, this.gid1, this.gid2);
        }
    }

    static {
        WILD_CARD_MCC_MNC = HexUtil.hexToBytes("EEEEEE");
    }

    private OperatorId(byte[] mccMnc, byte[] gid1, byte[] gid2) {
        this.mccMnc = mccMnc;
        this.gid1 = gid1;
        this.gid2 = gid2;
        boolean wildCardDigit = false;
        // Example: MCC/MNC EEEEEE with empty GIDs sets the wildcard; the same MCC/MNC with a
        // non-empty GID1 does not, though the digit flag below is still set.
        boolean wildCard = Arrays.equals(mccMnc, WILD_CARD_MCC_MNC) && gid1.length == 0 && gid2.length == 0;
        this.operatorIdWildCard = wildCard;
        if (HexUtil.toHex(mccMnc).contains(HEX_WILD_CARD_NIBBLE)) {
            wildCardDigit = true;
        }
        this.wildCardDigitAvailable = wildCardDigit;
    }

    /**
     * Only MCC/MNC takes part in equality, so identifiers differing only in GIDs are equal and
     * share a hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.mccMnc, ((OperatorId) obj).mccMnc);
    }

    public byte[] getGid1() {
        return this.gid1;
    }

    public byte[] getGid2() {
        return this.gid2;
    }

    public byte[] getMccMnc() {
        return this.mccMnc;
    }

    public boolean hasWildCardMccMncDigit() {
        return this.wildCardDigitAvailable;
    }

    public int hashCode() {
        return Arrays.hashCode(this.mccMnc);
    }

    public boolean isOperatorIdWildCard() {
        return this.operatorIdWildCard;
    }

    /**
     * Either side being a full wildcard returns true; if either MCC/MNC is all E but GIDs are
     * present, only the GIDs are compared; otherwise a side with E nibbles becomes a regex against
     * the other, and with no E on either side MCC/MNC must be equal.
     */
    public boolean matches(OperatorId other) {
        boolean thisWildCard = this.operatorIdWildCard;
        boolean result = false;
        if (!thisWildCard && !other.isOperatorIdWildCard()) {
            byte[] ownMccMnc = this.mccMnc;
            byte[] wildCardMccMnc = WILD_CARD_MCC_MNC;
            if (!Arrays.equals(ownMccMnc, wildCardMccMnc) && !Arrays.equals(other.getMccMnc(), wildCardMccMnc)) {
                // Each wildcard nibble matches any hex digit
                if (this.wildCardDigitAvailable) {
                    // Example: own hex 32F1E0 becomes 32F1[A-Fa-f0-9]0, which matches 32F150;
                    // String.matches needs the whole string to match, so lengths must agree.
                    String pattern = HexUtil.toHex(this.mccMnc).toUpperCase().replace(HEX_WILD_CARD_NIBBLE, HEX_STRING_REGEX);
                    return HexUtil.toHex(other.getMccMnc()).matches(pattern);
                }
                if (other.hasWildCardMccMncDigit()) {
                    String otherPattern = HexUtil.toHex(other.getMccMnc()).toUpperCase().replace(HEX_WILD_CARD_NIBBLE, HEX_STRING_REGEX);
                    return HexUtil.toHex(this.mccMnc).matches(otherPattern);
                }
                return equals(other);
            }
            // Reached when one MCC/MNC is all E but that side has GIDs, so the result rests on
            // both GIDs being byte-for-byte equal.
            if (Arrays.equals(this.gid1, other.getGid1()) && Arrays.equals(this.gid2, other.getGid2())) {
                result = true;
            }
            return result;
        }
        return true;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        Object[] parts = new Object[5];
        parts[0] = "mccMnc:[" + HexUtil.toHex(this.mccMnc) + "]";
        parts[1] = "gid1: [" + HexUtil.toHex(this.gid1) + "]";
        parts[2] = "gid2: [" + HexUtil.toHex(this.gid2) + "]";
        parts[3] = "isOperatorIdWildCard: [" + this.operatorIdWildCard + "]";
        parts[4] = "mccMnc has wildcard digit: [" + this.wildCardDigitAvailable + "]";
        builder.append(String.format("OperatorId: %s, %s, %s, %s, %s", parts));
        return builder.toString();
    }
}
