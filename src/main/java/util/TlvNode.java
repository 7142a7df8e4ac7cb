package util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * One BER-TLV node of an ES10 or ES9+ structure: a multi-byte tag (0xBF20 stays 0xBF20), its value
 * and, for a constructed node, its children. A node built with addChild encodes its children as
 * its value.
 */
public class TlvNode {
    private final int tag;
    private byte[] value;
    private int lengthField;
    private List<TlvNode> children;

    public TlvNode(byte[] data) {
        this(data, 0, data.length);
    }

    public TlvNode(byte[] data, int offset, int length) {
        int pos = offset;
        int t = data[pos++] & 0xFF;
        if ((t & 0x1F) == 0x1F) {
            int b;
            do {
                b = data[pos++] & 0xFF;
                t = (t << 8) | b;
            } while ((b & 0x80) != 0);
        }
        int len = data[pos++] & 0xFF;
        lengthField = len;
        if (len > 0x80) {
            int count = len & 0x7F;
            len = 0;
            for (int i = 0; i < count; i++) {
                int b = data[pos++] & 0xFF;
                len = (len << 8) | b;
                lengthField = (lengthField << 8) | b;
            }
        }
        this.tag = t;
        this.value = Arrays.copyOfRange(data, pos, Math.min(pos + len, offset + length));
    }

    public TlvNode(int tag, byte[] value) {
        this.tag = tag;
        this.value = value == null ? new byte[0] : value;
        this.lengthField = -1;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        if (children == null) {
            return value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvNode child : children) {
            out.writeBytes(child.toBytes());
        }
        return out.toByteArray();
    }

    public int getValueLength() {
        return getValue().length;
    }

    /**
     * The encoded length field as one number: 0x12 for a short length, 0x821234 for a long one.
     */
    public int readLength() {
        if (lengthField >= 0 && children == null) {
            return lengthField;
        }
        byte[] encoded = encodeLength(getValueLength());
        int field = 0;
        for (byte b : encoded) {
            field = (field << 8) | (b & 0xFF);
        }
        return field;
    }

    /**
     * The nodes inside a constructed node's value; empty for a primitive node or a value that does
     * not parse.
     */
    public List<TlvNode> getChildren() {
        if (children == null) {
            if (((tagBytes(tag)[0] & 0x20) == 0)) {
                return Collections.emptyList();
            }
            List<TlvNode> parsed = new ArrayList<>();
            try {
                int pos = 0;
                while (pos < value.length) {
                    TlvNode child = new TlvNode(value, pos, value.length - pos);
                    parsed.add(child);
                    pos += child.toBytes().length;
                }
            } catch (RuntimeException e) {
                return Collections.emptyList();
            }
            children = parsed;
        }
        return children;
    }

    public int getChildCount() {
        return getChildren().size();
    }

    /**
     * The first node with this tag below this one, nearest level first; null if there is none.
     */
    public TlvNode getChild(int childTag) {
        return getChild(childTag, true);
    }

    public TlvNode getChild(int childTag, boolean recursive) {
        Deque<TlvNode> queue = new ArrayDeque<>(getChildren());
        while (!queue.isEmpty()) {
            TlvNode node = queue.poll();
            if (node.tag == childTag) {
                return node;
            }
            if (recursive) {
                queue.addAll(node.getChildren());
            }
        }
        return null;
    }

    public void addChild(TlvNode child) {
        if (children == null) {
            children = new ArrayList<>(getChildren());
        }
        children.add(child);
    }

    public byte[] toBytes() {
        byte[] v = getValue();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(tagBytes(tag));
        out.writeBytes(encodeLength(v.length));
        out.writeBytes(v);
        return out.toByteArray();
    }

    public String toHexString() {
        return HexUtil.toHex(toBytes());
    }

    @Override
    public String toString() {
        return toHexString();
    }

    private static byte[] tagBytes(int tag) {
        int size = tag > 0xFFFFFF || tag < 0 ? 4 : tag > 0xFFFF ? 3 : tag > 0xFF ? 2 : 1;
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (tag >> (8 * (size - 1 - i)));
        }
        return out;
    }

    private static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        }
        int size = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
        byte[] out = new byte[size + 1];
        out[0] = (byte) (0x80 | size);
        for (int i = 0; i < size; i++) {
            out[1 + i] = (byte) (length >> (8 * (size - 1 - i)));
        }
        return out;
    }
}
