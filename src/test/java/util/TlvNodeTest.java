package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * BER-TLV parsing and encoding as the ES10 jobs use it.
 */
public class TlvNodeTest {

    private static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] part : parts) {
            int start = out.length;
            out = Arrays.copyOf(out, start + part.length);
            System.arraycopy(part, 0, out, start, part.length);
        }
        return out;
    }

    private static byte[] filled(int length) {
        byte[] value = new byte[length];
        Arrays.fill(value, (byte) 0x5A);
        return value;
    }

    @Test
    public void multiByteTagsAndLongLengthsRoundTrip() {
        byte[] shortForm = HexUtil.hexToBytes("9F700101");
        byte[] oneByteLong = concat(HexUtil.hexToBytes("BF2D8180"), filled(0x80));
        byte[] twoByteLong = concat(HexUtil.hexToBytes("5F3782012C"), filled(300));

        TlvNode state = new TlvNode(shortForm);
        assertEquals(0x9F70, state.getTag());
        assertArrayEquals(new byte[]{1}, state.getValue());

        TlvNode list = new TlvNode(oneByteLong);
        assertEquals(0xBF2D, list.getTag());
        assertEquals(0x80, list.getValueLength());
        assertEquals(0x8180, list.readLength());
        assertArrayEquals(oneByteLong, list.toBytes());

        TlvNode signature = new TlvNode(twoByteLong, 0, twoByteLong.length);
        assertEquals(0x5F37, signature.getTag());
        assertEquals(300, signature.getValueLength());
        assertEquals(0x82012C, signature.readLength());
        assertArrayEquals(twoByteLong, signature.toBytes());
    }

    @Test
    public void childrenAddedToBuiltNodesAreEncodedWithTheirLengths() {
        TlvNode root = new TlvNode(0xBF38, new byte[0]);
        TlvNode inner = new TlvNode(0xA0, new byte[0]);
        inner.addChild(new TlvNode(0x80, filled(200)));
        root.addChild(inner);
        root.addChild(new TlvNode(0x81, new byte[]{0x01}));

        byte[] encoded = root.toBytes();
        assertArrayEquals(HexUtil.hexToBytes("BF3881D1A081CB8081C8"), Arrays.copyOf(encoded, 10));
        assertEquals(4 + 0xD1, encoded.length);
        assertEquals(0x81D1, root.readLength());

        TlvNode parsed = new TlvNode(encoded);
        assertEquals(2, parsed.getChildCount());
        assertArrayEquals(filled(200), parsed.getChild(0x80).getValue());
        assertArrayEquals(new byte[]{0x01}, parsed.getChild(0x81).getValue());
    }

    @Test
    public void getChildSearchesNearestLevelFirst() {
        // BF37 { A0 { 80 01 } 80 02 }: the deeper 80 comes first in the bytes.
        TlvNode root = new TlvNode(HexUtil.hexToBytes("BF3708A003800101800102"));
        assertArrayEquals(new byte[]{0x02}, root.getChild(0x80).getValue());
        assertArrayEquals(new byte[]{0x02}, root.getChild(0x80, false).getValue());

        TlvNode nested = new TlvNode(HexUtil.hexToBytes("BF3705A003800101"));
        assertArrayEquals(new byte[]{0x01}, nested.getChild(0x80).getValue());
        assertNull(nested.getChild(0x80, false));
        assertNull(nested.getChild(0x81));
    }
}
